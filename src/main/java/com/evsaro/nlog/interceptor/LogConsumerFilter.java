package com.evsaro.nlog.interceptor;

import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.RpcInvocation;
import com.evsaro.nlog.LogHolder;
import com.evsaro.nlog.LogTracker;
import com.evsaro.nlog.common.ttree.Watch;
import com.evsaro.nlog.common.ttree.WatchFacade;
import com.evsaro.nlog.common.util.ThreadLocalCache;
import com.evsaro.nlog.config.GlobalConfig;

/**
 * description: Dubbo Consumer 端拦截类。
 * <p>
 * 主要功能：
 * 在其中创建 ttree trace 标志的节点。
 * 往invocation中 添加 trace 流水号。
 * <p>
 * 包名:   com.evsaro.nlog.interceptor
 */
@Activate(group = "consumer")
public class LogConsumerFilter implements Filter {

    /**
     * Consumer side: passes the current trace to the provider and times the remote call as a watch
     * task.
     */
    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        //2、开始
        Watch watch = null;
        if (GlobalConfig.enabled) {
            //2.1 在 invocation中添加日志追踪信息
            if (LogHolder.getManager().getTracker() != null) {
                LogTracker tracker = LogHolder.getManager().getTracker();
                RpcInvocation rpcInvocation = (RpcInvocation) invocation;
                // The trace is sent under both the nlog_* keys and the traceId/pId/index keys;
                // LogProviderFilter reads nlog_* first and falls back to the others.
                // The index is taken once per call, so both spellings carry the same value.
                String index = String.valueOf(tracker.getIndexAndIncrement());
                rpcInvocation.setAttachment("nlog_trace_id", tracker.getTraceId());
                rpcInvocation.setAttachment("nlog_pid", tracker.getId());
                rpcInvocation.setAttachment("nlog_index", index);
                rpcInvocation.setAttachment("traceId", tracker.getTraceId());
                rpcInvocation.setAttachment("pId", tracker.getId());
                rpcInvocation.setAttachment("index", index);
            }
            //2.2调用跟踪信息跟踪
            watch = ThreadLocalCache.get("global.nlog.trace");
            WatchFacade.start(watch, "consumer-" + invoker.getInterface().getName() + "#" + invocation.getMethodName());
        }

        Result result;
        // stop runs in finally so the task ends even when the remote call throws.
        try {
            //1、执行业务方法
            result = invoker.invoke(invocation);
        } finally {
            //3、结束
            WatchFacade.stop(watch);
        }
        return result;
    }
}
