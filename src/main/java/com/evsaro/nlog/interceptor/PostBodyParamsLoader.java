/*
 * Registers as a global RequestBodyAdvice that sees every request body Spring MVC reads. Each body
 * is written into the current trace as the "params" item before the handler receives it.
 */
package com.evsaro.nlog.interceptor;

import com.evsaro.nlog.LogHolder;

import java.lang.reflect.Type;

import org.springframework.core.MethodParameter;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdviceAdapter;

/**
 * Records the @RequestBody of a request as the trace's "params" item, in place of the parameter
 * map that AccessInterceptor records.
 */
@ControllerAdvice
public class PostBodyParamsLoader extends RequestBodyAdviceAdapter {

    @Override
    public boolean supports(MethodParameter methodParameter, Type targetType,
                            Class<? extends HttpMessageConverter<?>> converterType) {
        // Returning true applies the advice to every @RequestBody parameter, whatever its type or
        // converter.
        return true;
    }

    @Override
    public Object afterBodyRead(Object body, HttpInputMessage inputMessage, MethodParameter parameter,
                                Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Runs after the converter has built the object, so the trace gets the bound value (for
        // example a Map), not the raw bytes.
        LogHolder.getManager().setItem("params", body);
        // Returns the body unchanged, so the handler receives exactly what the converter produced.
        return body;
    }
}
