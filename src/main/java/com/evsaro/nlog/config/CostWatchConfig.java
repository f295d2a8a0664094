package com.evsaro.nlog.config;

/**
 * 耗时统计配置项, bound from soso.nlog.cost.*
 */
public class CostWatchConfig {

    /**
     * 是否开启耗时统计
     */
    private boolean enabled;

    /**
     * 耗时阈值, a watch whose total is below it is not printed
     */
    private int threshold;

    /**
     * AspectJ expression of the methods to time
     */
    private String pointcut;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public String getPointcut() {
        return pointcut;
    }

    public void setPointcut(String pointcut) {
        this.pointcut = pointcut;
    }
}
