/*
 * Drives TestApplication over real HTTP and checks the trace written for each kind of request. The
 * cases cover a GET with a handler item, a JSON post, a throwing handler, an unmapped path and a
 * chained call. They also cover an @NLog method outside any request and a log line written outside
 * any trace.
 */
package com.evsaro.nlog.app;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HttpTraceTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private TestApplication.InnerJob innerJob;

    @Test
    void getRequestWritesOneTrace() throws Exception {
        assertThat(rest.getForObject("/hello?name=Tom", String.class)).isEqualTo("hello Tom");

        // Matches on operator as well, because the /chain test also produces a /hello trace.
        Map<String, String> trace = Traces.await("uri", "/hello", "operator", "Tom");
        assertThat(trace).containsEntry("class", TestApplication.TestController.class.getName())
                .containsEntry("method", "hello")
                .containsEntry("params", "{name:[\"Tom\"]}")
                .containsEntry("invoke_type", "HTTP")
                .containsEntry("status", "NORMAL")
                .containsEntry("request_ip", "127.0.0.1")
                .containsEntry("_pid_", "0")
                .containsEntry("_id_", "1")
                .containsKeys("_trace_id_", "invoke_time", "server_ip", "thread", "expend_time");
        // zlogs is the handler's only log line, prefixed by its level in brackets.
        assertThat(trace.get("zlogs")).isEqualTo("[INFO] hello Tom");
    }

    @Test
    void postBodyIsParamsAndResponseBodyIsResult() throws Exception {
        rest.postForObject("/echo", Collections.singletonMap("city", "Hangzhou"), Map.class);

        Map<String, String> trace = Traces.await("uri", "/echo");
        // The posted map appears as params and the echoed map as result, both rendered as
        // {city:"Hangzhou"}.
        assertThat(trace).containsEntry("params", "{city:\"Hangzhou\"}")
                .containsEntry("result", "{city:\"Hangzhou\"}")
                .containsEntry("status", "NORMAL");
    }

    @Test
    void throwingHandlerGivesError() throws Exception {
        // type=state makes the handler throw IllegalStateException("state").
        rest.getForEntity("/fail?type=state", String.class);

        Map<String, String> trace = Traces.await("uri", "/fail", "method", "fail");
        assertThat(trace).containsEntry("status", "ERROR");
        // The error line starts with the level and carries the exception class and message.
        assertThat(trace.get("zlogs")).startsWith("[ERROR] ").contains("java.lang.IllegalStateException: state");
    }

    @Test
    void requestWithoutHandlerMethodIsTracedAndAnsweredAsUsual() throws Exception {
        // No handler matches, so Spring answers 404; the trace is expected with NORMAL status and
        // no class item.
        assertThat(rest.getForEntity("/nothing-here", String.class).getStatusCodeValue()).isEqualTo(404);

        assertThat(Traces.await("uri", "/nothing-here")).containsEntry("status", "NORMAL").doesNotContainKey("class");
    }

    @Test
    void calleeContinuesTheCallersTrace() throws Exception {
        // /chain calls /hello with its trace headers, so two traces are expected.
        assertThat(rest.getForObject("/chain", String.class)).isEqualTo("hello chain");

        Map<String, String> caller = Traces.await("uri", "/chain");
        Map<String, String> callee = Traces.await("uri", "/hello", "operator", "chain");
        // The callee's parent is the caller's id, and its own id adds ".1": a caller id of 1 gives
        // a callee id of 1.1.
        assertThat(callee).containsEntry("_trace_id_", caller.get("_trace_id_"))
                .containsEntry("_pid_", caller.get("_id_"))
                .containsEntry("_id_", caller.get("_id_") + ".1");
    }

    @Test
    void nlogMethodOutsideRequestWritesInnerTrace() throws Exception {
        // Called directly on the test thread, where no request or trace is open.
        assertThat(innerJob.run("abc")).isEqualTo("ABC");

        Map<String, String> trace = Traces.await("invoke_type", "INNER");
        assertThat(trace).containsEntry("class", TestApplication.InnerJob.class.getName())
                .containsEntry("method", "run")
                .containsEntry("params", "(\"abc\")")
                .containsEntry("status", "NORMAL");
    }

    @Test
    void logLineOutsideTraceIsNodeLog() throws Exception {
        // Written on the test thread with no trace open.
        LoggerFactory.getLogger(HttpTraceTest.class).warn("outside of any trace");

        Map<String, String> node = Traces.await("message", "outside of any trace");
        assertThat(node).containsEntry("level", "WARN").containsKeys("time", "thread");
        // The expected location starts with the class and method name followed by "(".
        assertThat(node.get("location")).startsWith(HttpTraceTest.class.getName() + ".logLineOutsideTraceIsNodeLog(");
    }
}
