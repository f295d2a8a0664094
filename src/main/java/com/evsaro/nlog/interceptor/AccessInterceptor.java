/*
 * Adds handler details to the trace that AccessFilter opened. For an enabled request to a
 * controller method, it records the bean class, method name, request parameters and HTTP invoke
 * type. It marks the status ERROR before the handler runs. postHandle sets NORMAL, so a handler
 * that throws, which skips postHandle, leaves ERROR in place.
 */
package com.evsaro.nlog.interceptor;

import com.evsaro.nlog.LogHolder;
import com.evsaro.nlog.common.enums.InvokeType;
import com.evsaro.nlog.common.enums.LogStatus;
import com.evsaro.nlog.config.GlobalConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * description:
 * <p>
 * 包名:   com.evsaro.nlog.interceptor
 */
public class AccessInterceptor implements HandlerInterceptor, Ordered {
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (GlobalConfig.enabled && handler instanceof HandlerMethod) {
            // Only a HandlerMethod is described here; its bean type and method name become the
            // logged class and method. Other handlers, such as static resources, keep the filter's
            // trace.
            HandlerMethod h = (HandlerMethod) handler;
            String methodName = h.getMethod().getName();
            String beanName = h.getBeanType().getName();
            LogHolder.getManager().setItem("class", beanName);
            LogHolder.getManager().setItem("method", methodName);
            LogHolder.getManager().setItem("params", request.getParameterMap());
            LogHolder.getManager().setItem("invoke_type", InvokeType.HTTP);
            LogHolder.getManager().setStatus(LogStatus.ERROR);
        }
        return true;
    }

    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        // Runs without checking GlobalConfig.enabled or the handler type, so it sets NORMAL for
        // any handler that returns normally.
        LogHolder.getManager().setStatus(LogStatus.NORMAL);
    }

    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

    }

    public int getOrder() {
        // Integer.MIN_VALUE is the highest precedence under Spring's Ordered contract.
        return Integer.MIN_VALUE;
    }
}
