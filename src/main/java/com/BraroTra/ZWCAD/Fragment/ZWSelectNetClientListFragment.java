/*
 * Lists cloud sources to browse: a fixed private-root row first, then one row per ClientManager
 * client, so rows are shifted by one against client indexes. A tap, only when the network is
 * available, goes through onClientSelected. It requires login and a feature check for the private
 * root, runs a re-authorization operation for clients that need it, and otherwise opens the
 * client's root at once. A successful path ends in openFolderList, which pushes a file or folder
 * list fragment depending on whether a FileType argument was given. ReAuthListener and
 * ReloadFolderRunnable carry the fragment and position across the asynchronous re-authorization.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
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
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWSelectFileActivity;
import com.BraroTra.ZWCAD.Activity.ZWSelectFolderActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;

import app.error.ErrorInfo;
import app.fileops.FileOperation;
import app.fileops.OpenFileOperation;

public class ZWSelectNetClientListFragment extends Fragment {
    private ListView listView;
    private ClientAdapter adapter;

    private int selectedIndex;
    boolean fileMode = false;

    /**
     * index is the list position: 0 is the private root, and any other value k is ClientManager
     * client k-1.
     */
    private void onClientSelected(int index) {
        if (index == 0) {
            // When not logged in, a web page is opened through ZWCPUserManager and nothing is
            // navigated; the list stays as it is.
            if (ElreVan_Api_User.shareInstance().isLogined() == false)
            {
                ZWCPUserManager.getInstance().openWebPage(getActivity(), 8);
                return;
            }
            // The runnable runs only when checkBindFeatureAndRun invokes it; it returns if the
            // fragment has left its activity, then calls getCpMeta and opens "/Private" with
            // client index -2.
            ElreVan_Api_User.shareInstance().checkBindFeatureAndRun(getActivity(), 1, new Runnable()
            {
                @Override
                public void run()
                {
                    if (getActivity() == null)
                    {
                        return;
                    }
                    ClientManager.getInstance().getCpMeta();
                    openFolderList(-2, "/Private");
                }
            }, null, null);
            return;
        }

        ClientManager pManager = ClientManager.getInstance();
        ZWClient client = pManager.getClient(index - 1);
        // A client that needs re-authorization is not opened directly; OpenFileOperation runs on
        // the host handler for the current mode, and ReAuthListener opens the list only on
        // success.
        if (client.needReOAuth()) {
            ReAuthListener listener = new ReAuthListener(this, index);

            OpenFileOperation op = new OpenFileOperation();
            op.setSourceClient(client);
            op.setHost(fileMode ? ZWSelectFileActivity.uiHandler : ZWSelectFolderActivity.lifecycleHolder);
            op.setShowErrors(true);
            op.start(listener);

            return;
        }

        // Example: position 3 opens client 2 at "/".
        openFolderList(index - 1, "/");
    }

    /**
     * Pushes a list fragment of type 5 under the tag SelectFolderListFragment onto the back stack;
     * in file mode the FileType argument is copied to it.
     */
    final void openFolderList(int clientIndex, String title) {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

        Fragment fragment;
        if (fileMode) {
            fragment = ZWSelectFileListFragment.newInstance(5, clientIndex, title);
            fragment.getArguments().putSerializable("FileType", getArguments().getSerializable("FileType"));
        } else {
            fragment = ZWSelectFolderListFragment.newInstance(5, clientIndex, title);
        }
        ft.replace(R.id.main_container, fragment, "SelectFolderListFragment");

        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ClientAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing without network, so no login, re-authorization or navigation
                // starts offline.
                if (ElreVan_Api_Utility.checkNetWorkAvailable()) {
                    selectedIndex = position;
                    onClientSelected(selectedIndex);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        if (getArguments() !=  null && getArguments().containsKey("FileType")) {
            fileMode = true;
        } else {
            fileMode = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_select_folder_list, container, false);
        listView = (ListView)result.findViewById(R.id.main_browser_listview);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // As in the root fragment, the cast depends on fileMode matching the hosting activity.
        if (fileMode) {
            ((ZWSelectFileActivity)getActivity()).setDefaultTitle();
        } else {
            ((ZWSelectFolderActivity) getActivity()).clearSelection();
        }
    }

    private class ClientViewHolder {
        public ImageView icon;
        public TextView label;
    }

    private class ClientAdapter extends BaseAdapter {
        private String getClientName(int position) {
            if (position == 0) {
                return getString(R.string.zw_share_cp_private_root_title);
            }
            return ClientManager.getInstance().getClient(position - 1).getDescription();
        }

        private int getClientIcon(int index) {
            if (index == 0) {
                return com.BraroTra.ZWCAD.R.drawable.cp_private_avatar;
            }
            return ClientManager.getInstance().getClientIcon(index - 1);
        }

        @Override
        public int getCount() {
            // One extra row for the private root comes before the managed clients. Example: 3
            // clients give 4 rows.
            return ClientManager.getInstance().getClientCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClientViewHolder vh;

            // Recycled rows reuse their holder; the progress and pin views were hidden when
            // inflated and stay hidden, and only the icon and label are rebound.
            if (convertView != null) {
                vh = (ClientViewHolder)convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_zw_folder_item, parent, false);

                vh = new ClientViewHolder();
                vh.icon = (ImageView)convertView.findViewById(R.id.zw_cad_folder_icon);
                vh.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                vh.label = (TextView)convertView.findViewById(R.id.zw_cad_folder_title);

                convertView.findViewById(R.id.zw_cad_folder_progress).setVisibility(View.GONE);
                convertView.findViewById(R.id.zw_cad_folder_pin_title).setVisibility(View.GONE);
                convertView.findViewById(R.id.zw_cad_folder_pin_icon).setVisibility(View.GONE);
                convertView.setTag(vh);
            }

            vh.icon.setImageResource(getClientIcon(position));
            vh.label.setText(getClientName(position));

            return convertView;
        }
    }

    /**
     * Static with explicit fields, so it holds only the fragment and list position needed to
     * navigate after re-authorization.
     */
    static class ReAuthListener implements FileOperation.OperationListener {
        final ZWSelectNetClientListFragment fragment;
        final int position;

        ReAuthListener(ZWSelectNetClientListFragment fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }

        @Override
        public void onSuccess() {
            // Opened through the picker's task queue rather than directly in this callback.
            (fragment.fileMode ? ZWSelectFileActivity.uiHandler : ZWSelectFolderActivity.lifecycleHolder).post(new ReloadFolderRunnable(this));
        }

        /**
         * On failure nothing is opened and the user stays on the client list.
         */
        @Override
        public void onError(ErrorInfo errorInfo) {

        }

        static class ReloadFolderRunnable implements Runnable {
            final ReAuthListener listener;

            ReloadFolderRunnable(ReAuthListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // The post can run after the fragment has left its activity; openFolderList needs
                // getActivity(), so the run is skipped then.
                if (listener.fragment.getActivity() == null) {
                    return;
                }

                // position is the list position, so one is subtracted to get the client index, as
                // in onClientSelected.
                listener.fragment.openFolderList(listener.position - 1, "/");
            }
        }
    }
}
