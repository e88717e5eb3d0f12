/*
 * Dispatches a DeferredList's items through a Handler on the main looper. It checks that adds and
 * removes made from the callback take effect only once every item has been handed out. It also
 * checks that adding an item already in the list leaves a single copy.
 */
package com.gartalin.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeferredListTest {
    /** Adds and removes made by a callback wait until every item has been dispatched. */
    @Test
    public void defersChangesMadeWhileDispatching() {
        final DeferredList list = new DeferredList();
        list.add("a");
        list.add("b");
        final List seen = new ArrayList();
        list.dispatchOn(new Handler(Looper.getMainLooper()), new Callback() {
            public void accept(Object item) {
                seen.add(item);
                list.remove(item);
                list.add("c");
            }
        });
        // idle() runs what dispatchOn posted to the main looper before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Both a and b reach the callback, although the call for a removed a and added c.
        // Afterwards each remove has taken its item, and the two adds of c leave one copy.
        assertEquals(Arrays.asList("a", "b"), seen);
        assertEquals(Arrays.asList("c"), list.items);
    }

    /** An item added again while dispatching stays in the list once. */
    @Test
    public void addOfAListedItemWhileDispatchingKeepsOneCopy() {
        final DeferredList list = new DeferredList();
        list.add("a");
        list.dispatchOn(new Handler(Looper.getMainLooper()), new Callback() {
            public void accept(Object item) {
                list.add("a");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("a"), list.items);
    }
}
