/*
 * Sliding-menu page like the blog page, but it sets loginRequired in onCreate and loads the
 * community address. When it is not attached to an activity, it defers the load instead.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.os.Bundle;
import android.view.MenuItem;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Fragment.ZWWebViewFragment;
import com.BraroTra.ZWCAD.R;

public class ZWCommunitySlidingMenuFragment extends ZWWebViewFragment implements ZWSlidingMenuItem {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginRequired = true;
	}
	
	@Override
	public void onSessionPrepared() {
		if(getWebView() != null) {
			// Without an attached activity, getString would throw, so the call is reposted to
			// ZWMainActivity.activityHolder and run again. This repeats until the activity is
			// attached or getWebView returns null.
			if(getActivity() == null) {
				ZWMainActivity.activityHolder.post(new Runnable() {
					@Override
					public void run() {
						onSessionPrepared();
					}
				});
			} else {
				getWebView().loadUrl(getString(R.string.CommunityURL));
			}
		}
	}
	
	@Override
	public void initViews() {
		getActivity().setTitle(getResources().getString(R.string.Community));
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	((ZWMainActivity)getActivity()).toggleSlidingMenuMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
