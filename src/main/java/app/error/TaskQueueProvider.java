/*
 * Contract for any type that hands out an ActivityTaskQueue.
 */
package app.error;

public interface TaskQueueProvider {
    public ActivityTaskQueue getTaskQueue();
}
