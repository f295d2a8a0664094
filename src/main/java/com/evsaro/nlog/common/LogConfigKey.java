/*
 * String key names for log fields, in two groups. The first holds identity and request fields; the
 * group after the blank line holds per-entry fields such as level, location, message and time.
 */
package com.evsaro.nlog.common;

public class LogConfigKey {

    /**
     * The three identity keys are wrapped in underscores. Every other key is a plain lowercase
     * word, with underscores joining multiword names.
     */
    public static final String TRACE_ID = "_trace_id_";
    public static final String ID = "_id_";
    public static final String PID = "_pid_";
    public static final String URI = "uri";
    public static final String CLASS = "class";
    public static final String METHOD = "method";
    public static final String PARAMS = "params";
    public static final String INVOKE_TIME = "invoke_time";
    public static final String INVOKE_TYPE = "invoke_type";
    public static final String OPERATOR = "operator";
    public static final String EXPEND_TIME = "expend_time";
    public static final String SERVER_IP = "server_ip";
    public static final String REQUEST_IP = "request_ip";
    public static final String THREAD = "thread";
    public static final String STATUS = "status";
    public static final String WATCH = "watch";

    public static final String ZLOGS = "zlogs";
    public static final String RESULT = "result";
    public static final String LEVEL = "level";
    public static final String LOCATION = "location";
    public static final String MESSAGE = "message";
    public static final String TIME = "time";
    public static final String ERROR_CODE = "error_code";
}
