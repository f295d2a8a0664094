/*
 * Builds a Dubbo provider and a consumer of GreetingService inside one Spring context. The first
 * bean exports a lambda implementation on the port from dubbo.port. The second bean builds a proxy
 * that calls that export over a direct url. Both beans share one ApplicationConfig. Spring
 * unexports the service when the context closes.
 */
package com.evsaro.nlog.example;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Exports GreetingService over the dubbo protocol, with no registry, and refers to it by a direct
 * url.
 */
@Configuration
public class DubboConfiguration {

    /**
     * Shared by the export and the reference, so both run under the same application name.
     */
    private final ApplicationConfig application = new ApplicationConfig("nlog-example");

    /**
     * Spring calls unexport on shutdown, which frees the port that export opened.
     */
    @Bean(destroyMethod = "unexport")
    public ServiceConfig<GreetingService> greetingServiceExport(@Value("${dubbo.port}") int port) {
        ServiceConfig<GreetingService> service = new ServiceConfig<>();
        service.setApplication(application);
        // A registry of NO_AVAILABLE exports without registering anywhere, so the consumer can
        // only reach the service through the direct url below.
        service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        service.setProtocol(new ProtocolConfig("dubbo", port));
        service.setInterface(GreetingService.class);
        // The implementation is a lambda: greet("Tom") returns "hi Tom".
        service.setRef(name -> "hi " + name);
        // The port must be open before the reference below connects to it.
        service.export();
        return service;
    }

    /**
     * The greetingServiceExport parameter is never read; taking it makes Spring build and export
     * the service before this reference is created.
     */
    @Bean
    public GreetingService greetingService(ServiceConfig<GreetingService> greetingServiceExport,
                                           @Value("${dubbo.port}") int port) {
        ReferenceConfig<GreetingService> reference = new ReferenceConfig<>();
        reference.setApplication(application);
        reference.setInterface(GreetingService.class);
        // Points straight at the local export on the same port, so no registry lookup takes place.
        reference.setUrl("dubbo://localhost:" + port);
        return reference.get();
    }
}
