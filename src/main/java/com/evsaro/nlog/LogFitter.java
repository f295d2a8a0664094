/*
 * Converts either a LogTracker or a single LogNode into a string-to-string map.
 */
package com.evsaro.nlog;

import com.evsaro.nlog.common.entity.LogNode;

import java.util.Map;

public interface LogFitter {

    Map<String, String> fit(LogTracker logTracker);

    Map<String, String> fit(LogNode logNode);
}
