package com.evsaro.nlog.example;

import com.evsaro.nlog.config.EnableNLog;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * An application traced by nlog: one trace per HTTP request, Dubbo call and @NLog method.
 */
@SpringBootApplication
@EnableNLog
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Runs the @NLog job once at start, outside any request.
     */
    @Bean
    public ApplicationRunner startupReport(ReportJob reportJob) {
        return args -> reportJob.report("startup");
    }
}
