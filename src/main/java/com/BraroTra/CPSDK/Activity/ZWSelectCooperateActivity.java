/*
 * Picks the selection fragment from the "RequestCode" extra: 1 shows a team picker and 2 a
 * cooperate picker, while any other value leaves the container empty. It acts as a progress
 * controller by toggling an overlay view, whose visibility is saved and restored when the activity
 * is recreated. Between onResume and onPause the instance is published through the static
 * activityHolder so other code can reach the live activity.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.BraroTra.CPSDK.AppResources;
import com.BraroTra.CPSDK.Fragment.ZWSelectCooperateFragment;
import com.BraroTra.CPSDK.Fragment.ZWSelectTeamFragment;
import com.BraroTra.CPSDK.Utilities.ActivityHolder;
import com.BraroTra.CPSDK.Utilities.DeviceUtils;

public class ZWSelectCooperateActivity extends ZWScreenMatchingActivity implements ProgressSupport.ProgressController {
    /**
     * Bundle key under which the progress overlay's visibility constant survives recreation.
     */
    private final String visibilityKey = "PdVisibility";

    /**
     * Shared by every instance; it holds this activity only while it is resumed and is cleared on
     * pause.
     */
    public static ActivityHolder activityHolder = new ActivityHolder();

    private RelativeLayout progressView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.fragmentwindow);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        DeviceUtils.initScreenMatching(this);
        progressView = (RelativeLayout)findViewById(AppResources.ViewIds.progressView);
        if (savedInstanceState == null) {
            Bundle b = getIntent().getExtras();
            // getInt returns 0 when the key is absent, which matches neither branch, so no
            // fragment is shown.
            int mRequestCode = b.getInt("RequestCode");
            if (mRequestCode == 1) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                ZWSelectTeamFragment fragment = new ZWSelectTeamFragment();
                Bundle bundle = new Bundle();
                bundle.putAll(getIntent().getExtras());
                fragment.setArguments(bundle);
                fragmentTransaction.add(AppResources.ViewIds.FragmentContainer, fragment);
                fragmentTransaction.commit();
            }
            else if (mRequestCode == 2) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                ZWSelectCooperateFragment fragment = new ZWSelectCooperateFragment();
                Bundle bundle = new Bundle();
                bundle.putAll(getIntent().getExtras());
                fragment.setArguments(bundle);
                fragmentTransaction.add(AppResources.ViewIds.FragmentContainer, fragment);
                fragmentTransaction.commit();
            }
        }
        else {
            // On recreation the fragment comes back by itself, so only the overlay state needs
            // restoring, using the value written in onSaveInstanceState.
            progressView.setVisibility(savedInstanceState.getInt(visibilityKey));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(visibilityKey, progressView.getVisibility());
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so the holder never hands out a paused activity.
        activityHolder.setActivity((Activity) null);
        super.onPause();
        DeviceUtils.releaseScreenMatching(this);
    }

    @Override
    public void onResume() {
        DeviceUtils.restoreScreenMatching(this);
        super.onResume();
        // Published only after super.onResume has finished, so the holder never exposes an
        // activity that is not yet resumed.
        activityHolder.setActivity(this);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Messages are ignored; only the overlay itself is shown or hidden.
     */
    @Override
    public void setProgressMessage(String message) {
    }

    @Override
    public void hideProgress() {
        // INVISIBLE rather than GONE keeps the overlay's layout space while hiding it.
        progressView.setVisibility(View.INVISIBLE);
    }
}
