/*
 * Hosts the local-files page as a container of child fragments. On first view creation it adds the
 * local file list under a fixed tag, and later finds children by tag to refresh lists or test what
 * is showing. It listens to its child back stack and, on each change, posts a status bar color
 * chosen by whether the local list is visible. The listener is added with the view and removed
 * when the view is destroyed.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.R;

public class ZWLocalPageWrapperFragement extends Fragment implements FragmentManager.OnBackStackChangedListener {
    public ZWLocalPageWrapperFragement() {
    }

    public void refreshFileList() {
        // A child under the "FileListWrapperFragement" tag takes precedence; only when none exists
        // is the list under "LocalFileListWrapperFragement" refreshed, and with neither present
        // nothing happens.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("FileListWrapperFragement");
        ZWLocalFileListWrapperFragement localFileList = null;
        if (null != fragment) {
            ZWFileListWrapperFragement fileList = (ZWFileListWrapperFragement) fragment;
            fileList.refreshChildList();
        } else {
            Fragment localFragment =  getChildFragmentManager().findFragmentByTag("LocalFileListWrapperFragement");
            if ( null != localFragment)
                localFileList = (ZWLocalFileListWrapperFragement)localFragment;
            if (null != localFileList) {
                localFileList.refreshFileList();
            }
        }
    }

    public Fragment getZipFileFragment(){
        return getChildFragmentManager().findFragmentByTag("ZipFileFragement");
    }

    public boolean isLocalFileListVisible() {
        Fragment localFragment = getChildFragmentManager().findFragmentByTag("LocalFileListWrapperFragement");
        // False both when no child has that tag and when it exists but is not currently visible.
        return (null != localFragment) && localFragment.isVisible();
    }

    public boolean isZipFileVisible() {
        boolean rslt = false;
        Fragment localFragment = getChildFragmentManager().findFragmentByTag("ZipFileFragement");
        if (localFragment != null) {
            rslt = localFragment.isVisible();
        }
        return rslt;
    }

    public void onBackStackChanged() {
        if ( isLocalFileListVisible() ) {

            // The color is set in a runnable posted through activityHolder, so it is applied after
            // this callback returns, on the activity that holder reports at that time.
            ZWBaseMainActivity.activityHolder.post(new Runnable() {
                @Override
                public void run() {
                    ZWBaseMainActivity activity = (ZWBaseMainActivity)(ZWBaseMainActivity.activityHolder.getActivity());
                    activity.setStatusColor(R.color.commonWithBorderBackgroundColor);
                }
            });

        } else {
            ZWBaseMainActivity.activityHolder.post(new Runnable() {
                @Override
                public void run() {
                    ZWBaseMainActivity activity = (ZWBaseMainActivity)(ZWBaseMainActivity.activityHolder.getActivity());
                    activity.setStatusColor(R.color.homeTabBackgroundColor);
                }
            });
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so onCreateView can run again on the
        // same object.
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.local_root_layout, container, false);
        // Adds the local list only when the child manager does not already hold one, so a repeated
        // onCreateView does not stack a second copy.
        if (null == getChildFragmentManager().findFragmentByTag("LocalFileListWrapperFragement")) {
            Fragment localFileListFragment = new ZWLocalFileListWrapperFragement();
            FragmentTransaction frgTransaction = getChildFragmentManager().beginTransaction();
            frgTransaction.add(R.id.FragmentContainer, localFileListFragment, "LocalFileListWrapperFragement");
            frgTransaction.commit();
        }
        getChildFragmentManager().addOnBackStackChangedListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so repeated view creation leaves one
        // listener rather than several.
        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }
}
