package com.gartalin.lib;

/**
 * Simple listener interface for listening events from {@link LruCache}.
 */
public interface Listener {
    /**
     * Called while put, get or remove drain a collected weakly held entry, with its key.
     */
    void onEvicted(Object key);
}
