/*
 * Shows a network file list opened from the sliding menu, with list mode, sort mode and path
 * stored as arguments by newInstance. While attached, it enables the up arrow, shows the
 * activity's sub menu and locks sliding, and onDestroyView reverses the last two. The up arrow
 * returns to the menu. On each resume it asks the helper which network fragment should be shown;
 * if the answer is the two-pane screen or the add-service screen, it replaces itself with that
 * fragment under SlidingMenuTag.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Fragment.ZWNetFileListFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public class ZWNetFileSlidingMenuFragment extends ZWNetFileListFragment implements SlidingMenuContent{
    public ZWNetFileSlidingMenuFragment() {
        super();
    }
    
    public static ZWNetFileSlidingMenuFragment newInstance(int listMode, int sortMode, String path) {
        ZWNetFileSlidingMenuFragment zwNetFileSlidingMenuFragment = new ZWNetFileSlidingMenuFragment();
        
        // The three values are stored as fragment arguments through DeviceUtils, which the list
        // superclass is expected to read.
        DeviceUtils.setFileListArguments(zwNetFileSlidingMenuFragment, listMode, sortMode, path);
        
        return zwNetFileSlidingMenuFragment;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        ((ZWMainActivity)getActivity()).setSubMenuShown(true);
        ((ZWMainActivity)getActivity()).setSlidingLocked(true);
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
        // A result of this class's own type is not swapped in, so resuming does not replace this
        // screen with another instance of itself. A null result also fails both instanceof tests.
        if(fragment instanceof ZWNetFileTwoSlidingMenuFragment || fragment instanceof ZWNetFileAllSlidingMenuFragment) {
            if(fragment != null) {
                FragmentManager fragMgr = getFragmentManager();
                FragmentTransaction fragTran = fragMgr.beginTransaction();
                // This replace is not added to the back stack, so Back does not return to this
                // list.
                fragTran.replace(R.id.FragmentContainer, fragment, "SlidingMenuTag");
                fragTran.commit();
            }
        }
    }
}
