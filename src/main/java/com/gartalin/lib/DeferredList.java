package com.gartalin.lib;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A simple iterable list that defers adds and removes until iteration
 * has completed. It allows an item to be removed while it's being iterated over
 * as well as adding new items. To iterate with deferral, call
 * {@link #dispatchOn(Handler, Callback)}.
 */
public class DeferredList implements Iterable {
    LinkedList items = new LinkedList();
    boolean iterating;
    private boolean clearRequested;
    private LinkedList pendingRemovals = new LinkedList();
    private LinkedList pendingAdds = new LinkedList();

    /**
     * Adds a new item that will be appended immediately if not currently being
     * iterated over, otherwise the add is deferred until {@link #applyPending}
     * is called.
     */
    public void add(Object item) {
        synchronized (this) {
            if (iterating) {
                // Duplicates are ignored both in the list and among deferred adds.
                if (!pendingAdds.contains(item)) {
                    pendingAdds.add(item);
                }
            } else if (!items.contains(item)) {
                items.add(item);
            }
        }
    }

    /**
     * Removes an item immediately if not currently being iterated over,
     * otherwise the remove is deferred until {@link #applyPending} is called.
     */
    public void remove(Object item) {
        synchronized (this) {
            if (iterating) {
                // A remove of an item that is not in the list, or of an item that was only added
                // in the same pass, is a no-op here. Applying removals before adds keeps that item
                // in the list.
                pendingRemovals.add(item);
            } else {
                items.remove(item);
            }
        }
    }

    /**
     * Empties the list of items. If the list is currently being iterated over
     * then items will be cleared when {@link #applyPending} is called.
     */
    public void clear() {
        synchronized (this) {
            if (iterating) {
                // A clear during iteration also discards adds and removes queued in the same pass.
                clearRequested = true;
            } else {
                items.clear();
            }
        }
    }

    @Override
    public Iterator iterator() {
        // Iterates the live list with no deferral; changing the list during this iteration is not
        // protected.
        return items.iterator();
    }

    /**
     * Dispatches items of this list for iteration to begin on the given
     * {@link Handler} instance. The callback will be called on all items and
     * once dispatch has completed, pending adds and removes are applied to the
     * list.
     */
    public void dispatchOn(Handler handler, Callback callback) {
        // Items are visited on the handler's thread; until then, add and remove still change the
        // list directly.
        handler.post(new DispatchTask(this, callback));
    }

    /**
     * Applies pending removes and adds. This is called from the
     * {@link DispatchTask} once all items have been iterated over.
     *
     * @see #dispatchOn
     * @see DispatchTask
     */
    final void applyPending() {
        // Runs only from DispatchTask while iterating is still true.
        if (!clearRequested) {
            // Apply pending removes and adds
            for (Object item : pendingRemovals) {
                items.remove(item);
            }

            for (Object item : pendingAdds) {
                if (!items.contains(item)) {
                    items.add(item);
                }
            }
        } else {
            // Clear the list entirely if requested
            items.clear();
        }

        // Clear all local state
        clearRequested = false;
        pendingRemovals.clear();
        pendingAdds.clear();
    }
}
