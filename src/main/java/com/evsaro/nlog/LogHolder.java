/*
 * Gives static access to one LogManager. The first getManager call looks it up through
 * BeanFactoryContext and caches the result. When no bean is found, a shared DonothingLogManager
 * answers every call instead, so callers never need a null check.
 */
package com.evsaro.nlog;

import com.evsaro.nlog.common.entity.LogNode;
import com.evsaro.nlog.common.enums.LogStatus;
import com.evsaro.nlog.common.util.LogTrackerUtil;
import com.evsaro.nlog.support.BeanFactoryContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class LogHolder {

    /**
     * Stays null until the first getManager call. After that it holds the lookup result, even an
     * empty one, so later calls reuse it instead of querying the factory again.
     */
    private static Optional<LogManager> logOptional;

    private static LogManager donothingLogManager = new DonothingLogManager();

    /**
     * get manager
     */
    public static LogManager getManager() {
        if (logOptional == null) {
            logOptional = Optional.ofNullable(BeanFactoryContext.getBean(LogManager.class));
        }
        // An absent bean yields the shared no-op manager, so addNode, setItem and complete calls
        // are silently dropped.
        return logOptional.orElse(donothingLogManager);
    }

    /**
     * Donothing LogManager
     */
    public static class DonothingLogManager implements LogManager {

        /**
         * Computed once when the class initializes; getTracker returns this same instance on every
         * call.
         */
        private static final LogTracker DEFAULT_TRACKER = LogTrackerUtil.getLogTracker();

        public DonothingLogManager(){
        }

        @Override
        public void prepare(LogTracker logTracker) {

        }

        @Override
        public LogTracker getTracker() {
            return DEFAULT_TRACKER;
        }

        @Override
        public Map<String, String> getTraceHeader() {
            // A fresh empty map on each call, so entries a caller adds do not carry over to later
            // results.
            return new HashMap<>();
        }

        @Override
        public void addNode(LogNode node) {

        }

        @Override
        public void setItem(String key, Object value) {

        }

        @Override
        public void setStatus(LogStatus status) {

        }

        @Override
        public void complete() {

        }
    }
}
