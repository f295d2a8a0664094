/*
 * Wraps one LogProducer that sends batches of log items asynchronously to a cloud log store. The
 * container runs init after construction, which builds the producer from the config and registers
 * the project credentials. Both send methods push to the same project and store, tagged with the
 * server IP; node logs use the topic with an underscore appended. A failed send only prints a
 * stack trace in its callback, and destroy flushes buffered items before closing the producer.
 */
package com.evsaro.nlog.repository;

import com.aliyun.openservices.log.common.LogItem;
import com.aliyun.openservices.log.exception.LogException;
import com.aliyun.openservices.log.producer.ILogCallback;
import com.aliyun.openservices.log.producer.LogProducer;
import com.aliyun.openservices.log.producer.ProjectConfig;
import com.aliyun.openservices.log.response.PutLogsResponse;
import com.evsaro.nlog.common.Constant;
import com.evsaro.nlog.config.AliLogConfig;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/** 阿里云日志服务 */
public class AliLogService {

    private LogProducer producer;

    /** 日志配置 */
    private AliLogConfig aliLogConfig;

    public AliLogService(AliLogConfig aliLogConfig) {
        this.aliLogConfig = aliLogConfig;
    }

    @PostConstruct
    private void init() {
        // The producer exists only after init, so sending before the container has run init hits a
        // null producer. Without a config (no soso.nlog.sys.*) the service stays idle.
        if (aliLogConfig == null) return;
        producer = new LogProducer(aliLogConfig);
        producer.setProjectConfig(
                new ProjectConfig(
                        aliLogConfig.project,
                        aliLogConfig.endpoint,
                        aliLogConfig.accesskeyId,
                        aliLogConfig.accessKeySecret));
    }

    @PreDestroy
    public void destroy() {
        // The producer is null when init returned early for a missing config, so there is nothing
        // to flush or close.
        if (producer == null) return;
        // 立即将Sender线程池的内存中的数据发送出去
        producer.flush();
        producer.close();
    }

    /** 发送日志 */
    public void sendSysLog(List<LogItem> itemList) {
        // A null or empty batch returns before the producer is touched.
        if (itemList == null || itemList.isEmpty()) return;
        producer.send(
                aliLogConfig.project,
                aliLogConfig.logStore,
                aliLogConfig.topic,
                Constant.SERVER_IP,
                itemList,
                new ILogCallback() {
                    // This runs after the asynchronous send finishes. Errors are printed and not
                    // rethrown, so callers of the send methods never see a send failure.
                    public void onCompletion(PutLogsResponse response, LogException e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /** 发送系统节点日志 */
    public void sendSysNodeLog(List<LogItem> itemList) {
        if (itemList == null || itemList.isEmpty()) return;
        producer.send(
                aliLogConfig.project,
                aliLogConfig.logStore,
                aliLogConfig.topic + "_",
                Constant.SERVER_IP,
                itemList,
                new ILogCallback() {
                    // Same handling as the trace-log callback: a failure is printed and goes no
                    // further.
                    public void onCompletion(PutLogsResponse response, LogException e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
