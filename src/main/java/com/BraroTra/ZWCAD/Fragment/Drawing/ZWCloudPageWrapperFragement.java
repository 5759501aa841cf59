/*
 * Hosts the cloud section. It keeps the cloud client list as a tagged child fragment in its
 * container and lets file lists be pushed over it on its child back stack. It observes the user
 * manager, and each notification posts onDatabaseChanged to the current main activity's cloud
 * fragment. That method compares the logged-in database id with the stored one, then either
 * returns to the client list on logout or lets the list finish a pending login. The fragment also
 * adds clients through ZWClientActivity, opens the new client's root list on return, and recolours
 * the status bar after each back-stack change.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWClientActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;

import java.util.Observable;
import java.util.Observer;

public class ZWCloudPageWrapperFragement extends Fragment implements Observer, FragmentManager.OnBackStackChangedListener {
    /**
     * The last database id seen, or null when logged out. It is set in onCreate and afterwards
     * changed only by onDatabaseChanged.
     */
    public String databaseId = null;

    /**
     * Type 0 with request code 11001. The result is handled in onActivityResult here, which may
     * open the new client's list.
     */
    public void showAddClient() {
        Intent i = new Intent(getActivity(), ZWClientActivity.class);
        i.putExtra("ClientOperateType", 0);
        startActivityForResult(i, 11001);
    }

    /**
     * Does nothing when no file list fragment is present.
     */
    public void refreshFileList() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("FileListWrapperFragement");
        if (fragment != null) {
            ((ZWFileListWrapperFragement) fragment).refreshChildList();
        }
    }

    /**
     * FragmentTransaction.commit is asynchronous. A fragment created in the branch below is
     * therefore returned before it has been attached.
     */
    public ZWCloudFileListWrapperFragement getCloudFileListFragment() {
        ZWCloudFileListWrapperFragement fragment = (ZWCloudFileListWrapperFragement) getChildFragmentManager().findFragmentByTag("CloudFileListWrapperFragement");
        if (fragment == null) {
            fragment = new ZWCloudFileListWrapperFragement();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.FragmentContainer, fragment, "CloudFileListWrapperFragement");
            transaction.commit();
        }

        return fragment;
    }

    public boolean isCloudListVisible() {
        Fragment cloudListFragment = getChildFragmentManager().findFragmentByTag("CloudFileListWrapperFragement");
        boolean result = cloudListFragment != null && cloudListFragment.isVisible();

        return result;
    }

    /**
     * A logged-out user counts as a null id, and TextUtils.equals treats two nulls as equal, so
     * staying logged out does nothing. On a change from "A" to null, a fresh client list replaces
     * a file list whose isSelectionActive() is true. On a change from null or "A" to "B", a
     * visible client list gets refreshIfLoggedIn.
     */
    public void onDatabaseChanged() {
        String newDatabaseId;
        if (ZWCPUserManager.getInstance().isLogined()) {
            newDatabaseId = ZWCPUserManager.getInstance().getDatebaseId();
        } else {
            newDatabaseId = null;
        }

        if (!TextUtils.equals(newDatabaseId, databaseId)) {
            if (newDatabaseId == null) {
                ZWFileListWrapperFragement fileListWrapperFragement = (ZWFileListWrapperFragement) getChildFragmentManager().findFragmentByTag("FileListWrapperFragement");
                if (fileListWrapperFragement != null && fileListWrapperFragement.isSelectionActive()) {
                    ZWCloudFileListWrapperFragement newFragment = new ZWCloudFileListWrapperFragement();

                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.FragmentContainer, newFragment, "CloudFileListWrapperFragement");
                    // Unlike commit, this does not throw after the activity has saved its state,
                    // though the change may be lost if the state is later restored.
                    transaction.commitAllowingStateLoss();
                }
            } else {
                ZWCloudFileListWrapperFragement cloudFileListFragment = (ZWCloudFileListWrapperFragement) getChildFragmentManager().findFragmentByTag("CloudFileListWrapperFragement");
                if (cloudFileListFragment != null && cloudFileListFragment.isVisible()) {
                    cloudFileListFragment.refreshIfLoggedIn();
                }
            }

            // The new id is stored whichever branch ran, so the same change is handled only once.
            databaseId = newDatabaseId;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Removed again in onDestroyView, and toggled in onHiddenChanged.
        ZWCPUserManager.getInstance().addObserver(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11001 && resultCode == Activity.RESULT_OK) {
            ZWCloudFileListWrapperFragement fragment = (ZWCloudFileListWrapperFragement) getChildFragmentManager().findFragmentByTag("CloudFileListWrapperFragement");
            if (fragment != null) {
                fragment.refreshList();
            }

            // A missing extra yields -1, which means no new client list is opened.
            final int clientIndex = data.getIntExtra("ClientIndex", -1);
            if (clientIndex > -1) {
                // The lookup runs through the current activity and its cloud fragment at posting
                // time, and returns early if either is missing.
                ZWBaseMainActivity.activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        ZWBaseMainActivity currentActivity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getActivity();
                        if (currentActivity == null) {
                            return;
                        }

                        Fragment cloudFragment = currentActivity.getCloudFragment();
                        if (cloudFragment == null) {
                            return;
                        }

                        FragmentTransaction transaction = cloudFragment.getChildFragmentManager().beginTransaction();

                        // The first argument comes from the client root's sort mode, unlike the
                        // fixed 5 used by the client list's openFileList.
                        Fragment newWrapper = ZWFileListWrapperFragement.newInstance(ClientManager.getInstance().getClient(clientIndex).getRootMeta().getSortMode(),
                                clientIndex,
                                "/");

                        transaction.replace(R.id.FragmentContainer, newWrapper, "FileListWrapperFragement");
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // The check runs after the transaction has changed the stack. The client list gets
        // zw_background, and any list pushed over it gets zw5_white.
        if (isCloudListVisible()) {
            ZWBaseMainActivity.activityHolder.post(new Runnable() {
                @Override
                public void run() {
                    ZWBaseMainActivity activity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getActivity();
                    if (activity != null) {
                        activity.setStatusColor(R.color.zw_background);
                    }
                }
            });
        } else {
            ZWBaseMainActivity.activityHolder.post(new Runnable() {
                @Override
                public void run() {
                    ZWBaseMainActivity activity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getActivity();
                    if (activity != null) {
                        activity.setStatusColor(R.color.zw5_white);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance skips onCreate when its activity is recreated, so databaseId carries
        // over instead of being re-read.
        setRetainInstance(true);

        if (ZWCPUserManager.getInstance().isLogined()) {
            databaseId = ZWCPUserManager.getInstance().getDatebaseId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_cloud_page, container, false);

        // Child fragments persist with the retained parent, so the client list is added only when
        // absent; otherwise it would be duplicated on each view re-creation.
        if (getChildFragmentManager().findFragmentByTag("CloudFileListWrapperFragement") == null) {
            ZWCloudFileListWrapperFragement fragment = new ZWCloudFileListWrapperFragement();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.FragmentContainer, fragment, "CloudFileListWrapperFragement");
            transaction.commit();
        }

        // Removed in onDestroyView, so the listener is attached only once per view.
        getChildFragmentManager().addOnBackStackChangedListener(this);

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ZWCPUserManager.getInstance().deleteObserver(this);

        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            ZWCPUserManager.getInstance().deleteObserver(this);
        } else {
            ZWCPUserManager.getInstance().addObserver(this);
        }

        Fragment cloudFileListFragment = getChildFragmentManager().findFragmentByTag("CloudFileListWrapperFragement");
        // The hidden state is forwarded by hand, because onHiddenChanged reaches only the fragment
        // whose own hidden state changed, not its children.
        if (cloudFileListFragment != null) {
            ((ZWCloudFileListWrapperFragement) cloudFileListFragment).onHiddenChanged(hidden);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == ZWCPUserManager.getInstance()) {
            // Posted, and aimed at the current main activity's cloud fragment rather than this
            // instance, returning if there is no activity.
            ZWBaseMainActivity.activityHolder.post(new Runnable() {
                @Override
                public void run() {
                    ZWBaseMainActivity mainActivity = (ZWBaseMainActivity)ZWBaseMainActivity.activityHolder.getActivity();
                    if (mainActivity == null) {
                        return;
                    }
                    ZWCloudPageWrapperFragement cloudPageFragment = mainActivity.getCloudFragment();
                    if (cloudPageFragment != null) {
                        cloudPageFragment.onDatabaseChanged();
                    }
                }
            });
        }
    }
}
