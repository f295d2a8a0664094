/*
 * Desensitization settings: off by default, with 3 leading and 4 trailing characters kept unless
 * configured otherwise.
 */
package com.evsaro.nlog.config;

public class DesensitizationConfig {
    private Boolean enabled = Boolean.FALSE;
    private String keyWord;
    private int startLen = 3;
    private int endLen = 4;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getKeyWord() {
        return keyWord;
    }

    /**
     * Comma-separated keywords. LogConfiguration splits this value when desensitization is
     * enabled, so it must be set in that case.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public int getStartLen() {
        return startLen;
    }

    public void setStartLen(int startLen) {
        this.startLen = startLen;
    }

    public int getEndLen() {
        return endLen;
    }

    public void setEndLen(int endLen) {
        this.endLen = endLen;
    }
}
