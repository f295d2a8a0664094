/*
 * Turns a finished tracker, or a single log node, into a flat map of string values for storage.
 * For a tracker, it adds identity, status, host, thread and elapsed time to the tracker's item
 * map, then joins the tracker's nodes into one multi-line text under zlogs. For a node, it builds
 * a fresh map of level, location, thread, message and current time. Both paths convert every value
 * to a string through LogItemUtil.
 */
package com.evsaro.nlog.support;

import com.evsaro.nlog.LogFitter;
import com.evsaro.nlog.LogTracker;
import com.evsaro.nlog.common.Constant;
import com.evsaro.nlog.common.entity.LogNode;
import com.evsaro.nlog.common.util.LogItemUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

/** 日志适配器,如果想自定义日志适配器，请重写 */
public class DefaultLogFitter implements LogFitter {

    @Override
    public Map<String, String> fit(LogTracker logTracker) {
        Map<String, Object> logItems = logTracker.getItems();

        // These fixed keys replace any items of the same name that were set on the tracker
        // earlier.
        logItems.put("_trace_id_", logTracker.getTraceId());
        logItems.put("_id_", logTracker.getId());
        logItems.put("_pid_", logTracker.getPid());
        logItems.put("status", logTracker.getStatus());
        logItems.put("server_ip", Constant.SERVER_IP);
        // This records the name of the thread calling fit, which is the thread running complete,
        // not necessarily the one that did the work.
        logItems.put("thread", Thread.currentThread().getName());
        logItems.put("expend_time", logTracker.getExpendTime());

        /** 写自定义日志 */
        List<LogNode> nodes = logTracker.getNodes();
        if (nodes != null && !nodes.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (LogNode node : nodes) {
                // Each node becomes a line such as "[level] message", followed by its full stack
                // trace when a throwable is attached.
                sb.append("[").append(node.getLevel()).append("] ").append(node.getMessage());
                if (node.getThrowable() != null) {
                    String throwableStr = ExceptionUtils.getStackTrace(node.getThrowable());
                    sb.append("\n").append(throwableStr);
                }
                sb.append("\n");
            }
            // Removes the trailing newline left by the last node. The node list is non-empty here,
            // so the builder always holds at least one character.
            sb.deleteCharAt(sb.length() - 1);
            logItems.put("zlogs", sb.toString());
        }

        return transMap(logItems);
    }

    @Override
    public Map<String, String> fit(LogNode node) {
        Map<String, Object> logMap = new HashMap<>();

        /** 写自定义日志 */
        logMap.put("level", node.getLevel());
        logMap.put("location", node.getLocation());
        logMap.put("thread", Thread.currentThread().getName());
        logMap.put("message", node.getMessage());
        // The time is when fit runs, not when the node was created.
        logMap.put("time", LogItemUtil.getItemValue(new Date()));

        return transMap(logMap);
    }

    /**
     * Every value, including nulls, is passed through LogItemUtil, so its rules decide the stored
     * text.
     */
    private Map<String, String> transMap(Map<String, Object> logMap) {
        Map<String, String> logStrs = new HashMap<>();
        logMap.forEach((k, v) -> logStrs.put(k, LogItemUtil.getItemValue(v)));
        return logStrs;
    }
}
