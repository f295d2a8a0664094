/*
 * Holds settings for the Alibaba Cloud Log Service producer. It inherits ProducerConfig's tuning
 * fields and adds credential, project, logstore, topic and endpoint fields. The accessors expose
 * both sets as bean properties, which lets LogProperties bind this object through setSys from the
 * soso.nlog.sys settings. LogConfiguration passes it to AliLogService.
 */
package com.evsaro.nlog.config;

import com.aliyun.openservices.log.producer.ProducerConfig;

/**
 * 阿里云日志服务的相关配置
 * 相关参数说明参见：{@link com.aliyun.openservices.log.producer.ProducerConfig}
 */
public class AliLogConfig extends ProducerConfig{

    /**
     * AccesskeyId
     */
    public String accesskeyId;

    /**
     * AccessKeySecret
     */
    public String accessKeySecret;

    /**
     * 阿里云日志服务 project 名称
     */
    public String project;

    /**
     * 阿里云日志服务 LogStore 名称
     */
    public String logStore;

    /**
     * 阿里云日志服务 消息所属的topic
     */
    public String topic;

    /**
     * 阿里云日志服务 域名
     */
    public String endpoint;

    /**
     * Accessors for the fields declared here; each setter simply stores the value given.
     */
    public String  getAccesskeyId() {
        return accesskeyId;
    }

    public void setAccesskeyId(String  accesskeyId) {
        this.accesskeyId = accesskeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String  accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String  getProject() {
        return project;
    }

    public void setProject(String  project) {
        this.project = project;
    }

    public String  getLogStore() {
        return logStore;
    }

    public void setLogStore(String  logStore) {
        this.logStore = logStore;
    }

    /**
     * Topic under which the messages are sent.
     */
    public String getTopic() { return topic; }

    public void setTopic(String topic) { this.topic = topic; }

    public String  getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String  endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * From here on, the accessors wrap fields inherited from ProducerConfig, giving them
     * bean-style getters and setters so property binding can reach them.
     */
    public int getPackageTimeoutInMS() {
        return packageTimeoutInMS;
    }

    public void setPackageTimeoutInMS(int packageTimeoutInMS) {
        this.packageTimeoutInMS = packageTimeoutInMS;
    }

    /**
     * Count limit for one package; its byte limit follows.
     */
    public int getLogsCountPerPackage() {
        return logsCountPerPackage;
    }

    public void setLogsCountPerPackage(int logsCountPerPackage) {
        this.logsCountPerPackage = logsCountPerPackage;
    }

    public int getLogsBytesPerPackage() {
        return logsBytesPerPackage;
    }

    public void setLogsBytesPerPackage(int logsBytesPerPackage) {
        this.logsBytesPerPackage = logsBytesPerPackage;
    }

    /**
     * Memory pool size in bytes, stored unchanged in the inherited field.
     */
    public int getMemPoolSizeInByte() {
        return memPoolSizeInByte;
    }

    public void setMemPoolSizeInByte(int memPoolSizeInByte) {
        this.memPoolSizeInByte = memPoolSizeInByte;
    }

    public int getShardHashUpdateIntervalInMS() {
        return shardHashUpdateIntervalInMS;
    }

    public void setShardHashUpdateIntervalInMS(int shardHashUpdateIntervalInMS) {
        this.shardHashUpdateIntervalInMS = shardHashUpdateIntervalInMS;
    }

    /**
     * Retry count, read and written directly on the inherited field.
     */
    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    /**
     * Format string held in the inherited logsFormat field.
     */
    public String getLogsFormat() {
        return logsFormat;
    }

    public void setLogsFormat(String logsFormat) {
        this.logsFormat = logsFormat;
    }

    /**
     * Upper bound on I/O threads, stored in the inherited field.
     */
    public int getMaxIOThreadSizeInPool() {
        return maxIOThreadSizeInPool;
    }

    public void setMaxIOThreadSizeInPool(int maxIOThreadSizeInPool) {
        this.maxIOThreadSizeInPool = maxIOThreadSizeInPool;
    }

    /**
     * User agent string, stored in the inherited field.
     */
    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

}
