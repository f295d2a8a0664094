/*
 * Checks LogTrackerUtil.getLogTracker's ids. With no trace id, a fresh trace starts with parent id
 * 0 and id 1. With one given, the trace and parent ids pass through and the id is the parent id, a
 * dot and the index, so 1.2 and 3 give 1.2.3.
 */
package com.evsaro.nlog.common.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.evsaro.nlog.LogTracker;

import org.junit.jupiter.api.Test;

class LogTrackerUtilTest {

    @Test
    void trackerWithoutParentStartsNewTrace() {
        // A blank parent id counts as absent, like null. Two calls without a trace id get
        // different trace ids.
        LogTracker tracker = LogTrackerUtil.getLogTracker(null, " ", null);

        assertThat(tracker.getTraceId()).isNotBlank().isNotEqualTo(LogTrackerUtil.getLogTracker().getTraceId());
        assertThat(tracker.getPid()).isEqualTo("0");
        assertThat(tracker.getId()).isEqualTo("1");
    }

    @Test
    void childIdExtendsParentIdWithIndex() {
        LogTracker tracker = LogTrackerUtil.getLogTracker("trace-1", "1.2", "3");

        assertThat(tracker.getTraceId()).isEqualTo("trace-1");
        assertThat(tracker.getPid()).isEqualTo("1.2");
        assertThat(tracker.getId()).isEqualTo("1.2.3");
    }
}
