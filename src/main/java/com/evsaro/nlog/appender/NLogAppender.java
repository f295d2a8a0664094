/*
 * A Logback appender that turns each logging event into a LogNode and hands it to the current
 * LogManager. The node carries the level, the formatted message, and an optional caller location
 * and throwable. It does nothing while GlobalConfig.enabled is false.
 */
package com.evsaro.nlog.appender;

import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import com.evsaro.nlog.LogHolder;
import com.evsaro.nlog.common.entity.LogNode;
import com.evsaro.nlog.config.GlobalConfig;

public class NLogAppender extends UnsynchronizedAppenderBase<LoggingEvent> {

    @Override
    protected void append(LoggingEvent eventObject) {

        if (!GlobalConfig.enabled) {
            return;
        }

        String location = null;
        String level = eventObject.getLevel().toString();
        String message = eventObject.getFormattedMessage();
        Throwable throwable = null;
        // Caller location is computed only when the manager has no tracker; otherwise location
        // stays null. The first caller frame is rendered like "com.x.Foo.bar(Foo.java:42)".
        if (LogHolder.getManager().getTracker() == null) {
            // location
            StackTraceElement[] callerDataArray = eventObject.getCallerData();
            if (callerDataArray != null && callerDataArray.length > 0) {
                StackTraceElement immediateCallerData = callerDataArray[0];
                location = immediateCallerData.getClassName() + "." + immediateCallerData.getMethodName() + "("
                        + immediateCallerData.getFileName() + ":" + immediateCallerData.getLineNumber() + ")";
            }
        }
        // throwable
        if (eventObject.getThrowableProxy() instanceof ThrowableProxy) {
            // instanceof is false for a null proxy, so events without an exception pass a null
            // throwable.
            throwable = ((ThrowableProxy) eventObject.getThrowableProxy()).getThrowable();
        }
        // context
        LogHolder.getManager().addNode(new LogNode(location, level, message, throwable));
    }
}
