/*
 * Shows the client picker for adding a network service. While attached, it enables the up arrow,
 * shows the sub menu and locks sliding, and onDestroyView undoes the last two. On each resume it
 * asks the helper which network fragment should be shown. If the answer is one of the two other
 * network file screens, it replaces itself with that fragment under SlidingMenuTag.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Fragment.ZWSelectClientFragment;
import com.BraroTra.ZWCAD.R;

public final class ZWNetFileAllSlidingMenuFragment extends ZWSelectClientFragment implements SlidingMenuContent {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        ((ZWMainActivity)getActivity()).setSubMenuShown(true);
        ((ZWMainActivity)getActivity()).setSlidingLocked(true);
        
        // The title is set after super.onActivityCreated, so it is the title that remains after
        // the superclass's setup.
        getActivity().setTitle(R.string.AddService);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        ((ZWMainActivity)getActivity()).setSubMenuShown(false);
        ((ZWMainActivity)getActivity()).setSlidingLocked(false);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case android.R.id.home:
            ((ZWMainActivity)getActivity()).backToMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        Fragment fragment = ZWSlidingMenuFragmentHelper.getNetFileSldingMenuFragment();
        // Only the two other network screen types cause a replacement; a null result or a fragment
        // of this type leaves the picker showing.
        if(fragment instanceof ZWNetFileTwoSlidingMenuFragment || fragment instanceof ZWNetFileSlidingMenuFragment) {
            if(fragment != null) {
                FragmentManager fragMgr = getFragmentManager();
                FragmentTransaction fragTran = fragMgr.beginTransaction();
                fragTran.replace(R.id.FragmentContainer, fragment, "SlidingMenuTag");
                fragTran.commit();
            }
        }
    }
}
