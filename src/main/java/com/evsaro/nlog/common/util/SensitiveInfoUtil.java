package com.evsaro.nlog.common.util;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensitiveInfoUtil {
    private static final Character PADCHAR = '*';
    private static final Logger log = LoggerFactory.getLogger(SensitiveInfoUtil.class);

    /**
     * Keeps the first startLen and last endLen characters and fills the rest with '*'. For
     * example, "13812345678" with 3 and 4 gives "138****5678". Blank input gives "", and a value
     * shorter than startLen plus endLen is filled with '*' whole.
     */
    public static String desensitization(String sensitiveInfo, int startLen, int endLen) {
        if (StringUtils.isBlank(sensitiveInfo)) return "";
        if (sensitiveInfo.length() < startLen + endLen) return StringUtils.repeat(PADCHAR, sensitiveInfo.length());
        return StringUtils.rightPad(
                StringUtils.left(sensitiveInfo, startLen),
                sensitiveInfo.length() - endLen,
                PADCHAR)
                .concat(StringUtils.right(sensitiveInfo, endLen));
    }

    public static void main(String []args){
        System.out.println(desensitization("42", 0, 6));
    }
}
