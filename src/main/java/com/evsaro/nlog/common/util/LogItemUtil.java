/*
 * Turns any value into the string stored in a log item, choosing the form by its runtime type,
 * with JSON as the fallback. Any exception is logged as a warning and yields null.
 */
package com.evsaro.nlog.common.util;

import com.google.protobuf.Message;
import com.evsaro.nlog.common.enums.InvokeType;
import com.evsaro.nlog.common.enums.LogStatus;

import java.util.Date;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogItemUtil {
    private static final Logger log = LoggerFactory.getLogger(LogItemUtil.class);

    private static final String FULL_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String getItemValue(Object value) {
        try {
            // The first matching check wins, so a String comes back as it is rather than as a
            // quoted JSON string.
            if (value == null) return null;
            if (value instanceof String) return (String) value;
            if (value instanceof InvokeType) return ((InvokeType)value).name();
            if (value instanceof LogStatus) return ((LogStatus)value).name();
            if (value instanceof Throwable) return ExceptionUtils.getStackTrace((Throwable) value);
            if (value instanceof Date) return DateFormatUtils.format((Date) value, FULL_DATE_PATTERN);
            // Protobuf messages use their own toString instead of Jackson.
            if (value instanceof Message) return value.toString();
            // Only reference arrays match here; for {1,"a"} the result is (1,"a"). Primitive
            // arrays fall through to toJson.
            if (value instanceof Object[]) {
                StringBuilder paramsStr = new StringBuilder();
                paramsStr.append("(");
                for (Object arg : (Object[]) value) {
                    // A length above 1 means an element already follows "(", so each element but
                    // the first gets a leading comma.
                    if (paramsStr.length() > 1) {
                        paramsStr.append(",");
                    }
                    paramsStr.append(JsonUtil.toJson(arg));
                }
                paramsStr.append(")");
                return paramsStr.toString();
            }
            return JsonUtil.toJson(value);
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            return null;
        }
    }
}
