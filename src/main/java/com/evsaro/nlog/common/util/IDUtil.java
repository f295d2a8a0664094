package com.evsaro.nlog.common.util;

import java.util.UUID;

/**
 * Makes the ids of new traces.
 */
public class IDUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
