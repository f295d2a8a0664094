/*
 * Sets up the application the integration tests boot: a controller, a MyBatis-backed city service,
 * an @NLog job with a user timing aspect, and a Dubbo service pair. Handlers log, add trace items,
 * throw, call back into this server with trace headers, and reach the mapper.
 */
package com.evsaro.nlog.app;

import com.evsaro.nlog.LogHolder;
import com.evsaro.nlog.common.annotation.NLog;
import com.evsaro.nlog.config.EnableNLog;
import com.evsaro.nlog.interceptor.AbstractAroundAspect;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * The application the tests run: it joins nlog as its users do.
 */
@SpringBootApplication
@EnableNLog
public class TestApplication {

    /**
     * Each endpoint matches a case a test asserts on.
     */
    @RestController
    public static class TestController {

        private static final Logger log = LoggerFactory.getLogger(TestController.class);

        @Autowired
        private CityService cityService;

        @Autowired
        private InnerJob innerJob;

        @GetMapping("/hello")
        public String hello(@RequestParam String name) {
            log.info("hello {}", name);
            // Adds the operator item that HttpTraceTest matches on.
            LogHolder.getManager().setItem("operator", name);
            return "hello " + name;
        }

        @PostMapping("/echo")
        public Map<String, Object> echo(@RequestBody Map<String, Object> body) {
            // Logs the body through the map's toString, giving key=value text that RulesTest
            // checks for masking.
            log.info("echo {}", body);
            return body;
        }

        @GetMapping("/fail")
        public String fail(@RequestParam String type) {
            // Chooses the exception by type: "number" fails in parseInt with
            // NumberFormatException, "arg" throws IllegalArgumentException, anything else throws
            // IllegalStateException with the type as message.
            if ("number".equals(type)) {
                // Never returns normally, since the text "number" does not parse as an int.
                return String.valueOf(Integer.parseInt(type));
            }
            if ("arg".equals(type)) {
                throw new IllegalArgumentException(type);
            }
            throw new IllegalStateException(type);
        }

        @GetMapping("/chain")
        public String chain(HttpServletRequest request) {
            HttpHeaders headers = new HttpHeaders();
            // Copies the current trace headers so the /hello call continues this trace.
            headers.setAll(LogHolder.getManager().getTraceHeader());
            // Calls back into this same server on the port the request came in on.
            return new RestTemplate().exchange("http://localhost:" + request.getLocalPort() + "/hello?name=chain",
                    HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
        }

        @GetMapping("/city")
        public String city(@RequestParam int id) {
            return cityService.name(id);
        }

        @GetMapping("/inner")
        public String inner(@RequestParam String input) {
            return innerJob.run(input);
        }
    }

    @Component
    public static class CityService {

        @Autowired
        private CityMapper cityMapper;

        public String name(int id) {
            String name = cityMapper.findName(id);
            // The mapper returns null when no row matches the id, which is turned into an
            // IllegalArgumentException.
            if (name == null) {
                throw new IllegalArgumentException("no city " + id);
            }
            return name;
        }
    }

    @Mapper
    public interface CityMapper {

        @Select("select name from city where id = #{id}")
        String findName(int id);
    }

    @Component
    public static class InnerJob {

        /**
         * Traced by the library; when no request is open, the tests expect an INNER trace.
         */
        @NLog
        public String run(String input) {
            // An empty input throws, which CostWatchTest uses to check that the aspect passes the
            // exception through.
            if (input.isEmpty()) {
                throw new IllegalArgumentException("empty input");
            }
            return input.toUpperCase();
        }
    }

    /**
     * A user's own timing aspect.
     */
    @Aspect
    @Component
    public static class InnerJobAspect extends AbstractAroundAspect {

        /**
         * Supplies the pointcut the inherited around advice uses; the method body stays empty, as
         * AspectJ requires of pointcut methods.
         */
        @Override
        @Pointcut("execution(* com.evsaro.nlog.app.TestApplication.InnerJob.run(..))")
        public void pointcut() {
        }
    }

    public interface GreetingService {

        String greet(String name);
    }

    /**
     * Not a Spring bean; DubboTraceTest builds it and exports it itself.
     */
    public static class GreetingServiceImpl implements GreetingService {

        @Override
        public String greet(String name) {
            // "boom" throws, so the error path can be traced; any other name returns "hi " plus
            // the name.
            if ("boom".equals(name)) {
                throw new IllegalStateException("no greeting for " + name);
            }
            return "hi " + name;
        }
    }
}
