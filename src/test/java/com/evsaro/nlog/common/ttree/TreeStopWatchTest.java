/*
 * Checks the ASCII tree and task count that TreeStopWatch.prettyPrint builds. In the drawing,
 * "+---" marks a child with siblings after it, "`---" marks the last child, and a trailing "+"
 * marks a node that has children of its own.
 */
package com.evsaro.nlog.common.ttree;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class TreeStopWatchTest {

    @Test
    void treeMarksLastAndOtherChildrenAndCountsStoppedTasks() {
        TreeStopWatch watch = new TreeStopWatch(false, "root");
        // Each start hands back the new child and each stop its parent, so the chained stops close
        // a1 and then a. The count of 3 covers a, a1 and b but not root, as the root-only test's
        // count of 0 also shows.
        watch.start("a").start("a1").stop().stop();
        watch.start("b").stop();
        assertThat(watch.isTop()).isTrue();
        watch.stop();

        assertThat(watch.prettyPrint()).contains("count = 3")
                .endsWith("`---+root\n"
                        + ".   +---+a\n"
                        + ".   |   `---a1\n"
                        + ".   `---b\n");
    }

    @Test
    void treeWithoutStoppedTaskSaysSo() {
        TreeStopWatch watch = new TreeStopWatch("root");
        watch.stop();

        assertThat(watch.prettyPrint()).contains("count = 0").endsWith("No task info kept `---root\n");
    }

    @Test
    void taskWithoutNameStopsLikeAnyOther() {
        TreeStopWatch watch = new TreeStopWatch(false, "root");
        watch.start().stop().stop();

        // An unnamed task prints as null, yet is still counted and drawn as the root's last child.
        assertThat(watch.prettyPrint()).contains("count = 1").endsWith(".   `---null\n");
    }
}
