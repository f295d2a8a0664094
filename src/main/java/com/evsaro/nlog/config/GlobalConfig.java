/*
 * Process-wide switches kept in static volatile fields, so a write from LogConfiguration.init is
 * seen by every thread.
 */
package com.evsaro.nlog.config;

public class GlobalConfig {
    //总开关
    public static volatile boolean enabled = false;

    //耗时是否开启
    public static volatile Boolean watchEnabled = Boolean.FALSE;
    //耗时阈值
    public static volatile int watchThreshold = 0;

    public static void setEnabled(boolean enabled) {
        GlobalConfig.enabled = enabled;
    }

    public static void setWatchEnabled(boolean enabled) {
        GlobalConfig.watchEnabled = enabled;
    }

    /**
     * Threshold copied from the cost settings on context refresh.
     */
    public static void setWatchThreshold(int watchThreshold) {
        GlobalConfig.watchThreshold = watchThreshold;
    }
}
