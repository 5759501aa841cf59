/*
 * Sliding-menu page that loads the blog address into the inherited web view once the session is
 * prepared. It titles the activity Blog and lets the home button toggle the main activity's
 * sliding menu.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.view.MenuItem;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Fragment.ZWWebViewFragment;
import com.BraroTra.ZWCAD.R;

public class ZWBlogSlidingMenuFragment extends ZWWebViewFragment implements ZWSlidingMenuItem {
	@Override
	public void onSessionPrepared() {
		// Loading is skipped when the web view does not exist yet.
		if(getWebView() != null)
			getWebView().loadUrl(getString(R.string.BlogURL));
	}
	
	@Override
	public void initViews() {
		getActivity().setTitle(getResources().getString(R.string.Blog));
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
