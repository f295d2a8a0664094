/*
 * Static helpers around Watch that do nothing for a null watch or while GlobalConfig.watchEnabled
 * is false; create skips that check.
 */
package com.evsaro.nlog.common.ttree;

import com.evsaro.nlog.common.Constant;
import com.evsaro.nlog.common.util.ThreadLocalCache;
import com.evsaro.nlog.config.GlobalConfig;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchFacade {

    private static final Logger LOGGER = LoggerFactory.getLogger(WatchFacade.class);

    /**
     * Nanoseconds per millisecond. Integer division truncates, so 2,500,000ns is logged as 2ms.
     */
    public static final long NANO_TO_MS_RATE = 1000 * 1000;

    public static Watch create(String title) {
        return new TreeStopWatch(title);
    }

    public static Watch createAndPutTreadLocal(String title) {
        if (!GlobalConfig.watchEnabled) return null;
        Watch watch = new TreeStopWatch(title);
        // Stored under the Constant.STOP_WATCH key in ThreadLocalCache.
        ThreadLocalCache.put(Constant.STOP_WATCH, watch);
        return watch;
    }

    public static void start(Watch watch, String title) {
        if (Objects.nonNull(watch) && GlobalConfig.watchEnabled) {
            watch.start(title);
        }
    }

    public static void stop(Watch watch) {
        if (Objects.nonNull(watch) && GlobalConfig.watchEnabled) {
            watch.stop();
        }
    }

    public static String prettyPrint(Watch watch) {
        // The cache is cleaned before the checks, so this happens even for a null or disabled
        // watch.
        ThreadLocalCache.clean();
        if (Objects.nonNull(watch) && GlobalConfig.watchEnabled) {
            // stop closes only the current node, so the total comes from the root only if every
            // started task was already stopped.
            watch.stop();
            // Totals below the threshold print nothing: with a threshold of 100, a 99ms total
            // returns "".
            if (watch.getTotalTaskTime() < GlobalConfig.watchThreshold) {
                return "";
            }
            long start = System.nanoTime();
            String watchStr = watch.prettyPrint();
            long duration = System.nanoTime() - start;
            LOGGER.info("trace prettyPrint:{}ms, {}ns", duration / NANO_TO_MS_RATE, duration);
            return watchStr;
        }
        return "";
    }

}
