package com.gartalin.lib;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LruCacheTest {
    /** An entry pushed out of the strong map is still returned while something refers to it. */
    @Test
    public void keepsEvictedValueWhileReferenced() {
        LruCache cache = new LruCache(1);
        Object kept = new Object();
        cache.put("kept", kept);
        cache.put("dropped", new Object());
        cache.put("newest", new Object());

        for (int i = 0; i < 20 && cache.get("dropped") != null; i++) {
            System.gc();
        }
        assertNull(cache.get("dropped"));
        assertSame(kept, cache.get("kept"));
    }
}
