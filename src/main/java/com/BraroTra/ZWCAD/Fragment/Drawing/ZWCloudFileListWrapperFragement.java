/*
 * Lists the cloud storages as rows. Row 0 is the built-in cloud, the last row adds a new client,
 * and each row in between maps to ClientManager client position - 1. Tapping a row opens that
 * storage's file list by replacing this fragment in the parent's container with a
 * ZWFileListWrapperFragement, pushed on the back stack. Before that, the built-in cloud requires a
 * login and a bind-feature check, and a client needing re-authorization first runs an
 * OpenFileOperation. The fragment observes ClientManager to refresh rows and the user API to
 * refresh the top bar. It registers both in onActivityCreated and removes them in onDestroyView,
 * while onHiddenChanged toggles only the ClientManager observer.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import app.error.ErrorInfo;
import app.error.ToastHelper;
import app.fileops.FileOperation;
import app.fileops.OpenFileOperation;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWClientActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.View.ZWMainTopView;

import java.util.Observable;
import java.util.Observer;

public class ZWCloudFileListWrapperFragement extends Fragment implements Observer {
    private ZWMainTopView topView;

    private FileListAdapter adapter;
    private ListView listView;

    /**
     * Set when the built-in cloud row is tapped while logged out. refreshIfLoggedIn consumes it
     * after login, so the list opens automatically only after a login that this row started.
     */
    private boolean waitingForLogin;

    /**
     * Index -1 stands for the built-in cloud and opens with -2 and path "/Private". Any other
     * index is a client index opened at root "/". Both cases pass 5 as the first argument. The
     * transaction uses the parent's child manager, so the new list takes this fragment's place in
     * the same container, and addToBackStack lets Back return here.
     */
    private void openFileList(int index) {
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right,
                0,
                R.animator.slide_in_left,
                0);

        Fragment newWrapper;
        if (index == -1) {
            newWrapper = ZWFileListWrapperFragement.newInstance(5, -2, "/Private");
        } else {
            newWrapper = ZWFileListWrapperFragement.newInstance(5, index, "/");
        }

        transaction.replace(R.id.FragmentContainer, newWrapper, "FileListWrapperFragement");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Rows read ClientManager afresh in every getView call. Notifying the adapter is therefore
     * enough to show added or removed clients.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Acts only when the user is logged in and a login was requested from the cloud row. The flag
     * is cleared first, so repeated calls do nothing. The cloud page calls this when the database
     * id changes to a non-null value while this list is visible.
     */
    public void refreshIfLoggedIn() {
        if (ZWCPUserManager.getInstance().isLogined() && waitingForLogin) {
            waitingForLogin = false;

            // Without a list view there is nothing to post the delayed open on. The pending open
            // is then dropped, because the flag is already cleared.
            if (listView == null) {
                return;
            }

            ElreVan_Api_User.shareInstance().checkBindFeatureAndRun(getActivity(), 1, new Runnable() {
                @Override
                public void run() {
                    // Once the feature check passes, the open waits 500 ms. It then runs through
                    // the current main activity's cloud fragment rather than directly on this
                    // instance.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ZWMainActivity activity = (ZWMainActivity) ZWBaseMainActivity.activityHolder.getActivity();
                            activity.getCloudFragment().getCloudFileListFragment().openFileList(-1);
                        }
                    }, 500);
                }
            }, null, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // listView must already be set here; it is assigned in onCreateView, which runs before
        // onActivityCreated.
        adapter = new FileListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is the built-in cloud and the last position is the add row. All
                // positions between are clients.
                if (position == 0) {
                    if (!ZWCPUserManager.getInstance().isLogined()) {
                        // Records the pending open before showing the login page.
                        // refreshIfLoggedIn completes the open once the user manager reports a
                        // login.
                        waitingForLogin = true;
                        ZWCPUserManager.getInstance().openWebPage(getActivity(), 8);
                    } else {
                        ElreVan_Api_User.shareInstance().checkBindFeatureAndRun(getActivity(), 1, new Runnable() {
                            @Override
                            public void run() {
                                openFileList(-1);
                            }
                        }, null, null);
                    }
                } else if (position == adapter.getCount() - 1) {
                    // 添加云盘
                    ZWBaseMainActivity.activityHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            ZWMainActivity activity = (ZWMainActivity)ZWBaseMainActivity.activityHolder.getActivity();
                            ZWCloudPageWrapperFragement fragement = activity.getCloudFragment();
                            fragement.showAddClient();
                        }
                    });
                } else {
                    // Shifts past the built-in row. For example, with 3 clients getCount is 5, and
                    // position 2 maps to client 1.
                    final int clientIndex = position - 1;
                    ZWClient client = ClientManager.getInstance().getClient(clientIndex);

                    // When offline, the list still opens and a no-connection toast follows. When
                    // online, a client needing re-authorization goes through the operation first,
                    // and its list opens only in onSuccess. onError is empty, and error display is
                    // left to the operation through setShowErrors(true).
                    if (ElreVan_Api_Utility.checkNetWorkAvailable()) {
                        if (client.needReOAuth()) {
                            OpenFileOperation operation = new OpenFileOperation();
                            operation.setSourceClient(client);
                            operation.setHost(ZWBaseMainActivity.activityHolder);
                            operation.setShowErrors(true);
                            operation.start(new FileOperation.OperationListener() {
                                @Override
                                public void onError(ErrorInfo error) {
                                }

                                @Override
                                public void onSuccess() {
                                    // Opens the list through the activity holder and the current
                                    // main activity's cloud fragment, as refreshIfLoggedIn does.
                                    ZWBaseMainActivity.activityHolder.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ZWMainActivity activity = (ZWMainActivity)ZWBaseMainActivity.activityHolder.getActivity();
                                            ZWCloudPageWrapperFragement fragement = activity.getCloudFragment();
                                            fragement.getCloudFileListFragment().openFileList(clientIndex);
                                        }
                                    });
                                }
                            });
                        } else {
                            openFileList(clientIndex);
                        }
                    } else {
                        openFileList(clientIndex);
                        ToastHelper.showMessageById(R.string.NoConnection);
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The built-in and add rows ignore long presses. Returning false leaves the event
                // unconsumed.
                if (position == 0 || position == adapter.getCount() - 1) {
                    return false;
                }

                // Request code 11001 matches the check in onActivityResult, which refreshes the
                // rows when the client activity returns RESULT_OK.
                Intent i = new Intent(getActivity(), ZWClientActivity.class);
                i.putExtra("ClientOperateType", 1);
                startActivityForResult(i, 11001);

                return true;
            }
        });

        // Both registrations are undone in onDestroyView. java.util.Observable ignores an observer
        // that is already registered, so a second add cannot duplicate notifications.
        ClientManager.getInstance().addObserver(this);
        ElreVan_Api_User.shareInstance().addObserver(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11001 && resultCode == Activity.RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new instance never starts with a pending login-triggered open.
        waitingForLogin = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.cloud_list_fragment, container, false);

        listView = (ListView) result.findViewById(R.id.clientListView);

        topView = (ZWMainTopView) result.findViewById(R.id.top_main_view);
        topView.setPageIndex(2);
        topView.updateUserInfo();

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes both observers, matching the two additions in onActivityCreated.
        ElreVan_Api_User.shareInstance().deleteObserver(this);
        ClientManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the ClientManager observer is removed while hidden, so the top bar still tracks
        // user changes. When shown again, the observer is re-added and the rows are refreshed to
        // catch client changes missed while hidden.
        if (hidden) {
            ClientManager.getInstance().deleteObserver(this);
        } else {
            ClientManager.getInstance().addObserver(this);
            refreshList();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Matches the source by identity against the two singletons it registered with.
        if (observable == ClientManager.getInstance()) {
            refreshList();
        } else if (observable == ElreVan_Api_User.shareInstance()) {
            topView.updateUserInfo();
        }
    }

    private class ViewHolder {
        public ImageView icon;
        public TextView title;

        public View selectedMark;
    }

    private class FileListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Two fixed rows surround the clients, so with no clients the list still shows the
            // built-in and add rows.
            return ClientManager.getInstance().getClientCount() + 2;
        }

        @Override
        public Object getItem(int index) {
            // Callers work from the position rather than an item object.
            return null;
        }

        @Override
        public long getItemId(int index) {
            // The id is the position shifted by one, so client rows get their client index as id
            // and the built-in row gets -1.
            return index - 1;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder in its tag, which avoids repeated
            // findViewById lookups.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rootlistrow, parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.cloudfolder_icon);
                holder.title = (TextView) convertView.findViewById(R.id.cloudfolder_text);

                holder.selectedMark = convertView.findViewById(R.id.disclosure_mark);

                convertView.setTag(holder);
            }

            // Every row hides its disclosure mark.
            holder.selectedMark.setVisibility(View.GONE);

            holder.icon.setImageResource(getItemIconRes(index));
            holder.title.setText(getItemDescription(index));

            return convertView;
        }

        private int getItemIconRes(int index) {
            if (index == 0) {
                return R.drawable.drive_zwcloud;
            } else if (index == getCount() - 1) {
                return R.drawable.drive_add;
            } else {
                int clientType = ClientManager.getInstance().getClient(index - 1).getClientType();
                return ClientTypes.getIcon(clientType);
            }
        }

        private String getItemDescription(int index) {
            if (index == 0) {
                return getString(R.string.CadCloud);
            } else if (index == getCount() - 1) {
                return getString(R.string.AddCloud);
            } else {
                return ClientManager.getInstance().getClient(index - 1).getDescription();
            }
        }
    }
}
