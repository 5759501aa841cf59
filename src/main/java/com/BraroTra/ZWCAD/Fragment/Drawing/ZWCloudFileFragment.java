/*
 * Shows the cloud file list rooted at the "/Private" path and swaps itself out for a login
 * placeholder whenever the user manager reports no logged-in user. onActivityCreated registers
 * this fragment as an observer of the user manager and then runs the login check once. The
 * observer is removed when the view is destroyed or the fragment is hidden, and added again when
 * it is shown. update sends user-manager notifications to the login check and passes every other
 * notification to the base list's handling.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Fragment.ZWNetFileListFragment;
import com.BraroTra.ZWCAD.R;
import app.file.FileUtils2;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;

import java.util.Observable;

public class ZWCloudFileFragment extends ZWNetFileListFragment {

    public static ZWCloudFileFragment createInstance() {
        ZWCloudFileFragment r = new ZWCloudFileFragment();
        FileUtils2.setFragmentArgs(r, 5, -2, "/Private");
        return r;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering before the check means a login change that happens after the check still
        // reaches update.
        ZWCPUserManager.getInstance().addObserver(this);

        showLoginPromptIfNeeded();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ZWCPUserManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            ZWCPUserManager.getInstance().deleteObserver(this);
        } else {
            ZWCPUserManager.getInstance().addObserver(this);
        }
    }

    public void showLoginPromptIfNeeded() {

        if (!ZWCPUserManager.getInstance().isLogined()) {
            // Needs a parent fragment. The placeholder goes into the same container and under the
            // same tag that ZWUnloginFragment uses to swap this list back in, so the two fragments
            // replace each other in one slot.
            FragmentManager fm = getParentFragment().getChildFragmentManager();
            Fragment newFragment = new ZWUnloginFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fileListHolderFragment, newFragment, "FileListFragment");
            transaction.commit();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The sender is matched by identity against the singleton, so only that manager's
        // notifications trigger the login check.
        if (observable == ZWCPUserManager.getInstance()) {
            showLoginPromptIfNeeded();
        }

        else {
            super.update(observable, data);
        }
    }
}
