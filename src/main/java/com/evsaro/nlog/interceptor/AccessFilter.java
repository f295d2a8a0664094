/*
 * Opens one log trace per HTTP request and closes it when the request ends. When tracing is
 * enabled, it reads the incoming trace headers, builds a LogTracker and hands it to the LogHolder
 * manager. It records the uri, time and client IP, optionally creates a Watch, and then runs the
 * rest of the chain. Handler-level details are added on the same manager by AccessInterceptor. The
 * finally block stores the watch text and elapsed time, then calls complete.
 */
package com.evsaro.nlog.interceptor;

import com.evsaro.nlog.LogHolder;
import com.evsaro.nlog.LogTracker;
import com.evsaro.nlog.common.entity.LogNode;
import com.evsaro.nlog.common.enums.LogStatus;
import com.evsaro.nlog.common.ttree.Watch;
import com.evsaro.nlog.common.ttree.WatchFacade;
import com.evsaro.nlog.common.util.IpUtils;
import com.evsaro.nlog.common.util.LogTrackerUtil;
import com.evsaro.nlog.common.util.ThreadLocalCache;
import com.evsaro.nlog.config.GlobalConfig;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * description:
 * <p>
 * 重要方法：  {@link #doFilterInternal(HttpServletRequest, HttpServletResponse, FilterChain)}
 * 此方法实现主要的拦截逻辑。
 * <p>
 * 主要逻辑：
 * 1. 从 http header中获取 traceId、pid 与 index。
 * <p>
 * 2. {@link LogTrackerUtil#getLogTracker(String, String, String)}
 * 创建 LogTracker对象。
 * <p>
 * 3. 调用 LogHolder 管理器的 prepare 方法，放入 LogTracker。
 * <p>
 * 4. 将 uri、调用时间与访问 Ip 设置到 LogHolder 中。
 * <p>
 * 5. 执行内部业务代码
 * <p>
 * 6. 设置耗时，并调用 LogHolder 管理器的 complete 方法完成日志
 * <p>
 * 包名:   com.evsaro.nlog.interceptor
 */
public class AccessFilter extends OncePerRequestFilter {

    /**
     * Matches runs of slashes, so "//api///user" collapses to "/api/user" before it is logged and
     * used as the watch name.
     */
    private static final Pattern PATTERN = Pattern.compile("(/)+");

    public void destroy() {
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain chain) throws IOException, ServletException {

        //0、是否启用trace
        if (!GlobalConfig.enabled){
            // With tracing off the request passes straight through: no tracker is prepared and
            // complete is not called.
            chain.doFilter(request, response);
            return;
        }
        // Taken before the try so the finally block can compute elapsed milliseconds even when
        // setup throws.
        Long start = System.currentTimeMillis();
        try {

            //1、 获取 traceId (全局流水号)
            String traceId = null;
            String pid = null;
            String pidIndex = null;
            String uri = null;
            String ip = null;
            if (request instanceof HttpServletRequest) {
                // A missing header gives null, which is passed as-is to getLogTracker.
                traceId = request.getHeader("nlog-trace-id");
                pid = request.getHeader("nlog-pid");
                pidIndex = request.getHeader("nlog-index");
                uri = PATTERN.matcher(request.getRequestURI()).replaceAll("/");
                ip = IpUtils.getIpAddr(request);
            }

            //2、创建或者获取LogTrackId
            LogTracker logTrace = LogTrackerUtil.getLogTracker(traceId, pid, pidIndex);
            //3、放入管理器
            LogHolder.getManager().prepare(logTrace);

            //为log节点设置值
            LogHolder.getManager().setItem("uri", uri);
            LogHolder.getManager().setItem("invoke_time", new Date());
            LogHolder.getManager().setItem("request_ip", ip);

            //2、开始
            if (GlobalConfig.watchEnabled) {
                // The Watch is named after the normalized uri; the finally block reads it back
                // from "global.nlog.trace" to render it.
                WatchFacade.createAndPutTreadLocal(uri);
            }
            //4、发起请求
            chain.doFilter(request, response);


            // A status set during the chain, such as ERROR or NORMAL from AccessInterceptor, is
            // kept; NORMAL is only a default when none was set.
            if (Objects.isNull(LogHolder.getManager().getTracker().getStatus())) {
                LogHolder.getManager().setStatus(LogStatus.NORMAL);
            }

        } catch (Exception ex) {
            // The failure is recorded as an ERROR node and rethrown unchanged, so the servlet
            // container still sees it.
            LogHolder.getManager().addNode(new LogNode("ERROR", ex.getMessage(), ex));
            LogHolder.getManager().setStatus(LogStatus.ERROR);
            throw ex;
        } finally {
            //3、结束
            if (GlobalConfig.watchEnabled) {
                Watch w = ThreadLocalCache.get("global.nlog.trace");
                String watchTrace = WatchFacade.prettyPrint(w);
                LogHolder.getManager().setItem("watch", watchTrace);
            }
            // Covers header parsing, the whole chain and the watch rendering; complete runs last
            // so it sees time, status and watch text together.
            Long expendTime = System.currentTimeMillis() - start;
            LogHolder.getManager().getTracker().setExpendTime(expendTime);
            LogHolder.getManager().complete();
        }

    }

}
