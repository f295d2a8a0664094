/*
 * Coordinates per-thread request tracing. prepare binds a tracker to the current thread, and the
 * item, status and node methods add to it while the request runs. complete decides whether the
 * trace is worth recording; if so it runs the fitter, every registered processer and then the
 * repository, and it always unbinds the tracker. A node added while no tracker is bound is stored
 * at once as a standalone node log, unless it comes from an HTTP client or cloud log library
 * location.
 */
package com.evsaro.nlog.support;

import com.evsaro.nlog.LogFitter;
import com.evsaro.nlog.LogManager;
import com.evsaro.nlog.LogProcesser;
import com.evsaro.nlog.LogRepository;
import com.evsaro.nlog.LogTracker;
import com.evsaro.nlog.common.entity.LogNode;
import com.evsaro.nlog.common.enums.LogStatus;
import com.evsaro.nlog.config.LogProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/** 日志管理者 */
public class DefaultLogManager implements LogManager {

    /** 日志跟踪器 */
    private static final ThreadLocal<LogTracker> TRACKER = new ThreadLocal<>();

    /**
     * This is static, so the ignore list parsed by the first manager that needs it is shared by
     * all instances.
     */
    private static List<Class<? extends Throwable>> ignoreThrowableCls;

    /** 日志适配器 */
    private LogFitter logFitter;

    /** 日志处理工厂 */
    private LogProcesserFactory logProcesserFactory;

    private LogRepository logRepository;

    /**
     * Unlike the constructor arguments, this is field-injected by the container. checkThreshold
     * and the ignore list read it, so complete must not run before injection.
     */
    @Resource private LogProperties logProperties;

    public DefaultLogManager(
            LogFitter logFitter,
            LogProcesserFactory logProcesserFactory,
            LogRepository logRepository) {
        this.logFitter = logFitter;
        this.logProcesserFactory = logProcesserFactory;
        this.logRepository = logRepository;
    }

    /** 准备跟踪器 */
    @Override
    public void prepare(LogTracker logTracker) {
        TRACKER.set(logTracker);
    }

    /** 获取跟踪器 */
    @Override
    public LogTracker getTracker() {
        return TRACKER.get();
    }

    /** 获取跟踪信息头 */
    @Override
    public Map<String, String> getTraceHeader() {
        Map<String, String> headers = new HashMap<>();
        LogTracker tracker = getTracker();
        // With no tracker bound the map stays empty, so callers can merge the result
        // unconditionally.
        if (tracker != null) {
            headers.put("nlog-trace-id", tracker.getTraceId());
            // The current tracker's id is sent as the parent id for the next hop, together with
            // its trace id and index.
            headers.put("nlog-pid", tracker.getId());
            headers.put("nlog-index", String.valueOf(tracker.getIndex()));
        }

        return headers;
    }

    /** 添加日志节点,在需要自定义日志的时候可以使用 */
    @Override
    public void addNode(LogNode node) {
        LogTracker tracker = getTracker();
        if (tracker != null) {
            tracker.addNode(node);
        } else {
            // With no request in progress, the node is saved immediately instead of waiting for
            // complete.
            saveNodeLog(node);
        }
    }

    @Override
    public void setItem(String key, Object value) {
        // Null values are dropped rather than stored. With no tracker bound, the call does
        // nothing.
        Optional.ofNullable(TRACKER.get())
                .ifPresent(tracker -> Optional.ofNullable(value).ifPresent(val -> tracker.setItem(key, val)));
    }

    /** 设置跟踪器状态 */
    @Override
    public void setStatus(LogStatus status) {
        Optional.ofNullable(TRACKER.get()).ifPresent(tracker -> tracker.setStatus(status));
    }

