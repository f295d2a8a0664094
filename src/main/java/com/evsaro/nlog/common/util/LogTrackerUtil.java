/*
 * Builds a LogTracker from incoming trace data, making a new trace id when none is given.
 */
package com.evsaro.nlog.common.util;

import com.evsaro.nlog.LogTracker;

import org.apache.commons.lang3.StringUtils;

public class LogTrackerUtil {

    /**
     * 通过传入的参数重新包装LogTracker<br>
     */
    public static LogTracker getLogTracker(String traceId, String pid, String pidIndex) {
        // 如果TraceId为空则生成新的
        if (StringUtils.isBlank(traceId))
            traceId = IDUtil.getUUID();

        String id = null;
        // 如果pid为空则认为是新的LogTrance
        if (StringUtils.isBlank(pid)) {
            // With no parent, the tracker is a root: id "1" under parent "0", and pidIndex is
            // ignored.
            pid = "0";
            id = "1";
        } else {
            // A child id is the parent id and index joined by a dot, so pid "1" with index "2"
            // gives "1.2".
            id = pid + "." + pidIndex;
        }
        return new LogTracker(traceId, id, pid);
    }

    /**
     * 用于无父节点的逻辑生成logtracker
     *
     * @return {@link LogTracker}
     */
    public static LogTracker getLogTracker() {
        return new LogTracker(IDUtil.getUUID(), "1", "0");
    }
}
