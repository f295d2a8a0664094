/*
 * Times each method matched by a subclass's pointcut as a task on the current thread's Watch. The
 * around advice reads the Watch stored under "global.nlog.trace" and starts a task named after the
 * call. It then proceeds and stops the task in a finally block.
 */
package com.evsaro.nlog.interceptor;

import com.evsaro.nlog.common.ttree.Watch;
import com.evsaro.nlog.common.ttree.WatchFacade;
import com.evsaro.nlog.common.util.ThreadLocalCache;

import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public abstract class AbstractAroundAspect {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    public AbstractAroundAspect() {
    }

    @Around("pointcut()")
    public Object around(ProceedingJoinPoint pjp) throws Throwable {
        //2、开始
        Watch watch = ThreadLocalCache.get("global.nlog.trace");
        // Built from the target object's runtime class, so method save on an instance of a.B gives
        // "a.B.save".
        String taskName = pjp.getTarget().getClass().getName() + "."
                + pjp.getSignature().getName();
        // A failure while starting the task is only logged as a warning, so the business call
        // still runs.
        try {
            if (Objects.nonNull(watch)) {
                WatchFacade.start(watch, taskName);
            }
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
        Object result;
        try {
            result = pjp.proceed();
        } finally {
            //3、结束
            WatchFacade.stop(watch);
        }
        return result;
    }

    /**
     * The advice expression "pointcut()" resolves to this method, so each subclass declares its
     * own pointcut here.
     */
    public abstract void pointcut();
}
