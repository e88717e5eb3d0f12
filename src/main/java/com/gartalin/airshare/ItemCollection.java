/*
 * A mutable holder that pairs a selection flag and a position with an untyped list of items.
 */
package com.gartalin.airshare;

import java.util.ArrayList;

public final class ItemCollection {
    protected ItemCollection() {}
    boolean selected = false;
    int position;
    ArrayList items = new ArrayList();
}
