package com.evsaro.nlog;

import com.evsaro.nlog.common.entity.LogNode;
import com.evsaro.nlog.common.enums.LogStatus;

import java.util.Map;

/**
 * Per-request logging lifecycle: prepare a tracker, add nodes and items, set the status, then
 * complete.
 */
public interface LogManager {

    /**
     * prepare LogTracker
     */
    void prepare(LogTracker logTracker);

    /**
     * get LogTracker
     */
    LogTracker getTracker();

    /**
     * get TraceHeader
     */
    Map<String, String> getTraceHeader();

    /**
     * add LogNode
     */
    void addNode(LogNode node);

    /**
     * set Items value
     */
    void setItem(String key, Object item);

    /**
     * set status
     */
    void setStatus(LogStatus status);

    /**
     * complete
     */
    void complete();
}
