/*
 * Placeholder shown in the file-list slot while no user is logged in; it watches the user manager
 * and puts the cloud file list back once a login is reported. The visibility of the login scroll
 * view works as a one-shot guard. switchToCloudFiles acts only while the view is visible and hides
 * it before starting the bind-feature check. onResume makes it visible again if the user is logged
 * out. onActivityCreated also sets up the parent's action-bar button to open an operation picker,
 * whose result can push a network-client list onto the grandparent's back stack.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWFileOperationActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Net.CP.ZWCPClient;
import com.BraroTra.ZWCAD.Fragment.ZWFileListFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ZWUnloginFragment extends Fragment implements Observer {
    private ScrollView loginScroll;

    /**
     * Runs from the runnable posted in update. It does nothing unless the user is logged in and
     * the scroll view is still visible. Hiding the view first means repeated notifications cannot
     * start the check twice. The first runnable rebuilds the cloud list. The second and third both
     * switch the held main activity to tab 0, and any exception from the cast or a missing
     * activity is caught and printed.
     */
    public void switchToCloudFiles() {
        if (ZWCPUserManager.getInstance().isLogined()) {
            if(loginScroll.getVisibility() == View.VISIBLE) {
                loginScroll.setVisibility(View.INVISIBLE);
                ElreVan_Api_User.shareInstance().checkBindFeatureAndRun(getActivity(), 1,
                    new Runnable() {
                        @Override
                        public void run() {
                            // The callback may run after this fragment has left its activity, so
                            // the swap is skipped when no activity is attached.
                            Activity host = getActivity();
                            if (host != null) {
                                // Assumes the client manager's CP client is a ZWCPClient. Private
                                // metadata is requested before the list fragment is created.
                                ZWCPClient client = (ZWCPClient) ClientManager.getInstance().getCpClient();
                                client.getPrivateMeta();
                                ZWCloudFileFragment newFragment = ZWCloudFileFragment.createInstance();
                                FragmentManager fm = getParentFragment().getChildFragmentManager();
                                FragmentTransaction transaction = fm.beginTransaction();
                                // Uses the same container and "FileListFragment" tag as
                                // ZWCloudFileFragment's placeholder swap, so this replaces the
                                // placeholder in place.
                                transaction.replace(R.id.fileListHolderFragment, newFragment, "FileListFragment");
                                transaction.commit();

                                // The parent must implement FileListHost. The new list becomes the
                                // selection bar's delegate right away, even though the committed
                                // transaction has not attached it yet.
                                ZWFileListFragment.FileListHost p = (ZWFileListFragment.FileListHost) getParentFragment();
                                p.getSelectionBar().setSelectionBarDelegate(newFragment);
                            }
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ZWMainActivity activity = (ZWMainActivity) ZWBaseMainActivity.activityHolder.getActivity();
                                activity.switchTab(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ZWMainActivity activity = (ZWMainActivity) ZWBaseMainActivity.activityHolder.getActivity();
                                activity.switchTab(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                );
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ZWCPUserManager.getInstance().addObserver(this);

        // The parent must implement FileListHost. The add button is shown only when at least one
        // client exists (cnt > 0); with zero clients it is set to GONE.
        ZWCommonActionbarCenter titlebar = ((ZWFileListFragment.FileListHost) getParentFragment()).getNormalActionBar();
        int cnt = ClientManager.getInstance().getClientCount();
        if (cnt > 0) {
            titlebar.setRightBtnDrawable(getResources().getDrawable(R.drawable.zw_add_remote));
            titlebar.getRightBtn().setVisibility(View.VISIBLE);
            titlebar.setRightBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the operation picker offering only option index 4 under request code
                    // 1; onActivityResult matches both values.
                    Intent intent = new Intent(getActivity(), ZWFileOperationActivity.class);
                    ArrayList<Integer> indexArray = new ArrayList<>();
                    indexArray.add(4);
                    intent.putIntegerArrayListExtra("OptionIndexArray", indexArray);

                    startActivityForResult(intent, 1);
                }
            });
        } else {
            titlebar.getRightBtn().setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled. A result without "OptionIndex" yields -1
        // and falls to the default branch.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int resultIntent = data.getIntExtra("OptionIndex", -1);
            switch (resultIntent) {
                case 4: {
                    Fragment addFragment = new ZWNetClientListFragment();
                    // Goes two levels up to the grandparent and replaces its leftlistfragment
                    // container. Adding the transaction to the back stack lets Back restore the
                    // previous content.
                    Fragment p = getParentFragment().getParentFragment();
                    FragmentManager fm = p.getChildFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.leftlistfragment, addFragment, "NetClientListFragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

                break;
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initial visibility follows the login state. INVISIBLE rather than GONE keeps the view's
        // layout space.
        View root = inflater.inflate(R.layout.drawingloginwithout, container, false);
        loginScroll = root.findViewById(R.id.up);
        if (ZWCPUserManager.getInstance().isLogined()) {
            loginScroll.setVisibility(View.INVISIBLE);
        } else {
            loginScroll.setVisibility(View.VISIBLE);
        }

        View b = root.findViewById(R.id.unloginCommonProblems);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches from the activity held by ZWBaseMainActivity's holder rather than from
                // getActivity(), passing 6 as the "IntentTag" extra.
                Activity act = ZWBaseMainActivity.activityHolder.getActivity();
                Intent intent = new Intent(act, ZWCPWebActivity.class);
                intent.putExtra("IntentTag", 6);
                act.startActivity(intent);
            }
        });

        return root;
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

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the guard after a logout, so the next login notification can swap the list in
        // again.
        if (!ZWCPUserManager.getInstance().isLogined() && loginScroll.getVisibility() != View.VISIBLE) {
            loginScroll.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void update(Observable observable, Object data) {
        if (observable == ZWCPUserManager.getInstance()) {
            // Posted through the main activity holder instead of run inline, so the switch happens
            // later on that queue. Notifications from other observables are ignored.
            ZWBaseMainActivity.activityHolder.post(new Runnable() {
                @Override
                public void run() {
                    switchToCloudFiles();
                }
            });
        }
    }
}
