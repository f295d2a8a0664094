/*
 * Keeps a static, ordered registry of bean factories and answers a lookup by asking each factory
 * in ascending order() until one returns non-null. A singleton factory with order 2, which creates
 * and caches instances by reflection, is registered when the class loads. Factories with a lower
 * order, such as the Spring-backed one with order 1, are therefore asked first.
 */
package com.evsaro.nlog.support;

import com.evsaro.nlog.BeanFactory;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeanFactoryContext {

    /**
     * Ordering by order() also makes the TreeSet treat two factories with the same order as
     * duplicates, so adding a second factory with an equal order leaves the set unchanged.
     */
    private static final Set<BeanFactory> beanFactories =
            new TreeSet<BeanFactory>((o1, o2) -> o1.order() - o2.order());

    static {
        // 注册SingletonFactory
        registerBeanFactory(new SingeltonFactory());
    }

    public static void registerBeanFactory(BeanFactory beanFactory) {
        beanFactories.add(beanFactory);
    }

    public static <T> T getBean(Class<T> cls) {
        T t = null;
        for (BeanFactory factory : beanFactories) {
            t = factory.getBean(cls);
            if (t != null) {
                break;
            }
        }
        // Returns null when no factory yields an instance of the class.
        return t;
    }

    public static class SingeltonFactory implements BeanFactory {

        private static final Logger log = LoggerFactory.getLogger(SingeltonFactory.class);

        private Map<Class<?>, Object> classFactoryMap = new ConcurrentHashMap<>();

        @Override
        public <T> T getBean(Class<T> cls) {
            log.info("SingeltonFactory getBean: {}", cls);
            T t = (T) classFactoryMap.get(cls);
            if (t == null) {
                // The second lookup under the class lock stops two threads that both missed the
                // cache from each creating an instance.
                synchronized (SingeltonFactory.class) {
                    t = (T) classFactoryMap.get(cls);
                    if (t == null) {
                        try {
                            // This needs an accessible no-arg constructor. On any failure the
                            // exception is logged and null is returned.
                            t = cls.newInstance();
                            classFactoryMap.putIfAbsent(cls, t);
                            t = (T) classFactoryMap.get(cls);
                        } catch (Exception e) {
                            log.info(e.getMessage(), e);
                        }
                    }
                }
            }
            return t;
        }

        @Override
        public int order() {
            return 2;
        }
    }
}
