package com.gartalin.lib;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A WeakReference that also remembers the key it is stored under, so the
 * entry can be removed once the referent has been collected.
 */
class KeyedWeakReference extends WeakReference {
    /**
     * Held strongly so the weakMap entry can still be found after the referent is cleared.
     */
    Object key;

    public KeyedWeakReference(Object key, Object referent, ReferenceQueue q) {
        super(referent, q);
        this.key = key;
    }
}
