/*
 * Turns on cost timing for the City* classes and for the controller's city method, then reads the
 * watch tree stored in each trace. The tests check the nesting of the timed nodes for /city, a
 * user aspect's node under /inner, and that timed methods still throw their own exceptions.
 */
package com.evsaro.nlog.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "soso.nlog.cost.enabled=true",
        "soso.nlog.cost.pointcut=execution(* com.evsaro.nlog.app.TestApplication.City*.*(..))"
                + " || execution(* com.evsaro.nlog.app.TestApplication.TestController.city(..))"})
class CostWatchTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private TestApplication.CityService cityService;

    @Autowired
    private TestApplication.InnerJob innerJob;

    /**
     * The lines of the watch tree, from the root on.
     */
    private static List<String> tree(String uri) throws Exception {
        String watch = Traces.await("uri", uri).get("watch");
        // Keeps only node lines: lines containing "---" that do not start with "-", which drops
        // any line made only of dashes.
        return Arrays.stream(watch.split("\n")).filter(line -> line.contains("---") && !line.startsWith("-")).collect(Collectors.toList());
    }

    @Test
    void timedMethodsAndSqlNestUnderTheUri() throws Exception {
        assertThat(rest.getForObject("/city?id=1", String.class)).isEqualTo("Hangzhou");

        List<String> tree = tree("/city");
        // Five levels in the expected text: the uri root, the controller, CityService.name, the
        // mapper method, and the SQL task named after the statement id. "`---+" marks a node with
        // children, "`---[" a leaf, and each level adds ".   ".
        assertThat(tree).hasSize(5);
        assertThat(tree.get(0)).isEqualTo("`---+/city");
        assertThat(tree.get(1)).startsWith(".   `---+[").endsWith("TestApplication$TestController.city");
        assertThat(tree.get(2)).startsWith(".   .   `---+[").endsWith("TestApplication$CityService.name");
        // Only the suffix is checked for the mapper method node.
        assertThat(tree.get(3)).startsWith(".   .   .   `---+[").endsWith(".findName");
        assertThat(tree.get(4)).startsWith(".   .   .   .   `---[")
                .endsWith("com.evsaro.nlog.app.TestApplication$CityMapper.findName");
    }

    @Test
    void ownAroundAspectTimesIntoTheSameTree() throws Exception {
        rest.getForObject("/inner?input=abc", String.class);

        List<String> tree = tree("/inner");
        assertThat(tree).hasSize(2);
        // The controller's inner method is outside the pointcut, so InnerJobAspect's node hangs
        // directly under the /inner root.
        assertThat(tree.get(1)).startsWith(".   `---[").endsWith("TestApplication$InnerJob.run");
    }

    @Test
    void timedMethodsThrowTheirOwnException() {
        // The mapper is expected to find no row for id 9, so the null result triggers the
        // service's IllegalArgumentException; the test expects that exception, not a wrapper.
        assertThatThrownBy(() -> cityService.name(9)).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> innerJob.run("")).isInstanceOf(IllegalArgumentException.class);
    }
}
