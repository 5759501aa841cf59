/*
 * Hosts ZWUserInfoFragment in the app_root layout under the tag "UserInfoFragment", adding it only
 * when none exists. As an ActivityDispatch.Callbacks implementation, onReset shows the loading
 * layer and onRefresh hides it. onSaveInstanceState saves that visibility and onCreate restores
 * it. The static lifecycleHolder queue points at this activity between onResume and onPause.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Fragment.Me.ZWUserInfoFragment;

import app.error.TaskQueueProvider;
import app.error.ActivityTaskQueue;

public class ZWUserInfoActivity extends ZWBaseActivity implements TaskQueueProvider, ActivityDispatch.Callbacks {
    public static ActivityTaskQueue lifecycleHolder = new ActivityTaskQueue();
    private RelativeLayout loadingLayer;
    private final String visibilityKey = "PdVisibility";

    private ZWUserInfoFragment getUserInfoFragment() {

        // Returns null until the fragment has been added under this tag.
        return (ZWUserInfoFragment)getFragmentManager().findFragmentByTag("UserInfoFragment");
    }
    @Override
    public ActivityTaskQueue getTaskQueue() {
        return lifecycleHolder;
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onReset() {
        loadingLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        loadingLayer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {

        // System insets are applied as margins on the root container.
        RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.root_container);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootContainer.getLayoutParams();
        lp.topMargin = top;
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.bottomMargin = bottom;
        rootContainer.setLayoutParams(lp);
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
        loadingLayer = (RelativeLayout) findViewById(R.id.loading_layer);

        // Restores the loading layer from the saved state so an operation in progress stays
        // visible after recreation.
        if (savedInstanceState != null) {
            loadingLayer.setVisibility(savedInstanceState.getInt(visibilityKey));
        }

        ElreVan_Api_Utility.onAppStart(this);

        // A restored fragment is found by its tag, so recreation adds no duplicate.
        if (getUserInfoFragment() == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.root_container, new ZWUserInfoFragment(), "UserInfoFragment");
            transaction.commit();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // The queue is detached before the superclass pause and re-attached after the superclass
        // resume, so it only references a resumed activity.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The visibility is stored as the View constant, which onCreate passes straight back to
        // setVisibility.
        outState.putInt(visibilityKey, loadingLayer.getVisibility());
    }
}
