/*
 * Lists local files starting at the root path "/" and labels the view-mode button to switch to all
 * folders. Pressing that button stores IsSdCard as true in the default shared preferences. It then
 * replaces the fragment container with an SD card file list under the tag SlidingMenuTag. The
 * switch is not added to the back stack, so Back does not return to this list.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public class ZWLocalFileSlidingMenuFragment extends ZWFileListViewModeBaseFragment {
    public ZWLocalFileSlidingMenuFragment() {
        super();
    }
 
    public static ZWLocalFileSlidingMenuFragment newInstance() {
        ZWLocalFileSlidingMenuFragment zwLocalFileSlidingMenuFragment =  new ZWLocalFileSlidingMenuFragment();
        
        // The list arguments are list mode 0, sort mode -1 and path "/".
        DeviceUtils.setFileListArguments(zwLocalFileSlidingMenuFragment, 0, -1, "/");
        
        return zwLocalFileSlidingMenuFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // viewModeButton is set by super.onCreateView, so the button can only be set up after that
        // call.
        viewModeButton.setText(R.string.ViewAllFolder);
        
        viewModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Context appContext =  ZWLocalFileSlidingMenuFragment.this.getActivity();
                        
                SharedPreferences sharePre = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor ed = sharePre.edit();
                ed.putBoolean("IsSdCard", true);
                // commit writes the preference synchronously, so it is stored before the
                // replacement fragment is created.
                ed.commit();
                                        
                FragmentManager fragMgr = getFragmentManager();
                FragmentTransaction fragTran = fragMgr.beginTransaction();
                fragTran.replace(R.id.FragmentContainer, new ZWSdFileSlidingMenuFragment(), "SlidingMenuTag");
                fragTran.commit();
            }         
        });
        
        return rootView;
    }
}
