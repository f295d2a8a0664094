/*
 * Serves bean lookups from the Spring context and adds itself to BeanFactoryContext as soon as the
 * context is injected. With order 1, it is asked before the reflective singleton factory.
 */
package com.evsaro.nlog.support;

import com.evsaro.nlog.BeanFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringBeanFactory implements BeanFactory, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(SpringBeanFactory.class);

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
        // Registration happens here, so the factory joins the lookup chain only after the
        // container has injected the context.
        BeanFactoryContext.registerBeanFactory(this);
    }

    @Override
    public <T> T getBean(Class<T> cls) {
        try {
            log.info("SpringBeanFactory getBean: {}", cls);
            // Any lookup failure, such as no bean or several beans of the type, is logged as a
            // warning and null is returned so the next factory can try.
            return applicationContext.getBean(cls);
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        return null;
    }

    @Override
    public int order() {
        return 1;
    }
}
