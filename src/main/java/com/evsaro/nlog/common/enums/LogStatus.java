/*
 * Outcome of a traced call: normal, caught exception, illegal access, or error.
 */
package com.evsaro.nlog.common.enums;

public enum LogStatus {

    /**
     * 正常
     */
    NORMAL,

    /**
     * 异常，已捕获，没有对外抛出
     */
    ABNORMAL,

    /**
     * 非法访问
     */
    ILLEGAL,

    /**
     * 错误，会直接返回前端
     */
    ERROR;
}
