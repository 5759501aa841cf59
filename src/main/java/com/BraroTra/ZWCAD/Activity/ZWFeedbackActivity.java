/*
 * Hosts the feedback fragment under the tag "FeedbackFragment" and applies window insets as
 * margins of its container. The static feedbackHandler, exposed through getTaskQueue, holds this
 * activity only from onResume until onPause, so work that finishes later reaches whichever
 * instance is resumed.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Fragment.ZWFeedbackFragment;

import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;

public class ZWFeedbackActivity extends ZWBaseActivity implements TaskQueueProvider {
    public static ActivityTaskQueue feedbackHandler = new ActivityTaskQueue();

    /**
     * Returns null until the fragment has been added.
     */
    private ZWFeedbackFragment findFeedbackFragment() {
        ZWFeedbackFragment feedbackFragment = (ZWFeedbackFragment) getFragmentManager().findFragmentByTag("FeedbackFragment");

        return feedbackFragment;
    }

    @Override
    public ActivityTaskQueue getTaskQueue() {
        return feedbackHandler;
    }

    /**
     * Applies the given insets as margins of the fragment container.
     */
    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        RelativeLayout insetLayout = (RelativeLayout) findViewById(R.id.drawing_usual_content_layout);
        RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) insetLayout.getLayoutParams();
        marginLayoutParams.topMargin = top;
        marginLayoutParams.leftMargin = left;
        marginLayoutParams.rightMargin = right;
        marginLayoutParams.bottomMargin = bottom;
        insetLayout.setLayoutParams(marginLayoutParams);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_present_view);
        findViewById(R.id.feedback_page_layout).setBackgroundColor(getResources().getColor(R.color.dlg_background_drawing));
        setupWindow();
        ElreVan_Api_Utility.onAppStart(this);

        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only on the first creation, avoiding a duplicate.
        ZWFeedbackFragment feedbackFragment = findFeedbackFragment();
        if (feedbackFragment == null) {
            feedbackFragment = new ZWFeedbackFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.drawing_usual_content_layout, feedbackFragment, "FeedbackFragment");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cleared before pausing so the queue never holds a paused screen.
        feedbackHandler.setActivity(null);

        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);

        super.onResume();
        // Bound after resuming so queued work reaches this instance.
        feedbackHandler.setActivity(this);
    }
}
