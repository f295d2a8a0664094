/*
 * Opens a standalone trace of type INNER around methods annotated with NLog. The advice acts only
 * when tracing is enabled and no tracker exists yet; inside an existing trace the method just
 * proceeds. As a result, nested annotated methods and calls under a filter-opened trace do not
 * start a second one. It records class, method and arguments, sets NORMAL or ERROR by outcome, and
 * completes the trace with its elapsed time.
 */
package com.evsaro.nlog.interceptor;

import com.evsaro.nlog.LogHolder;
import com.evsaro.nlog.LogTracker;
import com.evsaro.nlog.common.annotation.NLog;
import com.evsaro.nlog.common.entity.LogNode;
import com.evsaro.nlog.common.enums.InvokeType;
import com.evsaro.nlog.common.enums.LogStatus;
import com.evsaro.nlog.common.util.LogTrackerUtil;
import com.evsaro.nlog.config.GlobalConfig;

import java.util.Date;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * description:
 * <p>
 * 包名:   com.evsaro.nlog.interceptor
 */
@Aspect
public class NLogAspect {


    @Around("@annotation(nLog)")
    public Object around(ProceedingJoinPoint pjp, NLog nLog) throws Throwable {

        if (!GlobalConfig.enabled || LogHolder.getManager().getTracker() != null) {
            return pjp.proceed();
        }

        Date currTime = new Date();
        Long start = currTime.getTime();
        try {
            String methodName = pjp.getSignature().getName();
            // The target object's runtime class, so a subclass name is logged rather than the
            // declaring class.
            String beanName = pjp.getTarget().getClass().getName();

            //1、 创建 LogTracker
            LogTracker logTracker = LogTrackerUtil.getLogTracker();

            //2、放入管理器
            LogHolder.getManager().prepare(logTracker);
            //为log节点设置值
            LogHolder.getManager().setItem("class", beanName);
            LogHolder.getManager().setItem("method", methodName);
            LogHolder.getManager().setItem("params", pjp.getArgs());
            LogHolder.getManager().setItem("invoke_time", currTime);
            LogHolder.getManager().setItem("invoke_type", InvokeType.INNER);

            Object result = pjp.proceed();
            LogHolder.getManager().setStatus(LogStatus.NORMAL);
            return result;
        } catch (Throwable ex) {
            // Catches Throwable, so Errors are recorded as well before being rethrown unchanged.
            LogHolder.getManager().addNode(new LogNode("ERROR", ex.getMessage(), ex));
            LogHolder.getManager().setStatus(LogStatus.ERROR);
            throw ex;
        } finally {
            Long expendTime = System.currentTimeMillis() - start;
            LogHolder.getManager().getTracker().setExpendTime(expendTime);
            LogHolder.getManager().complete();
        }
    }
}
