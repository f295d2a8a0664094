/*
 * Times nested tasks as a tree. Each start adds a child under the current node and makes it
 * current; each stop closes the current node and moves back to its parent. Leaf durations
 * accumulate into totalTimeMillis until the root itself is stopped, which replaces the sum with
 * the root's full elapsed time. taskCount and lastTaskInfo record each non-root stop. prettyPrint
 * walks the tree depth-first and renders one line per node with ASCII branch prefixes and optional
 * cost columns.
 */
package com.evsaro.nlog.common.ttree;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于树状结构的秒表
 */
public class TreeStopWatch implements Watch {

    private static final String STEP_FIRST_CHAR = "`---";

    private static final String STEP_NORMAL_CHAR = "+---";

    private static final String STEP_HAS_BOARD = "|   ";

    private static final String STEP_EMPTY_BOARD = ".   ";

    private final boolean isPrintCost;

    private final Node root;

    /**
     * Cursor into the tree: start moves it down one level and stop moves it back up, so starts and
     * stops must pair like brackets.
     */
    private Node current;

    private TaskInfo lastTaskInfo;

    private int taskCount;

    /**
     * Sum of stopped leaf times while the root is open; stopping the root sets it to the root's
     * elapsed time instead.
     */
    private long totalTimeMillis;

    /**
     * Create a new nested StopWatch
     *
     * @param title start with taskName
     */
    public TreeStopWatch(String title) {
        root = new Node(title).markBegin();
        current = root;
        isPrintCost = Boolean.TRUE;
    }

    public TreeStopWatch(boolean isPrintCost, String title) {
        root = new Node(title).markBegin();
        current = root;
        this.isPrintCost = isPrintCost;
    }

    @Override
    public long getLastTaskTime() {
        if (current.isRoot()) return totalTimeMillis;
        // Inside an open task, this gives the time of the latest stopped task, not the time of the
        // task still open, and 0 while none has been stopped.
        return lastTaskInfo == null ? 0 : lastTaskInfo.getTimeMillis();
    }

    @Override
    public long getTotalTaskTime() {
        return totalTimeMillis;
    }

    @Override
    public boolean isTop() {
        return current.isRoot();
    }

    @Override
    public Watch start(String taskName) {
        current = new Node(current, taskName);
        current.markBegin();
        return this;
    }

    @Override
    public Watch start() {
        return start(null);
    }

    @Override
    public TreeStopWatch stop() {
        current.markEnd();
        // At the root the cursor does not move, so repeated stops at the top just refresh the end
        // time and the total.
        if (current.isRoot()) {
            totalTimeMillis = current.getTaskTime();
            return this;
        }
        long lastTime = current.getTaskTime();
        // Only leaves add to the total, since a parent's span already covers its children. A task
        // A enclosing B (3ms) and C (5ms) adds 8, not A's own time.
        if (current.isLeaf()) {
            totalTimeMillis += lastTime;
        }

        // A task started without a name is recorded with the name "null".
        lastTaskInfo = new TaskInfo(String.valueOf(current.data), lastTime);
        taskCount++;
        current = current.parent;
        return this;
    }

    @Override
    public String prettyPrint() {
        StringBuilder treeSB = new StringBuilder("\nTrace Tree : ")
                .append("count = ").append(taskCount)
                .append(", running time (millis) = ").append(totalTimeMillis)
                .append('\n');
        if (taskCount < 1) {
            treeSB.append("No task info kept ");
        }
        else {
            treeSB.append("-----------------------------------------\n");
            treeSB.append("ms     %     Task name\n");
            treeSB.append("-----------------------------------------\n");
        }

        final TreeStopWatch.Callback callback = (deep, isLast, prefix, node) -> {
            boolean hasChild = !node.children.isEmpty();

            // The last sibling gets the "`---" corner and the others get "+---"; a trailing '+'
            // marks a node with children.
            String stepString = isLast ? STEP_FIRST_CHAR : STEP_NORMAL_CHAR;
            treeSB.append(prefix).append(stepString);
            if (hasChild) {
                treeSB.append('+');
            }

            // The columns are the node's share of the total, its end offset from the root's start,
            // and its own duration. A 20ms task ending 50ms in, out of 80ms total, prints "[25%,
            // 50,   20ms]".
            if (isPrintCost && !node.isRoot()) {
                String costPrefix = String.format("[%2.0f%%,%5d,%5dms]"
                        , node.getTaskTime() * 1.0 / totalTimeMillis * 100
                        , node.endTimestamp - root.beginTimestamp
                        , node.endTimestamp - node.beginTimestamp);
                treeSB.append(costPrefix);
            }
            treeSB.append(node.data).append("\n");
        };

        // The root is rendered first with an empty prefix and counts as a last sibling, so its
        // children are indented with ".   ".
        recursive(0, true, "", root, callback);
        return treeSB.toString();
    }

    private void recursive(int deep, boolean isLast, String prefix, Node node, Callback callback) {
        callback.callback(deep, isLast, prefix, node);
        if (!node.isLeaf()) {
            int size = node.children.size();
            for (int i = 0; i < size; i++) {
                final boolean isLastFlag = i == size - 1;
                // Below a last sibling the prefix grows by ".   ", elsewhere by "|   ", so a
                // vertical bar continues only while later siblings of an ancestor remain.
                String currentPrefix = isLast ? prefix + STEP_EMPTY_BOARD : prefix + STEP_HAS_BOARD;
                recursive(deep + 1, isLastFlag, currentPrefix, node.children.get(i), callback);
            }
        }
    }

    private static class Node {

        final Node parent;

        Object data;

        final List<Node> children = new ArrayList<>();

        private long beginTimestamp;

        private long endTimestamp;

        private Node(Object data) {
            this.parent = null;
            this.data = data;
        }

        /**
         * Attaching to the parent here keeps children in start order, which is the order
         * prettyPrint prints them in.
         */
        private Node(Node parent, Object data) {
            this.parent = parent;
            this.data = data;
            parent.children.add(this);
        }

        boolean isRoot() {
            return null == parent;
        }

        long getTaskTime() {
            return endTimestamp - beginTimestamp;
        }

        boolean isLeaf() {
            return children.isEmpty();
        }

        Node markBegin() {
            this.beginTimestamp = System.currentTimeMillis();
            return this;
        }

        Node markEnd() {
            this.endTimestamp = System.currentTimeMillis();
            return this;
        }
    }


    /**
     * Immutable name and duration of the most recently stopped non-root task.
     */
    public static final class TaskInfo {

        private final String taskName;
        private final long timeMillis;

        TaskInfo(String taskName, long timeMillis) {
            this.taskName = taskName;
            this.timeMillis = timeMillis;
        }

        public String getTaskName() {
            return this.taskName;
        }

        public long getTimeMillis() {
            return this.timeMillis;
        }

    }

    private interface Callback {

        void callback(int deep, boolean isLast, String prefix, Node node);

    }

}
