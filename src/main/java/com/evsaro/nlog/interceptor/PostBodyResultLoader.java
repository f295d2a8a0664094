/*
 * Registers as a global ResponseBodyAdvice that sees each value a handler returns as a response
 * body. The value is stored as the trace's "result" item, then handed on to the converter
 * unchanged.
 */
package com.evsaro.nlog.interceptor;

import com.evsaro.nlog.LogHolder;

import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * Records the @ResponseBody of a handler as the trace's "result" item.
 */
@ControllerAdvice
public class PostBodyResultLoader implements ResponseBodyAdvice<Object> {

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Returning true covers every return type and converter.
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        // Runs before the converter writes the body, so the recorded result is the handler's
        // object rather than the serialized text.
        LogHolder.getManager().setItem("result", body);
        return body;
    }
}
