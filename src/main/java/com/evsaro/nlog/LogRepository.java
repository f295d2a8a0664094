package com.evsaro.nlog;

import java.util.Map;

/**
 * Stores flattened log maps, keeping trace-level and node-level records apart.
 */
public interface LogRepository {

    /**
     * save trace log
     */
    void saveTraceLog(Map<String, String> logs);

    /**
     * save node log
     */
    void saveNodeLog(Map<String, String> logs);
}
