package com.gartalin.lib;

/**
 * A unit of work that TaskQueueThread runs on its worker thread.
 */
public interface Task {
    /**
     * Runs the work on the worker thread.
     */
    void execute();

    /**
     * Asks the task to stop; a running task checks this at its own pace.
     */
    void cancel();
}
