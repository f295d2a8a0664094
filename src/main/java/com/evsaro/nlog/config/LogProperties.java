/*
 * Bound from the soso.nlog settings. Scalar fields have defaults: enabled, type logback, stack
 * traces on, threshold 0. The sys, cost and desensitization groups stay null unless their own
 * settings are present. LogConfiguration reads type, sys, cost, enable and desensitization from
 * it.
 */
package com.evsaro.nlog.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * NLog的配置文件，Log
 */
@ConfigurationProperties(prefix = "soso.nlog")
public class LogProperties {

    /**
     * 是否启用NLOG
     */
    private Boolean enable = true;

    /**
     * 日志输出类型
     */
    private String type = "logback";

    /**
     * 是否输出异常堆栈
     */
    private Boolean logStackTraceEnabled = true;

    /**
     * 统计执行时间阈值
     */
    private Integer threshold = 0;

    /**
     * 过滤异常不输出堆栈
     */
    private String ignoreThrowable;
    /**
     * 阿里日志服务配置
     */
    private AliLogConfig sys;

    /**
     * 耗时统计配置项
     */
    private CostWatchConfig cost;
    /**
     * 脱敏配置项
     */
    private DesensitizationConfig desensitization;

    public Boolean getLogStackTraceEnabled() {
        return logStackTraceEnabled;
    }

    public void setLogStackTraceEnabled(Boolean logStackTraceEnabled) {
        this.logStackTraceEnabled = logStackTraceEnabled;
    }

    /**
     * Cloud producer settings, null when no soso.nlog.sys values are set.
     */
    public AliLogConfig getSys() {
        return sys;
    }

    /**
     * "alilog" selects AliLogRepository in LogConfiguration; any other value falls back to
     * logback.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSys(AliLogConfig sys) {
        this.sys = sys;
    }

    /**
     * Cost-watch group; init copies its enabled flag and threshold into GlobalConfig.
     */
    public CostWatchConfig getCost() {
        return cost;
    }

    public void setCost(CostWatchConfig cost) {
        this.cost = cost;
    }

    public String getIgnoreThrowable() {
        return ignoreThrowable;
    }

    public void setIgnoreThrowable(String ignoreThrowable) {
        this.ignoreThrowable = ignoreThrowable;
    }

    public Integer getThreshold() {
        return threshold;
    }

    public void setThreshold(Integer threshold) {
        this.threshold = threshold;
    }

    /**
     * Only read when soso.nlog.desensitization.enabled is "true", which also means it is bound.
     */
    public DesensitizationConfig getDesensitization() {
        return desensitization;
    }

    public void setDesensitization(DesensitizationConfig desensitization) {
        this.desensitization = desensitization;
    }

    /**
     * Boxed value that init unboxes, so setting it to null would fail there.
     */
    public Boolean getEnable() { return enable; }

    public void setEnable(Boolean enable) { this.enable = enable; }
}
