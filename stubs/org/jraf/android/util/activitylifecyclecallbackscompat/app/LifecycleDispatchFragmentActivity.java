/*
 * Stand-in for the jraf activitylifecyclecallbacks-compat library (not served by a registry): an
 * activity base (FragmentActivity) that passes its lifecycle to the compat callbacks. Where the platform
 * registers lifecycle callbacks itself (API 14 and up), app.lifecycle.ActivityCallbackRegistrar
 * registers them there and this class only calls through; below that it hands each event to
 * app.lifecycle.CallbackDispatcher.
 */
package org.jraf.android.util.activitylifecyclecallbackscompat.app;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

import app.lifecycle.ActivityCallbackRegistrar;
import app.lifecycle.CallbackDispatcher;

public class LifecycleDispatchFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityCallbackRegistrar.LEGACY_API) {
            CallbackDispatcher.getInstance().onActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ActivityCallbackRegistrar.LEGACY_API) {
            CallbackDispatcher.getInstance().onActivityStarted(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ActivityCallbackRegistrar.LEGACY_API) {
            CallbackDispatcher.getInstance().onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ActivityCallbackRegistrar.LEGACY_API) {
            CallbackDispatcher.getInstance().onActivityPaused(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ActivityCallbackRegistrar.LEGACY_API) {
            CallbackDispatcher.getInstance().onActivityStopped(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (ActivityCallbackRegistrar.LEGACY_API) {
            CallbackDispatcher.getInstance().onActivitySaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ActivityCallbackRegistrar.LEGACY_API) {
            CallbackDispatcher.getInstance().onActivityDestroyed(this);
        }
    }
}
