/*
 * Shows the draft settings fragment and applies two preference changes when the screen closes. At
 * creation it records the annotation-image and auto-hide preferences. finish() rereads both, and
 * for each one that differs it queues work on the viewer activity's holder: showing or hiding
 * annotation images, or resetting the mark toolbar. While resumed, the activity is registered in
 * the static draftSettings reference and returned by getSettings.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.BraroTra.ZWCAD.Fragment.ZWDraftSettingFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ActivityReference;
import com.BraroTra.ZWCAD.Utilities.ActivityTrackerHolder;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public class ZWDraftSettingActivity extends ZWScreenMatchingActivity implements ActivityTrackerHolder {

    /**
     * Set in onResume and cleared in onPause, so it points here only while the screen is resumed.
     */
    public static ActivityReference draftSettings = new ActivityReference();

    @Override
    public ActivityReference getSettings() {
        return draftSettings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The size must be set before super.onCreate, which applies it.
        setPreferredSize(540, 540);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draftsettinglayout);
        DeviceUtils.onActivityCreated(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.DraftSettings);
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FragmentTransaction ft;
        // The tag check keeps recreation from adding a second fragment next to the one the
        // fragment manager restores.
        if (getFragmentManager().findFragmentByTag("DraftSettingFragment") == null) {
            ft = getFragmentManager().beginTransaction();
            ZWDraftSettingFragment fragment = new ZWDraftSettingFragment();
            ft.add(R.id.FragmentContainer, fragment, "DraftSettingFragment");
            ft.commit();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Snapshot of both preferences, each defaulting to true, which finish compares against.
        // After recreation the original snapshot is restored from the saved state.
        if (savedInstanceState != null) {
            annotationImageEnabled = savedInstanceState.getBoolean("annotationImageEnabled", true);
            autoHideEnabled = savedInstanceState.getBoolean("autoHideEnabled", true);
        } else {
            annotationImageEnabled = preferences.getBoolean(getResources().getString(R.string.ZWAnnotationImageKey), true);
            autoHideEnabled = preferences.getBoolean(getResources().getString(R.string.ZWAutoHideKey), true);
        }

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // Home closes through finish() so the preference comparison still runs; the item is
            // also passed on to super.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onBackPressed() {
        // Routes Back through finish() for the same reason.
        finish();
    }

    @Override
    public void finish() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults match the snapshot's defaults, so an unset preference is never seen as a
        // change.
        final boolean annotationImage = preferences.getBoolean(getResources().getString(R.string.ZWAnnotationImageKey), true);
        final boolean autoHide = preferences.getBoolean(getResources().getString(R.string.ZWAutoHideKey), true);
        if(annotationImageEnabled != annotationImage) {
            // Queues a task on the viewer's holder. The task applies the value read here, not
            // whatever the preference holds when it runs.
            ZWDwgViewerActivity.activityHolder.runWhenActive(new Runnable() {
                @Override
                public void run() {
                    ((ZWDwgViewerActivity)ZWDwgViewerActivity.activityHolder.getActivity()).setAnnotationImageVisible(annotationImage);
                }
            });
        }
        if(autoHideEnabled != autoHide) {
            ZWDwgViewerActivity.activityHolder.runWhenActive(new Runnable() {
                @Override
                public void run() {
                    ((ZWDwgViewerActivity)ZWDwgViewerActivity.activityHolder.getActivity()).resetMarkToolsbar();
                }
            });
        }

        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the launch-time snapshot, not the current values, so a change made before
        // recreation is still detected at finish.
        outState.putBoolean("annotationImageEnabled", annotationImageEnabled);
        outState.putBoolean("autoHideEnabled", autoHideEnabled);
    }

    @Override
    public void onPause() {
        // Unregisters before the base pause work runs.
        draftSettings.setActivity(null);
        super.onPause();
        DeviceUtils.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        DeviceUtils.onActivityResumed(this);
        super.onResume();
        draftSettings.setActivity(this);
    }

    /**
     * Launch-time snapshot of the two preferences that finish() compares against.
     */
    boolean annotationImageEnabled, autoHideEnabled;
}
