/*
 * Holds Runnables posted while no Activity is attached or while paused, and otherwise hands them
 * straight to the Activity's UI thread. Queued tasks are released one at a time. Attaching an
 * Activity or unpausing runs only the first pending task, on the thread that does the attach or on
 * the delayed Handler callback.
 */
package app.file;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class UiTaskQueue {
    private Object lock = new Object();
    private Activity activity;
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();
    private boolean isPaused;

    /**
     * Removes and runs the head task under the list's lock and swallows any exception it throws; a
     * ConcurrentModificationException triggers one retry after 100 ms outside that lock.
     */
    private void drainPendingTask() {
        try {
            synchronized (this.pendingTasks) {
                if (this.pendingTasks.size() > 0) {
                    Runnable task = this.pendingTasks.get(0);
                    this.pendingTasks.remove(0);
                    try {
                        task.run();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (UiTaskQueue.this.pendingTasks.size() > 0) {
                        Runnable task = UiTaskQueue.this.pendingTasks.get(0);
                        UiTaskQueue.this.pendingTasks.remove(0);
                        try {
                            task.run();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, 100L);
        }
    }

    public void post(Runnable r) {
        synchronized (r) {
            synchronized (this.lock) {
                if (this.activity == null) {
                    synchronized (this.pendingTasks) {
                        this.pendingTasks.add(r);
                    }
                } else if (this.isPaused) {
                    synchronized (this.pendingTasks) {
                        this.pendingTasks.add(r);
                    }
                } else {
                    this.activity.runOnUiThread(r);
                }
            }
        }
    }

    public void setActivity(Activity value) {
        synchronized (this.lock) {
            this.activity = value;
            if (this.activity != null) {
                if (this.pendingTasks.size() > 0 && !this.isPaused) {
                    drainPendingTask();
                }
            }
        }
    }

    public void setPaused(boolean value) {
        this.isPaused = value;
        if (!value) {
            // new Handler() binds to the calling thread's Looper, so setPaused(false) needs a
            // thread that has one; the drain waits 200 ms and still needs an attached Activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (UiTaskQueue.this.lock) {
                        if (UiTaskQueue.this.pendingTasks.size() > 0 && UiTaskQueue.this.activity != null) {
                            UiTaskQueue.this.drainPendingTask();
                        }
                    }
                }
            }, 200L);
        }
    }
}
