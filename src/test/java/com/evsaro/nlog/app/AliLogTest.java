/*
 * Starts the application with the alilog type and points its endpoint at a local AliLogServer. The
 * test sends one /hello request, then polls the server until a log for that uri arrives. It checks
 * the log store, the topic and the trace fields.
 */
package com.evsaro.nlog.app;

import static org.assertj.core.api.Assertions.assertThat;

import alilog.AliLogServer;

import java.net.ServerSocket;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The keys, project, log store and topic are fixed test values; the endpoint is added separately
 * at runtime because its port is chosen then.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "soso.nlog.type=alilog",
        "soso.nlog.sys.project=127",
        "soso.nlog.sys.logStore=nlog-store",
        "soso.nlog.sys.topic=nlog-topic",
        "soso.nlog.sys.accesskeyId=test-id",
        "soso.nlog.sys.accessKeySecret=test-secret",
        "soso.nlog.sys.packageTimeoutInMS=100"})
class AliLogTest {

    // Static, because it is created in a static property hook before the Spring context exists,
    // and stopped after all tests.
    private static AliLogServer server;

    @DynamicPropertySource
    static void endpoint(DynamicPropertyRegistry registry) throws Exception {
        // Binding port 0 lets the OS choose a free port; the socket is closed before the server
        // binds that same port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Started here because property sources are resolved before the context starts, and the
        // client needs a listening endpoint.
        server = new AliLogServer(port);
        // The client sends to {project}.{endpoint}: project 127 and this endpoint give 127.0.0.1.
        registry.add("soso.nlog.sys.endpoint", () -> "0.0.1:" + port);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Autowired
    private TestRestTemplate rest;

    @Test
    void traceReachesTheLogServiceUnderTheTopic() throws Exception {
        rest.getForObject("/hello?name=ali", String.class);

        Optional<AliLogServer.ReceivedLog> trace = Optional.empty();
        // Polls at most 50 times, 100 ms apart, so it waits about 5 seconds in total before the
        // assertion fails.
        for (int i = 0; i < 50 && !trace.isPresent(); i++) {
            Thread.sleep(100);
            // Filters by uri, because other logs may reach the server before the /hello trace
            // does.
            trace = server.getReceived().stream().filter(log -> "/hello".equals(log.contents.get("uri"))).findFirst();
        }
        assertThat(trace).isPresent();
        assertThat(trace.get().logstore).isEqualTo("nlog-store");
        assertThat(trace.get().topic).isEqualTo("nlog-topic");
        // The expected params render the query map as {name:["ali"]}, and zlogs is the handler's
        // one log line with its level in brackets.
        assertThat(trace.get().contents).containsEntry("method", "hello")
                .containsEntry("params", "{name:[\"ali\"]}")
                .containsEntry("invoke_type", "HTTP")
                .containsEntry("status", "NORMAL")
                .containsEntry("zlogs", "[INFO] hello ali")
                .containsKeys("_trace_id_", "request_ip", "expend_time");
    }
}
