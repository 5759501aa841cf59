/*
 * Holds one shared list of compat lifecycle callbacks and passes each lifecycle event on to all of
 * them, in the order they were added. The list is guarded by locking on itself. Each event handler
 * copies the list to an array under the lock, then calls the callbacks outside it. A callback can
 * therefore add or remove callbacks during dispatch without a ConcurrentModificationException, and
 * other threads are not blocked while callbacks run.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import org.jraf.android.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;

public class CallbackDispatcher implements ActivityLifecycleCallbacksCompat {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final CallbackDispatcher INSTANCE = new CallbackDispatcher();

    private ArrayList<ActivityLifecycleCallbacksCompat> callbacks;

    private CallbackDispatcher() {
        callbacks = new ArrayList<ActivityLifecycleCallbacksCompat>();
    }

    private Object[] snapshotCallbacks() {
        synchronized (callbacks) {
            // Returns null for an empty list so handlers can skip the loop. Otherwise it returns a
            // copy, so changes made after this call do not affect the current dispatch.
            return (callbacks.size() > 0) ? callbacks.toArray() : null;
        }
    }

    public static CallbackDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private and reached through ActivityCallbackRegistrar. Duplicates are allowed, so a
     * callback added twice receives every event twice.
     */
    void addCallback(ActivityLifecycleCallbacksCompat callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    void removeCallback(ActivityLifecycleCallbacksCompat callback) {
        synchronized (callbacks) {
            // Removes only the first entry that matches by equals; removing a callback that is not
            // present does nothing.
            callbacks.remove(callback);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Object[] collected = snapshotCallbacks();

        if (collected != null) {
            // Every handler here follows the same snapshot-then-call pattern, so a callback
            // removed during dispatch still receives this event.
            for (Object callback : collected) {
                ((ActivityLifecycleCallbacksCompat)callback).onActivityCreated(activity,
                        savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Object[] collected = snapshotCallbacks();

        if (collected != null) {
            for (Object callback : collected) {
                ((ActivityLifecycleCallbacksCompat)callback).onActivityDestroyed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Object[] collected = snapshotCallbacks();

        if (collected != null) {
            for (Object callback : collected) {
                ((ActivityLifecycleCallbacksCompat)callback).onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Object[] collected = snapshotCallbacks();

        if (collected != null) {
            for (Object callback : collected) {
                ((ActivityLifecycleCallbacksCompat)callback).onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Object[] collected = snapshotCallbacks();

        if (collected != null) {
            for (Object callback : collected) {
                ((ActivityLifecycleCallbacksCompat)callback).onActivitySaveInstanceState(activity,
                        outState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Object[] collected = snapshotCallbacks();

        if (collected != null) {
            for (Object callback : collected) {
                ((ActivityLifecycleCallbacksCompat)callback).onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Object[] collected = snapshotCallbacks();

        if (collected != null) {
            for (Object callback : collected) {
                ((ActivityLifecycleCallbacksCompat)callback).onActivityStopped(activity);
            }
        }
    }
}
