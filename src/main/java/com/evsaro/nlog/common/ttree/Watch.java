package com.evsaro.nlog.common.ttree;

/**
 * 秒表
 */
public interface Watch {

    /**
     * 开始计时
     */
    Watch start(String taskName);

    /**
     * 开始计时
     */
    Watch start();

    /**
     * 结束计时
     */
    Watch stop();

    /**
     * 获取上次任务完成时间
     */
    long getLastTaskTime();

    /**
     * 获取秒表的总耗时
     */
    long getTotalTaskTime();

    /**
     * Whether the current position is the root task
     */
    boolean isTop();

    /**
     * 格式化耗时信息
     */
    String prettyPrint();

}
