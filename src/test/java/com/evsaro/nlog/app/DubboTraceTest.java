/*
 * Exports TestApplication's GreetingServiceImpl over Dubbo without a registry and builds a
 * direct-url consumer in the test. The tests then check the traces the provider side writes. Calls
 * made inside a prepared trace continue it with indexes 1 and 2. A call without one starts a new
 * trace. A thrown exception reaches the consumer and marks the trace ERROR.
 */
package com.evsaro.nlog.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.evsaro.nlog.LogHolder;
import com.evsaro.nlog.app.TestApplication.GreetingService;
import com.evsaro.nlog.common.util.LogTrackerUtil;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * No web environment; only the Dubbo traces and the logging of the context are needed.
 */
@SpringBootTest
class DubboTraceTest {

    private static GreetingService greetingService;

    @BeforeAll
    static void exportAndRefer() throws Exception {
        // Picks a free port by binding port 0 and closing the socket before Dubbo binds it.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ApplicationConfig application = new ApplicationConfig("nlog-test");
        ServiceConfig<GreetingService> service = new ServiceConfig<>();
        service.setApplication(application);
        service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        service.setProtocol(new ProtocolConfig("dubbo", port));
        service.setInterface(GreetingService.class);
        // The implementation is created here, not taken from Spring; only the Dubbo path is
        // traced.
        service.setRef(new TestApplication.GreetingServiceImpl());
        service.export();

        ReferenceConfig<GreetingService> reference = new ReferenceConfig<>();
        reference.setApplication(application);
        reference.setInterface(GreetingService.class);
        // Direct url to the export above, so no registry is consulted.
        reference.setUrl("dubbo://127.0.0.1:" + port);
        greetingService = reference.get();
    }

    @Test
    void callsInsideTraceContinueItWithSuccessiveIndexes() throws Exception {
        // Opens a trace on this thread with trace id consumer-trace and arguments "1" and "4"; the
        // test expects the provider traces to get _pid_ 1.4.
        LogHolder.getManager().prepare(LogTrackerUtil.getLogTracker("consumer-trace", "1", "4"));
        assertThat(greetingService.greet("a")).isEqualTo("hi a");
        greetingService.greet("b");
        // Closes the consumer-side trace opened by prepare.
        LogHolder.getManager().complete();

        // Waits for two DUBBO traces of this trace id; successive calls are expected to get 1.4.1
        // then 1.4.2.
        List<Map<String, String>> traces = Traces.await(2, "_trace_id_", "consumer-trace", "invoke_type", "DUBBO");
        assertThat(traces).extracting(trace -> trace.get("_id_")).containsExactly("1.4.1", "1.4.2");
        // params renders the argument list in parentheses: greet("a") becomes ("a").
        assertThat(traces.get(0)).containsEntry("_pid_", "1.4")
                .containsEntry("class", GreetingService.class.getName())
                .containsEntry("method", "greet")
                .containsEntry("params", "(\"a\")")
                .containsEntry("status", "NORMAL")
                .containsKey("request_ip");
    }

    @Test
    void callWithoutTraceStartsNewOne() throws Exception {
        // Called without prepare, so the provider trace is expected to start afresh with _pid_ 0
        // and _id_ 1.
        greetingService.greet("alone");

        assertThat(Traces.await("params", "(\"alone\")")).containsEntry("_pid_", "0").containsEntry("_id_", "1");
    }

    @Test
    void throwingServiceGivesError() throws Exception {
        // The provider's exception message reaches the caller, so the call throws here.
        assertThatThrownBy(() -> greetingService.greet("boom")).hasMessageContaining("no greeting for boom");

        Map<String, String> trace = Traces.await("params", "(\"boom\")");
        assertThat(trace).containsEntry("status", "ERROR");
        // The provider trace's zlogs is expected to hold the exception class and message.
        assertThat(trace.get("zlogs")).contains("java.lang.IllegalStateException: no greeting for boom");
    }
}
