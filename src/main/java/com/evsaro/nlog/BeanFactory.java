/*
 * Contract for looking up a bean by its class, plus an integer order.
 */
package com.evsaro.nlog;

public interface BeanFactory {

    <T> T getBean(Class<T> clazz);

    int order();
}
