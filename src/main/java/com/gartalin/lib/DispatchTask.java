package com.gartalin.lib;

/**
 * Iterates over the items in the {@link DeferredList} and calls the
 * {@link Callback} on each of the items and makes sure (on success and failure)
 * that the iteration flag is reset.
 */
class DispatchTask implements Runnable {
    final DeferredList list;
    final Callback callback;

    /**
     * Creates a new {@link DispatchTask} for the given list and callback
     * instance.
     */
    DispatchTask(DeferredList list, Callback callback) {
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The list's own lock, which add, remove and clear take too.
        synchronized (list) {
            try {
                // While this is set, DeferredList routes add, remove and clear to pending state,
                // so the loop below never sees the list change underneath it.
                list.iterating = true;
                for (Object item : list.items) {
                    callback.accept(item);
                }
                // Skipped if a callback throws; pending changes then wait for the next dispatch
                // that completes.
                list.applyPending();
            } finally {
                // Always reset, so one failing callback does not leave the list deferring forever.
                list.iterating = false;
            }
        }
    }
}
