/*
 * Kinds of invocation being logged: HTTP request, Dubbo call, or internal method.
 */
package com.evsaro.nlog.common.enums;

public enum InvokeType {

    /**
     * http请求
     */
    HTTP,

    /**
     * Dubbo请求
     */
    DUBBO,

    /**
     * 内部方法
     */
    INNER;
}
