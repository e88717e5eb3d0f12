/*
 * Checks that put returns the previous value (0 when there was none), and that -23 and 23 stay
 * distinct keys with a size of 2.
 */
package com.gartalin.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntHashTableTest {
    /** Negative keys are stored and found like positive ones. */
    @Test
    public void negativeKeys() {
        IntHashTable table = new IntHashTable(10);
        assertEquals(0, table.put(-23, 5));
        assertEquals(5, table.put(-23, 6));
        table.put(23, 7);
        assertEquals(6, table.get(-23));
        assertEquals(7, table.get(23));
        assertEquals(2, table.size());
    }
}
