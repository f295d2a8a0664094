/*
 * Masks sensitive values inside the params, zlogs and result fields of a log map before storage.
 * It uses a keyword DFA built once from the given keywords. The converter decides how each matched
 * value is rewritten; DefaultConverter keeps a set number of leading and trailing characters
 * through SensitiveInfoUtil.
 */
package com.evsaro.nlog.support;

import com.evsaro.nlog.LogProcesser;
import com.evsaro.nlog.common.util.DesensitizationDFA;
import com.evsaro.nlog.common.util.SensitiveInfoUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DesensitizationProcesser implements LogProcesser {

    private DesensitizationDFA desensitizationDFA;

    private DesensitizationDFA.Converter converter;

    public DesensitizationProcesser(String[] keyWords, DesensitizationDFA.Converter converter) {
        this.desensitizationDFA = DesensitizationDFA.instance(keyWords);
        this.converter = converter;
    }

    @Override
    public void process(Map<String, String> logs) {
        String paramStr = logs.get("params");
        // A blank or missing field is left alone, so no key is added to the map.
        if (StringUtils.isNotBlank(paramStr)) {
            paramStr = desensitizationDFA.desensitization(paramStr, converter);
            logs.put("params", paramStr);
        }

        // Only these three fields are scanned; every other key in the map passes through
        // unchanged.
        String logsStr = logs.get("zlogs");
        if (StringUtils.isNotBlank(logsStr)) {
            logsStr = desensitizationDFA.desensitization(logsStr, converter);
            logs.put("zlogs", logsStr);
        }

        String resultStr = logs.get("result");
        if (StringUtils.isNotBlank(resultStr)) {
            resultStr = desensitizationDFA.desensitization(resultStr, converter);
            logs.put("result", resultStr);
        }
    }

    public static class DefaultConverter implements DesensitizationDFA.Converter {

        private int startLen;

        private int endLen;

        public DefaultConverter(int startLen, int endLen) {
            this.startLen = startLen;
            this.endLen = endLen;
        }

        @Override
        public String convert(String key, String value) {
            // The matched key is ignored, so every keyword gets the same start and end lengths.
            return SensitiveInfoUtil.desensitization(value, startLen, endLen);
        }
    }
}
