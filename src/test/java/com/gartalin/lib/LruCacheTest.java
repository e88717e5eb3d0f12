/*
 * Fills an LruCache that holds one entry with three values, keeping a local reference only to the
 * first. It then runs GC until the listener reports an eviction, and checks which entries survived
 * and which key was reported.
 */
package com.gartalin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LruCacheTest {
    /**
     * An entry pushed out of the strong map is still returned while something refers to it; once
     * collected, the listener is told its key.
     */
    @Test
    public void keepsEvictedValueWhileReferenced() throws InterruptedException {
        LruCache cache = new LruCache(1);
        final List evicted = new ArrayList();
        cache.setListener(new Listener() {
            public void onEvicted(Object ref) {
                evicted.add(ref);
            }
        });
        Object kept = new Object();
        cache.put("kept", kept);
        cache.put("dropped", new Object());
        cache.put("newest", new Object());

        // System.gc is only a request, so it is retried up to 50 times, about 500 ms at most,
        // until an eviction is reported.
        for (int i = 0; i < 50 && evicted.isEmpty(); i++) {
            System.gc();
            Thread.sleep(10);
            cache.get("kept");
        }
        assertNull(cache.get("dropped"));
        assertSame(kept, cache.get("kept"));
        assertEquals(Arrays.asList("dropped"), evicted);
    }
}
