/*
 * Browses a team's folder tree one level per fragment and returns the chosen folder's path as the
 * activity result. Each instance resolves its folder from the "MetaPath" argument and lists only
 * that folder's sub-folders through CooperateAdapter. Tapping a sub-folder pushes a new instance
 * onto the back stack, so going back walks up the tree. On its first attach, a fresh instance
 * prepares a recursive sync behind a progress dialog; on success, the adapter's cached count is
 * invalidated and the list is redrawn. The confirm button finishes with the current folder's path,
 * and the team root itself cannot be confirmed.
 */
package com.BraroTra.CPSDK.Fragment;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.CPSDK.AppResources;
import com.BraroTra.CPSDK.Activity.ProgressDialogs;
import com.BraroTra.CPSDK.Client.CPSDKClient;
import com.BraroTra.CPSDK.Client.ClientManager;
import com.BraroTra.CPSDK.Client.Operation.FolderSyncTask;
import com.BraroTra.CPSDK.Client.Operation.ClientOperation;
import com.BraroTra.CPSDK.Meta.ZWMetaData;
import com.BraroTra.CPSDK.Utilities.DeviceUtils;
import com.BraroTra.CPSDK.Utilities.DownloadError;

public class ZWSelectCooperateFragment extends Fragment {
    CPSDKClient cpClient;
    private ZWMetaData meta;
    private CooperateAdapter cooperateAdapter;
    private ListView listView;
    private ZWCommonActionbar actionbar;
    private Button confirmButton;
    private ClientOperation syncTask = null;

    /**
     * Bundle key under which initialSync is saved, so a recreated fragment does not sync again.
     */
    private final String initialStateKey = "Initial";
    /**
     * True for a brand-new instance; cleared once the first sync is prepared, and kept in the
     * saved instance state.
     */
    private boolean initialSync = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cpClient = ClientManager.getInstance().getCPClient();

        Bundle args = getArguments();
        String metaPath = args.getString("MetaPath");
        meta = cpClient.getMeta(metaPath);
        // An unknown path removes this fragment. Because the commit is applied later,
        // onActivityCreated checks meta again.
        if (meta == null) {
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
            return;
        }

        // When restoring from saved state, the stored flag is kept; only a brand-new instance
        // starts with a sync pending.
        if (savedInstanceState != null) {
            initialSync = savedInstanceState.getBoolean(initialStateKey);
        } else {
            initialSync = true;
        }

        // This line is reached only when meta resolved, so a fragment that removed itself is never
        // retained.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(initialStateKey, initialSync);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (meta == null) {
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
            return;
        }

        // The adapter is built here, after the meta check, and listView is already set because
        // onCreateView runs before onActivityCreated.
        cooperateAdapter = new CooperateAdapter();
        listView.setAdapter(cooperateAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped folder opens as a new instance that replaces this one. It is added to
                // the back stack, so the right action-bar button or the back key returns here.
                ZWMetaData listMeta = (ZWMetaData) cooperateAdapter.getItem(position);
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                ZWSelectCooperateFragment fragment = new ZWSelectCooperateFragment();
                Bundle args = new Bundle();
                args.putString("MetaPath", listMeta.getPath());
                fragment.setArguments(args);
                transaction.replace(AppResources.ViewIds.FragmentContainer, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Clearing the flag stops a retained instance that is re-attached after rotation from
        // repeating the sync.
        if (initialSync) {
            startSync();
            initialSync = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(AppResources.LayoutIds.choosefolderwindow, container, false);

        actionbar = (ZWCommonActionbar) fragmentView.findViewById(AppResources.ViewIds.filelist_actionbar);
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button abandons the whole picker with RESULT_CANCELED, however deep the
                // user has browsed.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        actionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right button goes up one folder by popping the back stack; onResume hides it
                // at the team root.
                getActivity().getFragmentManager().popBackStack();
            }
        });

        confirmButton = (Button) fragmentView.findViewById(AppResources.ViewIds.fileList_buttomtext);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        listView = (ListView) fragmentView.findViewById(AppResources.ViewIds.filelist_listview);
        listView.setVisibility(View.VISIBLE);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (meta == null) return;
        actionbar.setTitle(meta.getName());
        // A path with a leading slash splits with an empty first element: "/TeamA" gives ["",
        // "TeamA"], length 2, which is the team root, where going up and confirming are hidden.
        // "/TeamA/Docs" gives length 3 and shows both.
        String[] components = meta.getPath().split("/");
        if (components.length == 2) {
            actionbar.setRightBtnVisible(false);
            confirmButton.setVisibility(View.GONE);
        } else {
            actionbar.setRightBtnVisible(true);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The progress dialog is also hidden here, so destroying the fragment mid-sync does not
        // leave it on screen.
        dismissProgress();

        if (syncTask != null) {
            syncTask.cancel();
            syncTask = null;
        }
    }

    private class CooperateAdapter extends BaseAdapter {
        /**
         * -1 means the folders have not been counted yet; invalidateCount resets it after a sync
         * changes the children.
         */
        private int cachedCount = -1;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is supplied; the info line is hidden so
            // only the folder name shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.simplelistrow, parent, false);
                convertView.findViewById(AppResources.ViewIds.infoContent).setVisibility(View.GONE);
            }
            ZWMetaData meta = (ZWMetaData) getItem(position);
            ((TextView) convertView.findViewById(AppResources.ViewIds.infoTitle)).setText(meta.getName());
            return convertView;
        }

        // Counts the folder entries once and caches the result until invalidated
        @Override
        public int getCount() {
            if (cachedCount < 0) {
                cachedCount = 0;
                // Only folders are counted, so the children [file, folderA, file, folderB] give 2.
                for (ZWMetaData meta : meta.getSubMetas()) {
                    if (meta.isFolder()) cachedCount += 1;
                }
            }
            return cachedCount;
        }

        @Override
        public Object getItem(int position) {
            // Walks the children, counting only folders, and returns the position-th folder in the
            // same order getCount uses. With [file, folderA, file, folderB], position 1 yields
            // folderB. Each call is linear in the number of children.
            int index = 0;
            for (ZWMetaData child : meta.getSubMetas()) {
                if (child.isFolder()) {
                    if (index == position) return child;
                    index += 1;
                }
            }
            // A position past the last folder returns null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void invalidateCount() {
            cachedCount = -1;
        }
    }

    private void startSync() {
        if (!DeviceUtils.isNetworkAvailable()) return;

        ProgressDialogs.show(getActivity());

        FolderSyncTask task = new FolderSyncTask();
        syncTask = task;
        task.setClient(cpClient);
        task.setMeta(meta);
        // The sync is recursive, so it covers the whole subtree below this folder, unlike the
        // single-level sync used to find a team's first folder.
        task.setRecursive(true);
        task.setListener(new ClientOperation.Listener() {
            @Override
            public void onSuccess() {
                dismissProgress();
                // The cached folder count must be reset before notifying, or the list would keep
                // drawing the old number of rows.
                cooperateAdapter.invalidateCount();
                cooperateAdapter.notifyDataSetChanged();
                syncTask = null;
            }

            @Override
            public void onError(DownloadError error) {
                dismissProgress();
                syncTask = null;
            }
        });
    }

    private void dismissProgress() {
        ProgressDialogs.hide(getActivity());
    }

    private void confirmSelection() {
        Intent data = new Intent();
        // Returns the folder currently shown, under the same "MetaPath" key that the location
        // fragment reads for request code 2.
        data.putExtra("MetaPath", meta.getPath());
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
