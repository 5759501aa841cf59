/*
 * Turns the application's activity lifecycle callbacks into start events only. registerCallbacks
 * registers a new adapter through ActivityCallbackRegistrar on each call, and that adapter passes
 * onActivityStarted to the given callback and ignores every other event. No handle to the adapter
 * is kept, so a registration cannot be undone through this class.
 */
package app.refresh;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.jraf.android.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;

import app.lifecycle.ActivityCallbackRegistrar;

/**
 * Reports each activity start of the application to the callbacks registered here.
 */
public class LifecycleRegistrar {

    public interface ActivityCallback {
        void onActivityEvent(Activity act);
    }

    private final Application application;

    public LifecycleRegistrar(Application application) {
        this.application = application;
    }

    public void registerCallbacks(final ActivityCallback callback) {
        // Each call adds another adapter, so registering the same callback twice reports each
        // start to it twice.
        ActivityCallbackRegistrar.registerCallback(application, new ActivityLifecycleCallbacksCompat() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                callback.onActivityEvent(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
