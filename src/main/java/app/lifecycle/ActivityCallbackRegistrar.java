/*
 * Registers and unregisters compat activity lifecycle callbacks, choosing the route once from the
 * SDK level. When LEGACY_API is true, the callback is added to or removed from the
 * CallbackDispatcher list. Otherwise it is wrapped in an ActivityCallbackForwarder and passed to
 * the Application.
 */
package app.lifecycle;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

import org.jraf.android.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;

public class ActivityCallbackRegistrar {

    /**
     * Computed once when the class loads: true only below API 14.
     */
    public static final boolean LEGACY_API = Build.VERSION.SDK_INT < Build.VERSION_CODES
            .ICE_CREAM_SANDWICH;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void registerLegacy(
            Application application,
            ActivityLifecycleCallbacksCompat callback) {

        application.registerActivityLifecycleCallbacks(new ActivityCallbackForwarder(callback));
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void unregisterLegacy(
            Application application,
            ActivityLifecycleCallbacksCompat callback) {

        // A fresh wrapper is enough here because wrappers compare equal by their delegate.
        application.unregisterActivityLifecycleCallbacks(new ActivityCallbackForwarder(callback));
    }

    private static void registerCompat(ActivityLifecycleCallbacksCompat callback) {
        CallbackDispatcher.getInstance().addCallback(callback);
    }

    private static void unregisterCompat(ActivityLifecycleCallbacksCompat callback) {
        CallbackDispatcher.getInstance().removeCallback(callback);
    }

    public static void registerCallback(
            Application application,
            ActivityLifecycleCallbacksCompat callback) {

        // Registration and removal test the same constant, so a callback is always removed through
        // the route that added it.
        if (LEGACY_API) {
            registerCompat(callback);
        }
        else {
            registerLegacy(application, callback);
        }
    }

    public static void unregisterCallback(
            Application application,
            ActivityLifecycleCallbacksCompat callback) {

        if (LEGACY_API) {
            unregisterCompat(callback);
        }
        else {
            unregisterLegacy(application, callback);
        }
    }
}
