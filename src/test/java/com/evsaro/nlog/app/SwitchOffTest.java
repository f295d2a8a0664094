/*
 * Starts the application with soso.nlog.enable=false and checks that a request still succeeds
 * while no trace is recorded.
 */
package com.evsaro.nlog.app;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "soso.nlog.enable=false")
class SwitchOffTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void disabledLibraryWritesNoTrace() throws Exception {
        assertThat(rest.getForObject("/hello?name=off", String.class)).isEqualTo("hello off");
        // Waits half a second, so a trace written late would still show up before the check.
        Thread.sleep(500);

        assertThat(Traces.all()).isEmpty();
    }
}
