/*
 * Hosts one of two selection fragments, chosen by the "RequestCode" intent extra, and shows or
 * hides a progress overlay on request. On first creation, code 1 adds ZWSelectTeamFragment and
 * code 2 adds ZWSelectCooperateFragment, and that fragment gets a copy of all intent extras as its
 * arguments. Any other code adds nothing. The static activityHolder holds this activity between
 * onResume and onPause, and onReset and onRefresh show and hide the overlay.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.BraroTra.ZWCAD.Activity.ActivityHelper;
import com.BraroTra.ZWCAD.Activity.ZWScreenMatchingActivity;
import app.error.ActivityTaskQueue;
import com.BraroTra.ZWCAD.Utilities.ScreenUtils;
import com.BraroTra.ZWCAD.Fragment.ZWSelectCooperateFragment;
import com.BraroTra.ZWCAD.Fragment.ZWSelectTeamFragment;
import com.BraroTra.ZWCAD.R;

public class ZWSelectCooperateActivity extends ZWScreenMatchingActivity implements ActivityHelper.ActivityHost {

	/**
	 * Shared by every instance; it is set to the activity in onResume and cleared to null in
	 * onPause.
	 */
	public static ActivityTaskQueue activityHolder = new ActivityTaskQueue();

	private final String visibilityKey = "PdVisibility";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragmentwindow);

		if (this.getActionBar() != null) {
			this.getActionBar().hide();
		}
		ScreenUtils.onActivityCreate(this);
        this.progressView = (RelativeLayout)this.findViewById(R.id.progressView);
		if (savedInstanceState == null) {
			Bundle arg = getIntent().getExtras();
			// The intent must carry extras, since getInt is called on them directly.
			int requestCode = arg.getInt("RequestCode");
            if (requestCode == 1) {
                FragmentTransaction trasaction = this.getFragmentManager().beginTransaction();
                ZWSelectTeamFragment teamFragment = new ZWSelectTeamFragment();
		        Bundle data = new Bundle();
		        data.putAll(this.getIntent().getExtras());
		        teamFragment.setArguments(data);
                trasaction.add(R.id.FragmentContainer, teamFragment);
                trasaction.commit();
            }
            else if (requestCode == 2) {
                FragmentTransaction trasaction = this.getFragmentManager().beginTransaction();
                ZWSelectCooperateFragment coopFragment = new ZWSelectCooperateFragment();
		        Bundle data = new Bundle();
		        data.putAll(this.getIntent().getExtras());
		        coopFragment.setArguments(data);
                trasaction.add(R.id.FragmentContainer, coopFragment);
                trasaction.commit();
            }
		}
        else {
            // On recreation the fragment manager restores the fragment itself, so only the
            // overlay's saved visibility is reapplied here.
            this.progressView.setVisibility(savedInstanceState.getInt(this.visibilityKey));
        }
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(this.visibilityKey, this.progressView.getVisibility());
    }

    @Override
    public void  onPause() {
        // Cleared before the superclass pause runs, so the holder stops pointing at this activity
        // as soon as it starts pausing.
        activityHolder.setActivity(null);
        super.onPause();
        ScreenUtils.onActivityPause(this);
    }

    @Override
    public void onResume() {
        ScreenUtils.onActivityResume(this);
        super.onResume();
        activityHolder.setActivity(this);
    }

	private RelativeLayout progressView;

    @Override 
    public void onMessage(String status) {

	}

    @Override
    public void onReset() {
        this.progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // INVISIBLE hides the overlay but keeps its layout space, unlike GONE.
        this.progressView.setVisibility(View.INVISIBLE);
    }

}
