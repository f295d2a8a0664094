package com.evsaro.nlog.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value store of the current thread.
 */
public class ThreadLocalCache {

    private static final ThreadLocal<Map<String, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    public static void put(String key, Object value) {
        CACHE.get().put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        return (T) CACHE.get().get(key);
    }

    /**
     * Drops every entry of the current thread.
     */
    public static void clean() {
        CACHE.remove();
    }
}
