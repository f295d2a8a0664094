/*
 * Writes trace and node log maps through an SLF4J logger at INFO level, one JSON string per map.
 * Both kinds use the same logger and format.
 */
package com.evsaro.nlog.repository;

import com.alibaba.fastjson.JSON;
import com.aliyun.openservices.log.common.LogItem;
import com.evsaro.nlog.LogRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogBackRepository implements LogRepository {

    /**
     * Output goes to whatever appenders the logging backend configures for this class's logger
     * name.
     */
    private static Logger logger = LoggerFactory.getLogger(LogBackRepository.class);

    @Override
    public void saveTraceLog(Map<String, String> logMap) {
        logger.info(JSON.toJSONString(logMap));
    }

    /**
     * Node logs are written exactly like trace logs, so the two kinds can be told apart only by
     * the keys inside each JSON map.
     */
    @Override
    public void saveNodeLog(Map<String, String> logMap) {
        logger.info(JSON.toJSONString(logMap));
    }

    /** 转成存储日志类 */
    private List<LogItem> buildLogItem(Map<String, String> logMap) {
        LogItem logItem = new LogItem((int) (System.currentTimeMillis() / 1000));
        logMap.forEach(
                (k, v) -> {
                    if (v != null) {
                        logItem.PushBack(k, v);
                    }
                });
        List<LogItem> list = new ArrayList<>(1);
        list.add(logItem);
        return list;
    }
}
