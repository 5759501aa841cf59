/*
 * Adapts an ActivityLifecycleCallbacksCompat to the platform's
 * Application.ActivityLifecycleCallbacks by passing every event and its arguments straight to the
 * wrapped delegate.
 */
package app.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.jraf.android.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;

@TargetApi(14)
class ActivityCallbackForwarder implements Application.ActivityLifecycleCallbacks {

    /**
     * The only state; equality and hashing depend on it alone.
     */
    private ActivityLifecycleCallbacksCompat delegate;

    public ActivityCallbackForwarder(ActivityLifecycleCallbacksCompat delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ActivityCallbackForwarder)) {
            return false;
        }

        // The delegate's identity, not the wrapper's, decides equality. So a new wrapper around
        // the same callback equals the one registered earlier, which is what lets unregisterLegacy
        // remove it.
        return ((ActivityCallbackForwarder)o).delegate == this.delegate;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal wrappers share one delegate and therefore one
        // hash.
        return delegate.hashCode();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        delegate.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        delegate.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        delegate.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        delegate.onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        delegate.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        delegate.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        delegate.onActivityStopped(activity);
    }
}
