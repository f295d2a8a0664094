/*
 * Test helpers that parse each captured log event's message as a flat JSON object of string
 * values. all() takes a snapshot of the events. await() builds on all(), re-reading and
 * re-filtering the whole list on every poll, so each round's result replaces the last rather than
 * adding to it.
 */
package com.evsaro.nlog.app;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evsaro.nlog.repository.LogBackRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;

/**
 * Reads the JSON lines that LogBackRepository writes, kept by the TRACES appender of logback-test.xml.
 */
public class Traces {

    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> all() {
        // The casts require logback to be the SLF4J binding and TRACES to be a ListAppender.
        // Otherwise this throws ClassCastException, or, if there is no such appender, a
        // NullPointerException at the synchronized block.
        ListAppender<ILoggingEvent> appender = (ListAppender<ILoggingEvent>)
                ((Logger) LoggerFactory.getLogger(LogBackRepository.class)).getAppender("TRACES");
        List<ILoggingEvent> events;
        // Logback's AppenderBase appends while holding the appender's own lock, so copying under
        // that lock keeps the stream from racing logging threads.
        synchronized (appender) {
            events = new ArrayList<>(appender.list);
        }
        return events.stream()
                .map(event -> JSON.parseObject(event.getFormattedMessage(), new TypeReference<Map<String, String>>() {}))
                .collect(Collectors.toList());
    }

    /**
     * Waits up to five seconds for the logs that hold every key/value pair given.
     */
    public static List<Map<String, String>> await(int count, String... pairs) throws InterruptedException {
        List<Map<String, String>> found = new ArrayList<>();
        // 50 rounds of a 100 ms sleep give the five-second bound. Because the sleep comes before
        // the first scan, every call waits at least 100 ms.
        for (int i = 0; i < 50 && found.size() < count; i++) {
            Thread.sleep(100);
            found = all().stream().filter(log -> {
                // The pairs array is read as key, value, key, value, so an odd length throws on
                // the last key. Since the expected value's equals is used, a log lacking the key
                // never matches. For example, await("uri", "/fail") keeps only logs whose uri is
                // /fail.
                for (int k = 0; k < pairs.length; k += 2) {
                    if (!pairs[k + 1].equals(log.get(pairs[k]))) {
                        return false;
                    }
                }
                return true;
            }).collect(Collectors.toList());
        }
        if (found.size() < count) {
            throw new AssertionError("no log with " + Arrays.toString(pairs) + " in " + all());
        }
        return found;
    }

    /**
     * Returns the earliest matching log in appender order.
     */
    public static Map<String, String> await(String... pairs) throws InterruptedException {
        return await(1, pairs).get(0);
    }
}