    /** 完成日志绘制 */
    @Override
    public void complete() {
        try {
            Optional.ofNullable(TRACKER.get())
                    .ifPresent(
                            tracker -> {
                                // Normal requests under the threshold are discarded. For example,
                                // with a threshold of 500, a NORMAL tracker with expend time 620
                                // is recorded, one with 300 is dropped, and an ERROR tracker is
                                // always recorded.
                                if (checkThreshold(tracker)) {
                                    // The status must be adjusted before fit, because fit copies
                                    // the status into the log map.
                                    adjustStatus(tracker);
                                    Map<String, String> logs = logFitter.fit(tracker);
                                    // Processers change the map in place before it is saved, so
                                    // any masking happens before the data reaches storage.
                                    logProcess(logs);
                                    logRepository.saveTraceLog(logs);
                                }
                            });
        } catch (Exception e) {
            // Any failure is printed and swallowed, so logging never breaks the caller's request.
            e.printStackTrace();
        } finally {
            // The tracker is always unbound, so a pooled thread does not carry it into its next
            // request.
            TRACKER.remove();
        }
    }

    private void saveNodeLog(LogNode node) {
        if (!checkLogNodeValid(node)) return;
        logRepository.saveNodeLog(logFitter.fit(node));
    }

    /**
     * 判断是否需要记录：状态不是正常，或耗时达到设置的阈值时记录
     *
     * @return true 记录日志
     */
    private boolean checkThreshold(LogTracker tracker) {
        return tracker.getStatus() != LogStatus.NORMAL
                || tracker.getExpendTime() >= logProperties.getThreshold();
    }

    /** 错误状态下，最后一个异常的根因属于忽略列表时，状态改为 ABNORMAL */
    private void adjustStatus(LogTracker tracker) {
        if (tracker.getStatus() != LogStatus.ERROR || tracker.getNodes() == null) return;
        Throwable lastThrowable = null;
        // After the scan, lastThrowable holds the throwable of the last node that has one.
        for (LogNode node : tracker.getNodes())
            if (node.getThrowable() != null) lastThrowable = node.getThrowable();
        if (lastThrowable == null) return;
        Throwable rootThrowable = ExceptionUtils.getRootCause(lastThrowable);
        // If no root cause is reported, the last throwable itself is checked against the list.
        if (rootThrowable == null) rootThrowable = lastThrowable;
        for (Class<? extends Throwable> cls : getIgnoreThrowableCls()) {
            // Matches when the root's class equals a listed class or is a subclass of it, e.g.
            // listing IllegalArgumentException matches a NumberFormatException root but not a
            // RuntimeException root.
            if (cls.isAssignableFrom(rootThrowable.getClass())) {
                tracker.setStatus(LogStatus.ABNORMAL);
                break;
            }
        }
    }

    private void logProcess(Map<String, String> logs) {
        List<LogProcesser> processers = logProcesserFactory.getProcessers();
        for (LogProcesser processer : processers) {
            processer.process(logs);
        }
    }

    /** 来自 HTTP 客户端或阿里云日志库的节点不记录，返回false；其余返回true */
    private boolean checkLogNodeValid(LogNode node) {
        String location = node.getLocation();
        // Matching is a plain substring test on the location, so any location containing either
        // package name is skipped.
        if (location != null
                && (location.contains("org.apache.http")
                        || location.contains("com.aliyun.openservices.log"))) return false;
        return true;
    }

    private List<Class<? extends Throwable>> getIgnoreThrowableCls() {
        if (ignoreThrowableCls == null) {
            synchronized (this) {
                if (ignoreThrowableCls == null) {
                    if (!StringUtils.isBlank(logProperties.getIgnoreThrowable())) {
                        // The setting is a list of class names separated by commas and trimmed.
                        // Names that cannot be loaded are printed and dropped, so
                        // "java.lang.IllegalArgumentException, no.such.Cls" yields one class.
                        ignoreThrowableCls =
                                Arrays.stream(logProperties.getIgnoreThrowable().split(","))
                                        .map(
                                                (String throwableStr) -> {
                                                    try {
                                                        return (Class<? extends Throwable>)
                                                                Class.forName(throwableStr.trim());
                                                    } catch (ClassNotFoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                    return null;
                                                })
                                        .filter(Objects::nonNull)
                                        .collect(Collectors.toList());
                    } else {
                        // A blank setting yields an empty list, so parsing happens once and
                        // adjustStatus never matches.
                        ignoreThrowableCls = new ArrayList<>();
                    }
                }
            }
        }
        return ignoreThrowableCls;
    }
}
