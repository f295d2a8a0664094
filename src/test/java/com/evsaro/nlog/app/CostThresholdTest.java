/*
 * Enables cost timing with a threshold of 60000 that a single /city request stays below. The test
 * expects the trace's watch field to be the empty string.
 */
package com.evsaro.nlog.app;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The pointcut times every method of the TestApplication classes whose names start with City.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "soso.nlog.cost.enabled=true",
        "soso.nlog.cost.threshold=60000",
        "soso.nlog.cost.pointcut=execution(* com.evsaro.nlog.app.TestApplication.City*.*(..))"})
class CostThresholdTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void requestFasterThanThresholdLeavesWatchEmpty() throws Exception {
        rest.getForObject("/city?id=1", String.class);

        // An empty watch means the timing tree was dropped for falling under the threshold, not
        // that nothing was timed.
        assertThat(Traces.await("uri", "/city")).containsEntry("watch", "");
    }
}
