/*
 * Adapts the log repository contract to the cloud log service. Each trace or node log map becomes
 * one LogItem stamped with the current time, and entries with null values are dropped. The item is
 * then passed to the matching send method of the injected AliLogService.
 */
package com.evsaro.nlog.repository;

import com.aliyun.openservices.log.common.LogItem;
import com.evsaro.nlog.LogRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 阿里云存储器 */
public class AliLogRepository implements LogRepository {

    /** 阿里云服务 */
    private AliLogService aliLogService;

    public AliLogRepository(AliLogService aliLogService) {
        this.aliLogService = aliLogService;
    }

    /** 保存跟踪日志 */
    @Override
    public void saveTraceLog(Map<String, String> logMap) {
        aliLogService.sendSysLog(buildLogItem(logMap));
    }

    /** 保存节点日志 */
    @Override
    public void saveNodeLog(Map<String, String> logMap) {
        aliLogService.sendSysNodeLog(buildLogItem(logMap));
    }

    /** 转成存储日志类 */
    private List<LogItem> buildLogItem(Map<String, String> logMap) {
        // LogItem takes the time in Unix seconds as an int, so the milliseconds are divided by
        // 1000 before the cast.
        LogItem logItem = new LogItem((int) (System.currentTimeMillis() / 1000));
        logMap.forEach(
                (k, v) -> {
                    if (v != null) {
                        logItem.PushBack(k, v);
                    }
                });
        // The service sends batches, so the single item is wrapped in a one-element list.
        List<LogItem> list = new ArrayList<>(1);
        list.add(logItem);
        return list;
    }
}
