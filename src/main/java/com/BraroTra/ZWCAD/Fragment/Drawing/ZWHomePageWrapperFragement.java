/*
 * Hosts one ZWHomeFragement under the tag "HomeFragement" and forwards handleLeftClick and
 * refreshLatest to it. The wrapper retains its instance across configuration changes and logs a
 * page-view analytics event when created.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.ZWCAD.R;

import app.file.AnalyticsBase;

public class ZWHomePageWrapperFragement extends Fragment {
    public ZWHomePageWrapperFragement() {
    }

    public void handleLeftClick() {
        // Both forwards do nothing while the child has not yet been added.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("HomeFragement");
        if(fragment != null){
            ((ZWHomeFragement)fragment).handleLeftClick();
        }
    }

    public void refreshLatest() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("HomeFragement");
        if(fragment != null){
            ((ZWHomeFragement)fragment).refreshLatest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once retained, onCreate runs only once per wrapper rather than on every rotation, so the
        // analytics event below is logged once per instance.
        setRetainInstance(true);
        AnalyticsBase.logEvent("App-View View Page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.l_homepagewrapper, container , false);
        // The tag lookup stops a rebuilt view from adding a second home fragment to the retained
        // child manager.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("HomeFragement");
        if (fragment == null) {
            fragment = new ZWHomeFragement();
   	        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
	        transaction.add(R.id.fragmentlayout, fragment, "HomeFragement");
	        transaction.commit();
        }
        return view;
    }
}
