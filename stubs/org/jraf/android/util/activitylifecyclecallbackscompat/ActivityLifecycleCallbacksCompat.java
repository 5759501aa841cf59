/*
 * Stand-in for the jraf activitylifecyclecallbacks-compat library (not served by a registry): the
 * callback interface that ZWBaseApplication, app.lifecycle and the passcode lock implement. Its
 * registrar and dispatcher are the project's app.lifecycle classes.
 */
package org.jraf.android.util.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycleCallbacksCompat {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);
}
