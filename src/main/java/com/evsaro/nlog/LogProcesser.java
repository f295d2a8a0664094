/*
 * Single-method contract that handles one log given as a string map.
 */
package com.evsaro.nlog;

import java.util.Map;

public interface LogProcesser {

    /**
     * log process
     */
    void process(Map<String, String> logs);
}
