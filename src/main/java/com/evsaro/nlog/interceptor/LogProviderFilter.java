/*
 * Server-side Dubbo filter that opens a log trace for each incoming call, continuing the caller's
 * trace when the invocation carries one. It reads trace id, parent id and index from the
 * attachments and prepares a LogTracker in the LogHolder manager. It records class, method,
 * arguments, time, type and remote host, and creates a Watch named after the call. After the
 * invocation it derives a status from the Result unless one was already set. The finally block
 * then stores the watch text and elapsed time and calls complete.
 */
package com.evsaro.nlog.interceptor;

import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.evsaro.nlog.LogHolder;
import com.evsaro.nlog.LogTracker;
import com.evsaro.nlog.common.entity.LogNode;
import com.evsaro.nlog.common.enums.InvokeType;
import com.evsaro.nlog.common.enums.LogStatus;
import com.evsaro.nlog.common.ttree.Watch;
import com.evsaro.nlog.common.ttree.WatchFacade;
import com.evsaro.nlog.common.util.LogTrackerUtil;
import com.evsaro.nlog.config.GlobalConfig;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * description: provider端 拦截类
 *
 *
 * 重要方法：{@link #invoke(Invoker, Invocation)}
 *
 * 主要功能：
 * 创建 Tree 头结点。
 * 从 invocation中获取 trace 流水号。
 *
 *
 * 包名:   com.evsaro.nlog.interceptor
 */
@Activate(group = "provider", order = Integer.MIN_VALUE)
public class LogProviderFilter implements Filter {

    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {

        //0、是否启用trace
        if (!GlobalConfig.enabled){
            // With tracing off the call goes straight to the invoker; nothing is prepared or
            // completed.
            return invoker.invoke(invocation);
        }

        Date currTime = new Date();
        Result result;
        Watch watch = null;
        // The same instant serves as invoke_time and as the start of the elapsed-time measurement.
        Long start = currTime.getTime();
        try {

            String beanName = invoker.getInterface().getName();
            String methodName = invocation.getMethodName();

            //1、获取 traceId (全局流水号)
            String traceId = invocation.getAttachment("nlog_trace_id");
            String pid = invocation.getAttachment("nlog_pid");
            String index = invocation.getAttachment("nlog_index");
            // Host of the remote caller as seen by Dubbo's RpcContext for this call.
            String requestIp = RpcContext.getContext().getRemoteHost();

            //兼容老版本
            if (StringUtils.isBlank(traceId)){
                traceId = invocation.getAttachment("traceId");
                pid = invocation.getAttachment("pId");
                index = invocation.getAttachment("index");
            }

            //1、 创建 logTracerId
            LogTracker logTrace = LogTrackerUtil.getLogTracker(traceId, pid, index);
            //2、放入管理器
            LogHolder.getManager().prepare(logTrace);

            //为log节点设置值
            LogHolder.getManager().setItem("class", beanName);
            LogHolder.getManager().setItem("method", methodName);
            LogHolder.getManager().setItem("params", invocation.getArguments());
            LogHolder.getManager().setItem("invoke_time", currTime);
            LogHolder.getManager().setItem("invoke_type", InvokeType.DUBBO);
            LogHolder.getManager().setItem("request_ip", requestIp);

            //3、调用跟踪信息跟踪
            watch = WatchFacade.createAndPutTreadLocal("provider-"+beanName+ "#" + methodName);
            //4、发起请求
            result = invoker.invoke(invocation);

            // A Result carrying an exception, or a null Result, counts as ERROR even though
            // nothing was thrown here; a status set during the call is left alone.
            if (LogHolder.getManager().getTracker().getStatus() == null) {
                if (result != null && result.getException() == null) {
                    LogHolder.getManager().setStatus(LogStatus.NORMAL);
                } else {
                    LogHolder.getManager().setStatus(LogStatus.ERROR);
                }
            }

        } catch (Exception ex) {
            // Exceptions thrown from setup or invoker.invoke override any earlier status with
            // ERROR, are added as a node, and are rethrown unchanged.
            LogHolder.getManager().addNode(new LogNode("ERROR", ex.getMessage(), ex));
            LogHolder.getManager().setStatus(LogStatus.ERROR);
            throw ex;
        } finally {
            //3、结束
            String watchTrace = WatchFacade.prettyPrint(watch);
            // Runs on success and failure alike, so every enabled call ends with complete.
            Long expendTime = System.currentTimeMillis() - start;
            LogHolder.getManager().getTracker().setExpendTime(expendTime);
            LogHolder.getManager().setItem("watch", watchTrace);
            LogHolder.getManager().complete();
        }


        return result;
    }
}
