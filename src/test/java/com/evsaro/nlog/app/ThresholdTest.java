/*
 * Boots the application on a random port with soso.nlog.threshold set to 60000. It then checks
 * that a fast, successful /hello call leaves no trace line, while a failing /fail call is still
 * written with status ERROR.
 */
package com.evsaro.nlog.app;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "soso.nlog.threshold=60000")
class ThresholdTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void fastNormalTraceIsSkippedFailingOneIsWritten() throws Exception {
        rest.getForObject("/hello?name=fast", String.class);
        rest.getForEntity("/fail?type=state", String.class);

        assertThat(Traces.await("uri", "/fail")).containsEntry("status", "ERROR");
        // This runs only after the /fail log has been awaited, so the /hello request, sent first,
        // has had time to reach the appender if it were going to.
        assertThat(Traces.all()).noneMatch(log -> "/hello".equals(log.get("uri")));
    }
}
