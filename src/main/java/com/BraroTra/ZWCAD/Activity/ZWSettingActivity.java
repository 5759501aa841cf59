/*
 * Hosts ZWSettingFragment inside the app_root layout under the tag "SettingFragment". The fragment
 * is added only when the fragment manager holds none with that tag. The static lifecycleHolder
 * queue points at this activity between onResume and onPause. A result for request 1303 with
 * RESULT_OK forwards its FeatureName extra to ZWCPUserManager, which shows premium details.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Fragment.ZWSettingFragment;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;

import app.error.TaskQueueProvider;
import app.error.ActivityTaskQueue;

public class ZWSettingActivity extends ZWBaseActivity implements TaskQueueProvider {
    public static ActivityTaskQueue lifecycleHolder = new ActivityTaskQueue();

    private boolean pendingFlag = false;
    private int pendingCount = 0;

    private ZWSettingFragment getSettingFragment() {
        // Returns null until the fragment has been added with this tag.
        return (ZWSettingFragment)getFragmentManager().findFragmentByTag("SettingFragment");
    }

    @Override
    public ActivityTaskQueue getTaskQueue() {
        return lifecycleHolder;
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {

        // System insets are applied as margins on the root container that holds the fragment.
        RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.root_container);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootContainer.getLayoutParams();
        lp.topMargin = top;
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.bottomMargin = bottom;
        rootContainer.setLayoutParams(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1303 that returns RESULT_OK is handled; other results are passed to
        // the superclass only.
        if (requestCode == 1303 && resultCode == RESULT_OK)
        {
            String itemName = data.getStringExtra("FeatureName");
            ZWCPUserManager.getInstance().showPremiumVersionDetailFromActivity(this, itemName, null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_root);

        View mainLayout = findViewById(R.id.main_layout);
		mainLayout.setBackgroundColor(getResources().getColor(R.color.window_background_color));

        setupWindow();
        ElreVan_Api_Utility.onAppStart(this);


        // Checking the tag first prevents a second fragment after recreation, because the fragment
        // manager restores the old one.
        if (getSettingFragment() == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.root_container, new ZWSettingFragment(), "SettingFragment");
            transaction.commit();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // Detaching the queue before the superclass pause, and attaching it after the superclass
        // resume, means it only references a resumed activity.
        lifecycleHolder.setActivity(null);
        super.onPause();

        ElreVan_Api_Utility.onPause(this);

    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
        lifecycleHolder.setActivity(this);
    }


}
