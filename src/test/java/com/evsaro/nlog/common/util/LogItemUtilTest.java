/*
 * Pins the text LogItemUtil.getItemValue returns for each kind of value it formats: arrays, dates,
 * throwables, enums and null.
 */
package com.evsaro.nlog.common.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.evsaro.nlog.common.enums.InvokeType;
import com.evsaro.nlog.common.enums.LogStatus;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

class LogItemUtilTest {

    @Test
    void eachFormHasItsText() {
        // Arrays become comma-joined items in parentheses, with strings quoted, null as the word
        // null and maps as JSON with unquoted keys.
        assertThat(LogItemUtil.getItemValue(new Object[]{"a", 1, null, Collections.singletonMap("k", "v")}))
                .isEqualTo("(\"a\",1,null,{k:\"v\"})");
        assertThat(LogItemUtil.getItemValue(new Object[0])).isEqualTo("()");
        // The date is checked by its shape only, yyyy-MM-dd HH:mm:ss.SSS, since the current time
        // differs on each run.
        assertThat(LogItemUtil.getItemValue(new Date())).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}");
        assertThat(LogItemUtil.getItemValue(new IllegalStateException("broken")))
                .startsWith("java.lang.IllegalStateException: broken\n\tat ");
        assertThat(LogItemUtil.getItemValue(InvokeType.DUBBO)).isEqualTo("DUBBO");
        assertThat(LogItemUtil.getItemValue(LogStatus.ABNORMAL)).isEqualTo("ABNORMAL");
        assertThat(LogItemUtil.getItemValue(null)).isNull();
    }
}
