package com.gartalin.lib;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An LRU cache that also keeps weak references to its entries, so that values
 * evicted from the strong map can still be returned while they are reachable.
 * Supports a listener that is notified when a weakly held entry is collected.
 */
public final class LruCache {
    /**
     * Entries are held only weakly here, so a value stays reachable through get only while
     * something outside the cache still refers to it.
     */
    private final HashMap weakMap = new HashMap();
    private final HashMap strongMap;
    private ReferenceQueue referenceQueue = new ReferenceQueue();
    private Listener listener;

    public LruCache(final int capacity) {
        // Access order is on, so get moves an entry to the newest end and the least recently used
        // entry is dropped first.
        strongMap = new LinkedHashMap(capacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                // Keeps at most capacity strong entries; the entry dropped here stays in weakMap.
                return size() > capacity;
            }
        };
    }

    /**
     * Runs at the start of each synchronized public method, so collected entries are drained only
     * when the cache is next used.
     */
    private void expungeStale() {
        KeyedWeakReference keyed = (KeyedWeakReference) referenceQueue.poll();
        while (keyed != null) {
            // The referent is already cleared, so the listener gets the key. A reference to a value
            // since replaced under its key leaves the newer entry alone.
            if (weakMap.get(keyed.key) == keyed) {
                if (listener != null) {
                    listener.onEvicted(keyed.key);
                }

                weakMap.remove(keyed.key);
            }
            keyed = (KeyedWeakReference) referenceQueue.poll();
        }
    }

    /**
     * Sets the custom Listener for the cache.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Places a new value into the cache.
     */
    public synchronized Object put(Object key, Object value) {
        expungeStale();
        strongMap.put(key, value);

        KeyedWeakReference keyed = new KeyedWeakReference(key, value, referenceQueue);
        keyed = (KeyedWeakReference) weakMap.put(key, keyed);

        // This is the previous value only if it has not been collected yet; otherwise it is null.
        return keyed == null ? null : keyed.get();
    }

    /**
     * Returns the value from the cache for the given key.
     */
    public synchronized Object get(Object key) {
        expungeStale();

        // A stored null value is treated as a miss and falls through to the weak lookup.
        Object value = strongMap.get(key);
        if (value == null) {
            KeyedWeakReference keyed = (KeyedWeakReference) weakMap.get(key);
            value = keyed == null ? null : keyed.get();
        }

        return value;
    }

    /**
     * Clears the cache.
     */
    public synchronized void clear() {
        strongMap.clear();
        weakMap.clear();
        // A new queue means references enqueued later for the dropped entries are never polled or
        // reported to the listener.
        referenceQueue = new ReferenceQueue();
    }

    /**
     * Removes the entry with the given key from the cache.
     */
    public synchronized void remove(Object key) {
        expungeStale();
        strongMap.remove(key);
        weakMap.remove(key);
    }
}
