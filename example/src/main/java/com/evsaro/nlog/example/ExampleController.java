/*
 * Provides HTTP endpoints that each produce a different kind of trace. /hello adds an item to the
 * current trace. /users echoes a posted body. /fail throws. /chain calls /hello with the trace
 * headers. /dubbo makes two Dubbo calls in one request. /city goes through a MyBatis mapper.
 */
package com.evsaro.nlog.example;

import com.evsaro.nlog.LogHolder;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * Endpoints that show each kind of trace.
 */
@RestController
public class ExampleController {

    private static final Logger log = LoggerFactory.getLogger(ExampleController.class);

    @Autowired
    private GreetingService greetingService;

    @Autowired
    private CityService cityService;

    @GetMapping("/hello")
    public String hello(@RequestParam String name) {
        log.info("say hello to {}", name);
        // Adds "operator" to the trace of the current request, next to the items the library
        // records itself.
        LogHolder.getManager().setItem("operator", name);
        return "hello " + name;
    }

    @PostMapping("/users")
    public Map<String, Object> createUser(@RequestBody Map<String, Object> user) {
        // Copies into a LinkedHashMap, so the response keeps the posted key order plus an added
        // id, and the request body itself is not modified.
        Map<String, Object> created = new LinkedHashMap<>(user);
        created.put("id", 1);
        return created;
    }

    @GetMapping("/fail")
    public String fail() {
        // Always throws, so the request ends in an exception rather than a return value.
        throw new IllegalStateException("something went wrong");
    }

    /**
     * Calls /hello of this application, passing the trace on in the headers.
     */
    @GetMapping("/chain")
    public String chain(HttpServletRequest request) {
        HttpHeaders headers = new HttpHeaders();
        // Copies the manager's trace header map into the outgoing request, so the callee can join
        // this trace instead of starting a new one.
        headers.setAll(LogHolder.getManager().getTraceHeader());
        // Uses the port this request arrived on, so the call reaches this same server whatever
        // port it runs on.
        return new RestTemplate().exchange("http://localhost:" + request.getLocalPort() + "/hello?name=chain",
                HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
    }

    @GetMapping("/dubbo")
    public String dubbo(@RequestParam String name) {
        // Makes two calls within one request, so both Dubbo calls happen inside the same HTTP
        // trace.
        return greetingService.greet(name) + ", " + greetingService.greet(name + " again");
    }

    @GetMapping("/city")
    public String city(@RequestParam int id) {
        return cityService.name(id);
    }
}
