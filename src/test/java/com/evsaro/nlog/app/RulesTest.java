/*
 * Turns on masking for two keywords and lists IllegalArgumentException as an ignored throwable.
 * The test then checks masked values in params, result and zlogs, and the status given to three
 * kinds of failure.
 */
package com.evsaro.nlog.app;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The keyword list has a space after the comma; the test expects both phone and idCard to be
 * masked.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "soso.nlog.desensitization.enabled=true",
        "soso.nlog.desensitization.keyWord=phone, idCard",
        "soso.nlog.ignoreThrowable=java.lang.IllegalArgumentException"})
class RulesTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void listedKeywordsAreMaskedInParamsZlogsAndResult() throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", "13800001111");
        body.put("city", "Hangzhou");
        body.put("idCard", "A1234");
        rest.postForObject("/echo", body, Map.class);

        Map<String, String> trace = Traces.await("uri", "/echo");
        // The expected masks keep the first three and last four characters of phone; idCard, which
        // has five characters, becomes five stars; the city key is left as sent.
        assertThat(trace.get("params")).contains("phone:\"138****1111\"").contains("city:\"Hangzhou\"")
                .contains("idCard:\"*****\"");
        assertThat(trace.get("result")).contains("phone:\"138****1111\"");
        // The echo handler logs the map through its toString, which gives phone=...; the test
        // expects that text masked too and the full number absent.
        assertThat(trace.get("zlogs")).contains("phone=138****1111").doesNotContain("13800001111");
    }

    @Test
    void listedThrowableAndItsSubclassAreAbnormalOthersError() throws Exception {
        // arg throws IllegalArgumentException; number throws NumberFormatException from parseInt;
        // state throws IllegalStateException.
        rest.getForEntity("/fail?type=arg", String.class);
        rest.getForEntity("/fail?type=number", String.class);
        rest.getForEntity("/fail?type=state", String.class);

        assertThat(Traces.await("uri", "/fail", "params", "{type:[\"arg\"]}")).containsEntry("status", "ABNORMAL");
        // NumberFormatException extends IllegalArgumentException, so the test expects it to count
        // as ABNORMAL like the listed class.
        assertThat(Traces.await("uri", "/fail", "params", "{type:[\"number\"]}")).containsEntry("status", "ABNORMAL");
        assertThat(Traces.await("uri", "/fail", "params", "{type:[\"state\"]}")).containsEntry("status", "ERROR");
    }
}
