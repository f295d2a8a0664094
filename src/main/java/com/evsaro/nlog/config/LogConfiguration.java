/*
 * Spring configuration that registers nlog's beans. It wires the servlet filter, MVC interceptor,
 * aspect, body loaders and bean factory, and a repository chosen by the configured type, all
 * feeding DefaultLogManager. When the root context refreshes, init copies the bound properties
 * into GlobalConfig's static switches. Two nested configurations add cost watching and
 * desensitization only when their enabled properties are "true".
 */
package com.evsaro.nlog.config;

import com.evsaro.nlog.LogFitter;
import com.evsaro.nlog.LogManager;
import com.evsaro.nlog.LogRepository;
import com.evsaro.nlog.common.util.DesensitizationDFA;
import com.evsaro.nlog.interceptor.AccessFilter;
import com.evsaro.nlog.interceptor.AccessInterceptor;
import com.evsaro.nlog.interceptor.NLogAspect;
import com.evsaro.nlog.interceptor.PostBodyParamsLoader;
import com.evsaro.nlog.interceptor.PostBodyResultLoader;
import com.evsaro.nlog.interceptor.WatchInterceptor;
import com.evsaro.nlog.repository.AliLogRepository;
import com.evsaro.nlog.repository.AliLogService;
import com.evsaro.nlog.repository.LogBackRepository;
import com.evsaro.nlog.support.DefaultLogFitter;
import com.evsaro.nlog.support.DefaultLogManager;
import com.evsaro.nlog.support.DesensitizationProcesser;
import com.evsaro.nlog.support.LogProcesserFactory;
import com.evsaro.nlog.support.SpringBeanFactory;

import java.util.Objects;

import org.aopalliance.aop.Advice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.Advisor;
import org.springframework.aop.Pointcut;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.PriorityOrdered;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class LogConfiguration extends WebMvcConfigurerAdapter implements PriorityOrdered, ApplicationListener<ContextRefreshedEvent> {
    private static final Logger log = LoggerFactory.getLogger(LogConfiguration.class);

    /**
     * The properties object is bound from soso.nlog settings; other beans and init read it.
     */
    @Bean
    public LogProperties logProperties() {
        return new LogProperties();
    }

    @Bean
    public FilterRegistrationBean nlogFilterRegistration() {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new AccessFilter());
        registration.addUrlPatterns("/*");
        registration.setName("AccessFilter");
        // The lowest order value puts this filter ahead of other ordered filters.
        registration.setOrder(Integer.MIN_VALUE);
        return registration;
    }

    @Bean
    public AliLogService aliLogService(LogProperties logProperties) {
        // Created whatever the type is; getSys() stays null unless soso.nlog.sys settings are
        // given.
        return new AliLogService(logProperties.getSys());
    }

    @Bean
    public LogRepository logRepository(AliLogService aliLogService, LogProperties logProperties) {
        // Only the exact string "alilog" selects the cloud repository. The default "logback", null
        // and any other value give LogBackRepository.
        if (logProperties.getType() != null && logProperties.getType().equals("alilog")) {
            return new AliLogRepository(aliLogService);
        } else {
            return new LogBackRepository();
        }
    }

    @Bean
    public LogFitter logFitter() {
        return new DefaultLogFitter();
    }

    @Bean
    public LogProcesserFactory logProcesserFactory() {
        return new LogProcesserFactory();
    }

    @Bean
    public LogManager logManager(LogFitter logFitter, LogProcesserFactory logProcesserFactory, LogRepository logRepository) {
        return new DefaultLogManager(logFitter, logProcesserFactory, logRepository);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        try {
            log.info("registry accessInterceptor");
            // In a @Configuration class this call goes through Spring's proxy and returns the
            // singleton bean; it applies to every path.
            registry.addInterceptor(accessInterceptor()).addPathPatterns("/**");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Bean
    public AccessInterceptor accessInterceptor() throws Exception {
        return new AccessInterceptor();
    }

    @Bean
    public NLogAspect nLogAspect() {
        log.info("NLogAspect init");
        return new NLogAspect();
    }

    @Bean
    public PostBodyParamsLoader postBodyParamsLoader() {
        return new PostBodyParamsLoader();
    }

    @Bean
    public PostBodyResultLoader postBodyResultLoader() {
        return new PostBodyResultLoader();
    }

    @Bean
    public SpringBeanFactory springBeanFactory() {
        return new SpringBeanFactory();
    }

    @Override
    public int getOrder() {
        // The largest value gives the lowest precedence among PriorityOrdered beans.
        return Integer.MAX_VALUE;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Child contexts publish their own refresh events; only the root context's event runs
        // init.
        if (event.getApplicationContext().getParent() == null) {
            init();
        }
    }

    private void init() {
        log.info("LogConfiguration init");
        // Through the configuration proxy this returns the bound bean, not a fresh object with
        // defaults.
        LogProperties properties = this.logProperties();
        CostWatchConfig cost = properties.getCost();
        // cost is null when no cost settings exist, and GlobalConfig then keeps false and 0.
        if (Objects.nonNull(cost)) {
            GlobalConfig.setWatchEnabled(cost.isEnabled());
            GlobalConfig.setWatchThreshold(cost.getThreshold());
        }
        // Only switches the flag on; with enable false GlobalConfig.enabled keeps its initial
        // false. A null enable would fail when unboxed.
        if (properties.getEnable()) {
            GlobalConfig.setEnabled(true);
        }
    }

    /**
     * Without the pointcut property, the interceptor bean exists but no advisor applies it to any
     * method.
     */
    @Configuration
    @ConditionalOnProperty(value = "soso.nlog.cost.enabled", havingValue = "true")
    static class WatchConfiguration {
        @Bean("nlogInterceptor")
        public Advice methodInterceptor() {
            return new WatchInterceptor();
        }

        @Bean("nlogPointcut")
        @ConditionalOnProperty("soso.nlog.cost.pointcut")
        public Pointcut pointcut(LogProperties logProperties) {
            AspectJExpressionPointcut ajexp = new AspectJExpressionPointcut();
            // Cost is bound here, since the pointcut property lies under it.
            String expression = logProperties.getCost().getPointcut();
            ajexp.setExpression(expression);
            return ajexp;
        }

        @Bean("nlogAdvisor")
        @ConditionalOnProperty("soso.nlog.cost.pointcut")
        public Advisor advisor(@Qualifier("nlogPointcut") Pointcut pointcut, @Qualifier("nlogInterceptor") Advice advice) {
            return new DefaultPointcutAdvisor(pointcut, advice);
        }
    }

    @Configuration
    @ConditionalOnProperty(value = "soso.nlog.desensitization.enabled", havingValue = "true")
    static class DesensitizationConfiguration {

        /**
         * An application can supply its own Converter; otherwise the default keeps startLen and
         * endLen characters.
         */
        @Bean
        @ConditionalOnMissingBean
        public DesensitizationDFA.Converter desensitizationConverter(LogProperties logProperties) {
            DesensitizationConfig desensitization = logProperties.getDesensitization();
            return new DesensitizationProcesser.DefaultConverter(desensitization.getStartLen(), desensitization.getEndLen());
        }

        @Bean
        public DesensitizationProcesser desensitizationProcesser(LogProperties logProperties, DesensitizationDFA.Converter converter) {
            DesensitizationConfig desensitization = logProperties.getDesensitization();
            // For "phone,idCard" this gives ["phone","idCard"]; a null keyWord fails here.
            String[] keyWords = desensitization.getKeyWord().split(",");
            return new DesensitizationProcesser(keyWords, converter);
        }
    }
}
