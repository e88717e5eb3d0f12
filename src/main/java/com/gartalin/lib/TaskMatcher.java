/*
 * Holds the single test, matches, that a caller applies to each queued or running Task.
 */
package com.gartalin.lib;

/**
 * Tells whether a queued or running task does the same work, so a duplicate is not queued.
 */
public interface TaskMatcher {
    boolean matches(Task task);
}
