/*
 * Shows the subfolders of one folder for picking a destination, and lets the user step into them.
 * onCreate resolves the client and folder metadata from the fragment arguments and removes the
 * fragment when no metadata is found. onActivityCreated then attaches FolderAdapter, runs the
 * first load once (a server download or a local load) and builds a connectivity receiver that
 * onResume registers and onPause unregisters. FolderAdapter reads metaData.getChildren() on each
 * call and counts and returns only folders, so list positions skip files. Tapping a row pushes
 * another instance of this fragment for the chosen folder onto the back stack.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWSelectFolderActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;
import app.file.FileUtils2;
import app.fileops.DownloadTask;
import app.fileops.FileOperation;

public final class ZWSelectFolderListFragment extends Fragment {
    private final String initialStateKey = "Initial";
    private ListView listView;
    private FolderAdapter adapter;
    /**
     * Holds the running download so onDestroy can cancel it; both listener callbacks reset it to
     * null, so a non-null value means a download is still in flight.
     */
    private FileOperation loadTask = null;
    /**
     * True only until the first load runs in onActivityCreated; it is saved under initialStateKey
     * so a recreated fragment knows whether the first load already happened.
     */
    private boolean initialLoad = false;
    private ZWMetaData metaData;
    private ZWClient client;
    private BroadcastReceiver networkReceiver;

    /**
     * Both loading helpers post through ZWSelectFolderActivity.lifecycleHolder and look up the
     * activity from the holder when the runnable runs, not from this fragment.
     */
    private void hideLoading() {
        ZWSelectFolderActivity.lifecycleHolder.post(new Runnable() {
            @Override
            public void run() {
                ActivityDispatch.dispatchRefresh(ZWSelectFolderActivity.lifecycleHolder.getActivity());
            }
        });
    }

    /**
     * The adapter later reads the loaded children back through metaData.getChildren(); callers
     * must invalidate its cached count afterwards.
     */
    private void loadLocalFile() {
        client.loadLocalFile(metaData, true);
    }

    private void refreshFromServer() {
        // With no network the method returns before showLoading, so no indicator appears and the
        // list keeps whatever children metaData already holds.
        if (!ElreVan_Api_Utility.checkNetWorkAvailable()) {
            return;
        }

        showLoading();

        DownloadTask task = new DownloadTask();
        loadTask = task;
        task.setSourceClient(client);
        task.setSourceFile(metaData);
        task.setShowErrors(true);
        task.start(new FileOperation.OperationListener() {
            @Override
            public void onSuccess() {
                hideLoading();

                // The cached folder count is dropped before notifyDataSetChanged; otherwise
                // getCount would keep returning the count from before the download.
                adapter.invalidateCount();
                adapter.notifyDataSetChanged();

                loadTask = null;
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                hideLoading();
                loadTask = null;
            }
        });
    }

    /**
     * setFragmentArgs stores the arguments that onCreate later resolves into client and metadata,
     * and that onItemClick reads back under MetaType and ClientIndex.
     */
    public static ZWSelectFolderListFragment newInstance(int type, int index, String path) {
        ZWSelectFolderListFragment fragment = new ZWSelectFolderListFragment();
        FileUtils2.setFragmentArgs(fragment, type, index, path);
        return fragment;
    }

    public ZWSelectFolderListFragment() {
    }

    private void showLoading() {
        ZWSelectFolderActivity.lifecycleHolder.post(new Runnable() {
            @Override
            public void run() {
                ActivityDispatch.dispatchReset(ZWSelectFolderActivity.lifecycleHolder.getActivity());
            }
        });
    }

    private void bindFolderItem(FolderViewHolder vh, ZWMetaData data) {
        vh.icon.setImageResource(client.fileTypeIcon(data, true));
        // Only the last path component of the client's localized path is shown, so each nested
        // folder shows its own name.
        vh.title.setText(ZWString.lastPathComponent(client.localizedPath(data)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This matches the removal in onCreate; returning here leaves listView without an adapter
        // and networkReceiver null, which is why onPause checks it.
        if (metaData == null) {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();

            return;
        }

        adapter = new FolderAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps to the position-th folder among the children, with files not
                // counted, as traced in getItem.
                ZWMetaData chosen = (ZWMetaData) adapter.getItem(position);

                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                // The child keeps this fragment's MetaType and ClientIndex and only swaps the path
                // for the chosen folder's name; addToBackStack lets back return to this level.
                ft.replace(R.id.main_container,
                        ZWSelectFolderListFragment.newInstance(
                                getArguments().getInt("MetaType"),
                                getArguments().getInt("ClientIndex"),
                                chosen.getName()
                        ),
                        null);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        if (initialLoad) {
            // A sort mode of 5 takes the server download path, which refreshes the list in its
            // success callback; any other value loads the local copy and refreshes the adapter at
            // once.
            if (metaData.getSortMode() == 5) {
                refreshFromServer();
            } else {
                loadLocalFile();

                adapter.invalidateCount();
                adapter.notifyDataSetChanged();
            }

            // Cleared whether or not the download later succeeds, so rebuilding this fragment's
            // view does not load again.
            initialLoad = false;
        }

        // Leaves the cloud folders for the first back stack entry once the network is gone
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!ElreVan_Api_Utility.checkNetWorkAvailable()) {
                    if (metaData.getSortMode() == 5) {
                        // POP_BACK_STACK_INCLUSIVE also removes entry 0, so the container returns
                        // to the state before the first pushed fragment.
                        getActivity().getFragmentManager().popBackStack(getActivity().getFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is resolved first because the metadata lookup takes it as an argument.
        client = FileUtils2.getClientForFragment(this);
        metaData = FileUtils2.getMetaForFragment(this, client);

        if (metaData == null) {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();

            return;
        }

        // A fresh fragment starts with initialLoad true; a restored one takes the saved flag, read
        // under the same key string as initialStateKey.
        if (savedInstanceState != null) {
            initialLoad = savedInstanceState.getBoolean("Initial");
        } else {
            initialLoad = true;
        }

        // Retained instances skip onCreate across configuration changes, so initialLoad stays
        // false and rotation does not reload; only onActivityCreated reruns and rebuilds the
        // adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_select_folder_list, container, false);
        listView = (ListView)result.findViewById(R.id.main_browser_listview);

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the loading indicator and cancels any download still in flight, so the task does
        // not outlive the fragment.
        hideLoading();

        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because networkReceiver is only built when onActivityCreated found metadata.
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((ZWSelectFolderActivity)getActivity()).updateSelection(client, metaData);

        // The broadcast permission limits delivery to senders holding
        // com.ElreVan.Api.permission.BROADCAST; onPause unregisters it, pairing each resume with
        // one registration.
        IntentFilter autoSyncFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, autoSyncFilter,
                "com.ElreVan.Api.permission.BROADCAST", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(initialStateKey, initialLoad);
    }

    private class FolderViewHolder {
        ImageView icon;
        TextView title;
    }

    private class FolderAdapter extends BaseAdapter {
        /**
         * A value of -1 marks the count as stale, so getCount recomputes it on its next call.
         */
        private int cachedCount = -1;

        public void invalidateCount() {
            cachedCount = -1;
        }

        @Override
        public int getCount() {
            // Example: children file, folder, folder give a count of 2, which is reused until
            // invalidateCount.
            if (cachedCount < 0) {
                cachedCount = 0;
                for (ZWMetaData child : metaData.getChildren()) {
                    if (child.isFolder()) {
                        cachedCount++;
                    }
                }
            }

            return cachedCount;
        }

        @Override
        public Object getItem(int position) {
            int index = 0;
            for (ZWMetaData child : metaData.getChildren()) {
                // index++ runs only for folders because && short-circuits, so index counts
                // folders. Example: children [file, A, file, B] with position 1: A gets index 0, B
                // gets index 1 and is returned.
                if (child.isFolder() && index++ == position) {
                    return child;
                }
            }
            // Positions past the last folder give null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder vh;
            View result;

            // The pin icon and title are hidden only when a row is inflated; recycled rows keep
            // that state, and only the icon and title are rebound.
            if (convertView == null) {
                result = LayoutInflater.from(getActivity()).inflate(R.layout.layout_zw_folder_item, parent, false);

                vh = new FolderViewHolder();
                vh.icon = (ImageView)result.findViewById(R.id.zw_cad_folder_icon);
                vh.title = (TextView)result.findViewById(R.id.zw_cad_folder_title);
                result.findViewById(R.id.zw_cad_folder_pin_icon).setVisibility(View.GONE);
                result.findViewById(R.id.zw_cad_folder_pin_title).setVisibility(View.GONE);

                result.setTag(vh);
            } else {
                result = convertView;
                vh = (FolderViewHolder)result.getTag();
            }

            bindFolderItem(vh, (ZWMetaData)getItem(position));

            return result;
        }
    }
}
