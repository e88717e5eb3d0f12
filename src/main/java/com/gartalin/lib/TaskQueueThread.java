/*
 * Runs Task objects one at a time on its own thread, taking them from a list it shares with
 * callers and guards with that list's lock. enqueue inserts at the front and wakes the thread if
 * it is waiting. run picks a task according to order, executes it outside the lock, then clears
 * current. exit and cancelAll cancel work, and containsMatch checks both the running task and the
 * queued ones.
 */
package com.gartalin.lib;

import java.util.ArrayList;
import java.util.List;

public final class TaskQueueThread extends Thread {
    private boolean exited = false;
    private List queue = new ArrayList(); // array of Task
    private Task current = null;
    private volatile boolean waiting = false;
    private int order = 0;
    private int limit = 20;

    public TaskQueueThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        while (!exited) {
            synchronized (queue) {
                while (!exited && queue.isEmpty()) {
                    waiting = true;
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                    waiting = false;
                }

                if (!exited) {
                    // With order 0 the end taken depends on parity: with 4 queued it takes index
                    // 0, the newest since enqueue inserts at 0, and with 3 it takes the last, the
                    // oldest.
                    if (order == 0) {
                        if ((queue.size() & 1) == 0) {
                            current = (Task) queue.remove(0);
                        } else {
                            current = (Task) queue.remove(queue.size() - 1);
                        }
                    } else if (order == 1) {
                        current = (Task) queue.remove(queue.size() - 1);
                    } else if (order == 2) {
                        current = (Task) queue.remove(0);
                    }
                }
            }

            if (current != null) {
                // This runs without the lock, so enqueue, exit and containsMatch can proceed
                // meanwhile, and exit can cancel this task through current.
                current.execute();

                synchronized (queue) {
                    current = null;
                }
            }
        }

        synchronized (queue) {
            queue.clear();
        }
    }

    public void exit() {
        synchronized (queue) {
            exited = true;
            if (current != null) {
                current.cancel();
            }
            queue.clear();
            // notify is sent only when run is blocked in wait, so that it leaves the loop and sees
            // exited.
            if (waiting) {
                queue.notify();
            }
        }
    }

    public void enqueue(Task task) {
        synchronized (queue) {
            queue.add(0, task);
            if (waiting) {
                queue.notify();
            }
        }
    }

    public void cancelAll() {
        synchronized (queue) {
            for (int i = queue.size() - 1; i >= 0; i--) {
                ((Task) queue.remove(i)).cancel();
            }
            if (waiting) {
                queue.notify();
            }
        }
    }

    public boolean containsMatch(TaskMatcher matcher) {
        synchronized (queue) {
            if (current != null && matcher.matches(current)) {
                return true;
            }

            for (int i = 0; i < queue.size(); i++) {
                if (matcher.matches((Task) queue.get(i))) {
                    return true;
                }
            }

            return false;
        }
    }
}
