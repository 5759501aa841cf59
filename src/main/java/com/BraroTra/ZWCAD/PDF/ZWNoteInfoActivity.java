/*
 * Hosts either the comment screen or the note info screen, chosen by the FragmentType extra, and
 * owns the progress overlay those screens use. The static progressHelper queue is bound to this
 * activity only between onResume and onPause, so fragments post progress tasks to it instead of
 * holding the activity. The overlay's visibility is saved and restored when the activity is
 * recreated, and onReset and onRefresh show and hide it.
 */
package com.BraroTra.ZWCAD.PDF;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.BraroTra.ZWCAD.Activity.ActivityHelper;
import com.BraroTra.ZWCAD.Activity.ZWScreenMatchingActivity;
import app.error.ActivityTaskQueue;
import com.BraroTra.ZWCAD.Utilities.ScreenUtils;
import com.BraroTra.ZWCAD.R;

public class ZWNoteInfoActivity extends ZWScreenMatchingActivity implements ActivityHelper.ActivityHost {

    /**
     * Static, so it is shared by every instance; ZWIssueCommentFragment posts its progress tasks
     * here.
     */
    public static ActivityTaskQueue progressHelper = new ActivityTaskQueue();

    private RelativeLayout progressView;

    private final String visibilityKey = "PdVisibility";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate so the design size is already in place when the base class's
        // creation runs.
        this.setDesignSize(375, 540);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragmentwindow);

        progressView = (RelativeLayout)findViewById(R.id.progressView);

        this.getActionBar().hide();

        ScreenUtils.onActivityCreate(this);
        
        Bundle bundle = getIntent().getExtras();
        // The fragment receives a copy of the intent extras, so FragmentType and the other keys
        // the fragments read come from the intent.
        Bundle savedBundle = new Bundle(bundle);

        if(bundle.getInt("FragmentType") == 0){
            // The tag lookup keeps a second fragment from being added when the activity is
            // recreated and the fragment manager has restored the first; a FragmentType other than
            // 0 or 1 adds nothing.
            if (this.getFragmentManager().findFragmentByTag("IssueCommentFragment") == null) {
                FragmentTransaction ft = this.getFragmentManager().beginTransaction();
                ZWIssueCommentFragment fragment = new ZWIssueCommentFragment();
                fragment.setArguments(savedBundle);
                ft.add(R.id.FragmentContainer, fragment, "IssueCommentFragment");
                ft.commit();
            }
        }else if (bundle.getInt("FragmentType") == 1) {
            if (this.getFragmentManager().findFragmentByTag("NoteInfoFragment") == null) {
                FragmentTransaction ft = this.getFragmentManager().beginTransaction();
                ZWNoteInfoFragment fragment = new ZWNoteInfoFragment();
                fragment.setArguments(savedBundle);
                ft.add(R.id.FragmentContainer, fragment, "NoteInfoFragment");
                ft.commit();
            }
        }

        if (savedInstanceState != null) {
            // Restores the overlay's visibility saved in onSaveInstanceState.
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
        // Cleared before the base pause and set after the base resume, so the queue holds this
        // activity only while it is resumed.
        progressHelper.setActivity(null);
        super.onPause();
        ScreenUtils.onActivityPause(this);
    }

    @Override
    public void onResume() {
        ScreenUtils.onActivityResume(this);
        super.onResume();
        progressHelper.setActivity(this);
    }

    @Override
    public void onReset() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMessage(String message) {

    }
}
