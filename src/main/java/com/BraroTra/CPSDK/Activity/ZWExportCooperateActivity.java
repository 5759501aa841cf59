/*
 * Shows one ZWSelectCCLocationFragment in a full-window container and hands it a copy of the
 * launching intent's extras as its arguments. DeviceUtils screen matching is started on create,
 * released on pause and restored on resume, and the window stays open when touched outside.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.BraroTra.CPSDK.AppResources;
import com.BraroTra.CPSDK.Fragment.ZWSelectCCLocationFragment;
import com.BraroTra.CPSDK.Utilities.DeviceUtils;

public class ZWExportCooperateActivity extends ZWScreenMatchingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        setContentView(AppResources.LayoutIds.fragmentwindow);

        DeviceUtils.initScreenMatching(this);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            ZWSelectCCLocationFragment fragment = new ZWSelectCCLocationFragment();
            Bundle bundle = new Bundle();
            bundle.putAll(getIntent().getExtras());
            fragment.setArguments(bundle);
            fragmentTransaction.add(AppResources.ViewIds.FragmentContainer, fragment);
            fragmentTransaction.commit();
        }

        // Keeps the activity from closing when the user taps outside its window, which matters
        // when it is themed as a dialog.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceUtils.releaseScreenMatching(this);
    }

    @Override
    public void onResume() {
        // Screen matching is restored before super.onResume, undoing the release done in onPause.
        DeviceUtils.restoreScreenMatching(this);
        super.onResume();
    }
}
