/*
 * Holds the state of one traced call: trace id, own id, parent id, a node counter, status, elapsed
 * time, free-form items, and the LogNodes gathered during the call. Callers fill it in step by
 * step through the setters, setItem and addNode.
 */
package com.evsaro.nlog;

import com.evsaro.nlog.common.entity.LogNode;
import com.evsaro.nlog.common.enums.LogStatus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LogTracker {

    /**
     * 全局TraceId
     */
    private String traceId;

    /**
     * 本级Id
     */
    private String id;

    /**
     * 上级Id
     */
    private String pid;

    /**
     * 索引
     */
    private int index;

    /**
     * LogStatus
     */
    private LogStatus status;

    /**
     * 执行时间
     */
    private long expendTime;

    /**
     * 其他请求信息
     */
    private Map<String, Object> logItems;

    /**
     * 结点
     */
    private List<LogNode> nodes;

    /**
     * Only logItems is created here; status stays null, expendTime 0 and nodes null until they are
     * set.
     */
    public LogTracker(String traceId, String id, String pid) {
        logItems = new HashMap<>();
        this.traceId = traceId;
        this.id = id;
        this.pid = pid;
        // The counter starts at 1, so the first getIndexAndIncrement call hands out 1.
        this.index = 1;
    }

    public int getIndexAndIncrement() {
        // Post-increment returns the current value and then advances it: starting from 1,
        // successive calls yield 1, 2, 3.
        return index++;
    }

    public void setItem(String key, Object value) {
        logItems.put(key, value);
    }

    public Map<String, Object> getItems() {
        // Returns the field itself, so changes made through the returned map show up in this
        // tracker.
        return logItems;
    }

    public void addNode(LogNode node) {
        // The list is created on the first node, so getNodes returns null rather than an empty
        // list while no node has been added.
        if (nodes == null) {
            nodes = new LinkedList<>();
        }
        nodes.add(node);
    }

    public List<LogNode> getNodes() {
        return nodes;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public LogStatus getStatus() {
        return status;
    }

    public void setStatus(LogStatus status) {
        this.status = status;
    }

    public long getExpendTime() {
        return expendTime;
    }

    public void setExpendTime(long expendTime) {
        this.expendTime = expendTime;
    }
}
