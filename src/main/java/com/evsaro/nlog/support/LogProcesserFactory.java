/*
 * Collects every LogProcesser bean from the Spring context once, after the context has been
 * injected and the bean constructed, and hands that fixed list to the log manager. Processer beans
 * registered after init are not in the list.
 */
package com.evsaro.nlog.support;

import com.evsaro.nlog.LogProcesser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class LogProcesserFactory implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    private List<LogProcesser> processers;

    @PostConstruct
    public void init() {
        Map<String, ? extends LogProcesser> processerMap =
                applicationContext.getBeansOfType(LogProcesser.class);
        // A null map falls back to an empty list, so getProcessers never returns null once init
        // has run.
        if (processerMap != null) {
            this.processers = processerMap.values().stream().collect(Collectors.toList());
        } else {
            this.processers = new ArrayList<>();
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * Before init runs this returns null.
     */
    public List<LogProcesser> getProcessers() {
        return processers;
    }
}
