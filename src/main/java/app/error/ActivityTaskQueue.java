/*
 * Holds Runnables until an Activity is attached and then delivers them. post hands a task to the
 * attached activity's runOnUiThread, or appends it to the pending list while none is attached.
 * setActivity with a non-null activity then runs that backlog oldest first on the calling thread.
 * drainTasks either runs the backlog the same way or discards it. Where both locks are taken, lock
 * always comes before the pendingTasks monitor.
 */
package app.error;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class ActivityTaskQueue {
    private Object lock = new Object();
    private Activity activity;
    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

    /**
     * With includeAppLock false, tasks run on the caller's thread. A task that posts again while
     * no activity is attached is appended under the held locks and runs later in the same loop.
     * With true, the backlog is dropped without running.
     */
    public void drainTasks(boolean includeAppLock) {
        synchronized (lock) {
            synchronized (pendingTasks) {
                if (pendingTasks == null) {
                    return;
                }
                if (!includeAppLock) {
                    Runnable runnable = null;
                    while (pendingTasks.size() > 0) {
                        runnable = pendingTasks.get(0);
                        // Each task is removed before it runs, so one that throws anything but
                        // NullPointerException is not retried, and the tasks after it stay queued.
                        pendingTasks.remove(0);
                        try {
                            runnable.run();
                        } catch (NullPointerException e) {
                        }
                    }

                } else {
                    pendingTasks.clear();
                }
            }
        }
    }

    public Activity getActivity() {
        synchronized (lock) {
            return activity;
        }
    }

    /**
     * The check runs under lock, so a post cannot slip into the list while setActivity is flushing
     * it. runOnUiThread runs the task at once when called on the UI thread and otherwise posts it
     * there.
     */
    public void post(Runnable task) {
        synchronized (task) {
            synchronized (lock) {
                if (activity == null) {
                    synchronized (pendingTasks) {
                        pendingTasks.add(task);
                    }
                } else {
                    activity.runOnUiThread(task);
                }
            }
        }
    }

    /**
     * Passing null only detaches the activity, so later posts queue up. A non-null activity
     * flushes the backlog synchronously on the calling thread while lock is held, not through
     * runOnUiThread.
     */
    public void setActivity(Activity activity) {
        synchronized (lock) {
            this.activity = activity;
            if (activity == null) {
                return;
            }
            if (pendingTasks.size() > 0) {
                try {
                    synchronized (pendingTasks) {
                        Runnable runnable = null;
                        while (pendingTasks.size() > 0) {
                            runnable = pendingTasks.get(0);
                            pendingTasks.remove(0);
                            try {
                                runnable.run();
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    // Retries the drain 100 ms later on a Handler for the calling thread's Looper,
                    // which that thread must have. The retry takes neither lock.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Runnable runnable;
                            while (pendingTasks.size() > 0) {
                                runnable = pendingTasks.get(0);
                                pendingTasks.remove(0);
                                try {
                                    runnable.run();
                                } catch (NullPointerException e) {
                                }
                            }
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * The attached activity as a context, or null while none is attached.
     */
    public Context getContext() {
        return getActivity();
    }

    public Activity getCurrentActivity() {
        return getActivity();
    }

    /**
     * enqueue, runOnMainThread and runWithActivity are plain aliases of post, so each one still
     * queues while no activity is attached.
     */
    public void enqueue(Runnable task) {
        post(task);
    }

    public void runOnMainThread(Runnable task) {
        post(task);
    }

    public void runWithActivity(Runnable task) {
        post(task);
    }
}
