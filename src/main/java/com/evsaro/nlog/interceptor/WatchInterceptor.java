/*
 * AOP Alliance counterpart of AbstractAroundAspect's timing. If the thread has a Watch, it adds a
 * task named class.method to it. It then proceeds and stops the task in finally.
 */
package com.evsaro.nlog.interceptor;

import com.evsaro.nlog.common.ttree.Watch;
import com.evsaro.nlog.common.ttree.WatchFacade;
import com.evsaro.nlog.common.util.ThreadLocalCache;

import java.util.Objects;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class WatchInterceptor implements MethodInterceptor {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        //2、开始
        Watch watch = ThreadLocalCache.get("global.nlog.trace");
        // getThis is the target object, so calls are named by its runtime class, e.g. "a.B.save".
        String taskName = invocation.getThis().getClass().getName() + "."
                + invocation.getMethod().getName();
        // A failure while starting the task is logged and swallowed, so the invocation still
        // proceeds.
        try {
            if (Objects.nonNull(watch)) {
                WatchFacade.start(watch, taskName);
            }
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
        Object result;
        try {
            result = invocation.proceed();
        } finally {
            //3、结束
            WatchFacade.stop(watch);
        }
        return result;
    }
}
