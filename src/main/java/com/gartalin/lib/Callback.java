package com.gartalin.lib;

/**
 * Simple callback interface that is used by {@link DeferredList} to dispatch
 * items, making sure that it's safe to add and remove items from the callback
 * itself.
 */
public interface Callback {
    /**
     * Called once per item; adds and removes made here are deferred until dispatch ends.
     */
    void accept(Object item);
}
