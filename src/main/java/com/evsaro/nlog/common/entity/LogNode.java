/*
 * Holds one log line as four values that are set once in a constructor and then only read.
 */
package com.evsaro.nlog.common.entity;

/**
 * One log line: where it was written, its level, its message and the throwable it carries.
 */
public class LogNode {

    private String location;

    private String level;

    private String message;

    private Throwable throwable;

    public LogNode(String location, String level, String message, Throwable throwable) {
        this.location = location;
        this.level = level;
        this.message = message;
        this.throwable = throwable;
    }

    /**
     * Used when the writing location is unknown; getLocation then returns null.
     */
    public LogNode(String level, String message, Throwable throwable) {
        this(null, level, message, throwable);
    }

    public String getLocation() {
        return location;
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
