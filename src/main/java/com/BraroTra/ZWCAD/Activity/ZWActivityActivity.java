/*
 * Hosts a single list fragment, tagged "ActivityFragment" and obtained from
 * ZWSlidingMenuFragmentHelper.getMenuFragment(8, this), and shares a static ActivityTaskQueue that
 * points at this activity only while it is resumed. A new intent carries a "PushBundle" extra
 * whose title, URL and ID go to handleActivityUrl, which acts only on the buy-feature URL by
 * showing premium details. Other code can call refreshFragment to make the hosted fragment reload
 * its list.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Fragment.SlidingMenu.ZWSlidingMenuFragmentHelper;
import com.BraroTra.ZWCAD.Fragment.SlidingMenu.ZWActivitySlidingMenuFragment;
import com.BraroTra.ZWCAD.R;
import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ZWUser;

public class ZWActivityActivity extends ZWScreenMatchingActivity implements TaskQueueProvider {
	/**
	 * Static, so every instance shares one queue; onResume stores this activity in it, onPause
	 * clears it, and getTaskQueue hands it out.
	 */
	public static ActivityTaskQueue activityTracker = new ActivityTaskQueue();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPreferredSize(500, 680);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitywindow);

        DeviceUtils.setupActivity(this);

		ActionBar actionBar = getActionBar(); 
		if (actionBar != null) {
            actionBar.show();
        }
        // After recreation the fragment manager restores the tagged fragment itself, so this check
        // keeps a second copy from being added.
        if(getFragmentManager().findFragmentByTag("ActivityFragment") == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.FragmentContainer, ZWSlidingMenuFragmentHelper.getMenuFragment(8, this), "ActivityFragment");
            transaction.commit();
        }
	}
	
	@Override
    public void onPause() {
		// Cleared on pause and set again in onResume, so the shared queue refers to this activity
		// only while it is in the foreground.
		activityTracker.setActivity((Activity) null);
        super.onPause();
        DeviceUtils.onActivityPause(this);
    }

	@Override
    public void onResume() { 
        super.onResume();
        DeviceUtils.onActivityResume(this);
        activityTracker.setActivity(this);
    }	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getBundleExtra("PushBundle");
		handleActivityUrl(bundle.getString("ActivityTitle"), bundle.getString("ActivityUrl"), bundle.getInt("ActivityID"));
	}
	
	public void handleActivityUrl(String title, String url, int ID) {
		// Only URLs starting with the buyFeature prefix cause an action; any other URL returns
		// without effect.
		if(url.startsWith("zwcad://buyFeature")) {    			
    		ZWUser.shareInstance().showPremiumVersionDetailFromActivity(this, true);
    	}
	}

	public void refreshFragment() {
		final String TAG = "ActivityFragment";
		
        Fragment   activitySlidingMenuFragment;
        activitySlidingMenuFragment = getFragmentManager().findFragmentByTag(TAG);
        // Nothing happens if no fragment carries the tag or if the tagged fragment is of another
        // type.
        if(activitySlidingMenuFragment != null && activitySlidingMenuFragment instanceof ZWActivitySlidingMenuFragment) {
        	((ZWActivitySlidingMenuFragment) activitySlidingMenuFragment).refreshList();
        }
	}
	
	@Override
	public ActivityTaskQueue getTaskQueue() {
		return activityTracker;
	}
}
