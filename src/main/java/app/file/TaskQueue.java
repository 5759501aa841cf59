/*
 * Runs Runnables on new threads: execute queues a command and starts it only if the queue was
 * empty, and runLatest, called when a task finishes, starts the newest queued command.
 */
package app.file;

import java.util.ArrayList;

public class TaskQueue {
    private ArrayList<Runnable> tasks;
    private Object lock = new Object();

    public void execute(Runnable command) {
        synchronized (lock) {
            synchronized (tasks) {
                tasks.add(command);
                if (tasks.size() == 1) {
                    Thread thread = new Thread(command);
                    thread.start();
                }
            }
        }
    }

    /**
     * Example: with A running and B, C queued, C starts and only C stays listed, so B never runs.
     */
    public void runLatest() {
        synchronized (lock) {
            synchronized (tasks) {
                if (tasks != null) {
                    if (tasks.size() > 1) {
                        Runnable run = tasks.get(tasks.size() - 1);
                        Thread thread = new Thread(run);
                        thread.start();
                        tasks.clear();
                        tasks.add(run);
                    } else {
                        tasks.clear();
                    }
                }
            }
        }
    }

    public TaskQueue() {
        tasks = new ArrayList<Runnable>();
    }
}
