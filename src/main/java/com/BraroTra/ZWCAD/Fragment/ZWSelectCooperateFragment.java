/*
 * Shows one level of a folder tree held by the current client and lets the user descend into a
 * folder or return the shown folder's path to the calling activity. onCreate looks up the
 * "MetaPath" argument through the client, and the fragment removes itself if nothing is found. The
 * first time the fragment is shown, a forced-refresh CooperateTask runs on that meta under a
 * progress indicator. On success the adapter's cached folder count is reset and the list redrawn.
 * Tapping a row pushes a new instance of this fragment for that child onto the back stack, so each
 * level is its own fragment.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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

import com.BraroTra.ZWCAD.Activity.ActivityHelper;
import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.BraroTra.ZWCAD.Utilities.ScreenUtils;
import com.BraroTra.ZWCAD.Utilities.ServerError;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.Task.CooperateTask;
import com.BraroTra.ZWCAD.Client.Task.MetaTask;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;

public class ZWSelectCooperateFragment extends Fragment {
    private ListView listView;
    private MetaListAdapter adapter;
    private ZWMetaData meta;
    ZWClient client;
    private ZWCommonActionbarCenter actionbar;
    private Button bottomButton;
    /**
     * Kept so onDestroy can cancel a sync still in progress; set back to null by both sync
     * callbacks.
     */
    private MetaTask syncTask = null;

    private final String initialKey = "Initial";
    /**
     * True only for a fresh creation, and cleared after the first sync so a retained or restored
     * instance does not sync again.
     */
    private boolean initial = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = ClientManager.getInstance().getCurrentClient();
        String metaPath = getArguments().getString("MetaPath");
        // An unknown path leaves meta null; the fragment then removes itself and skips the rest of
        // setup, including setRetainInstance.
        meta = client.getMeta(metaPath);
        if (meta == null) {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
            return;
        }

        if (savedInstanceState != null) {
            initial = savedInstanceState.getBoolean(initialKey);
        } else {
            initial = true;
        }
        // Retaining the instance keeps client, meta, syncTask and initial across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(initialKey, initial);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Checked again because the removal committed in onCreate is asynchronous, so this
        // lifecycle call can still arrive with a null meta.
        if (meta == null) {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
            return;
        }

        // Done here rather than in onCreate because listView only exists after onCreateView.
        adapter = new MetaListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Positions count folders only, so getItem maps a row to the nth folder child, not
                // the nth child.
                ZWMetaData usrMeta = (ZWMetaData) adapter.getItem(position);
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment partFragment = new ZWSelectCooperateFragment();
                Bundle bundle = new Bundle();
                // The child's name becomes the next fragment's MetaPath, which that fragment
                // resolves through client.getMeta.
                bundle.putString("MetaPath", usrMeta.getName());
                partFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.FragmentContainer, partFragment);
                // The back stack entry is what the right action-bar button pops to return to this
                // level.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        //start displaying meta list
        if (initial) {
            startSync();
            initial = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.choosefolderwindow, container, false);

        actionbar = (ZWCommonActionbarCenter) ret.findViewById(R.id.filelist_actionbar);
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button abandons the whole selection, not just this level.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        actionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });

        bottomButton = (Button) ret.findViewById(R.id.fileList_buttomtext);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelectedMeta();
            }
        });

        listView = (ListView) ret.findViewById(R.id.filelist_listview);
        listView.setVisibility(View.VISIBLE);

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (meta == null) {
            return;
        }
        actionbar.setTitle(meta.getName());

        // split drops trailing empty strings, so "/Team" gives ["", "Team"] (length 2): the up
        // button and the select button are hidden at that level. "/Team/Docs" gives length 3, so
        // both buttons are shown.
        String[] metas = meta.getName().split("/");
        if (metas.length == 2) {
            actionbar.hideRightButton();
            bottomButton.setVisibility(View.GONE);
        } else {
            actionbar.getRightBtn().setVisibility(View.VISIBLE);
            bottomButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a progress indicator left up by a sync that never called back.
        hideProgress();
        if (syncTask != null) {
            syncTask.cancel();
            syncTask = null;
        }
    }

    private void startSync() {
        // Without a network no task starts and no progress is shown; the list shows whatever
        // children meta already holds.
        if (ScreenUtils.isNetworkAvailable()) {
            ActivityHelper.showProgress(getActivity());
            CooperateTask task = new CooperateTask();
            syncTask = task;
            task.setClient(client);
            task.setMeta(meta);
            task.setForceRefresh(true);
            task.start(new MetaTask.SyncListener() {
                @Override
                public void onSuccess() {
                    hideProgress();
                    // The cached count must be cleared before notifying, or getCount would keep
                    // returning the count from before the refresh.
                    adapter.invalidateCount();
                    adapter.notifyDataSetChanged();
                    syncTask = null;
                }

                @Override
                public void onFailure(ServerError error) {
                    // On failure the list is left as it was.
                    hideProgress();
                    syncTask = null;
                }
            });
        }
    }

    private void hideProgress() {
        ActivityHelper.hideProgress(getActivity());
    }

    private void returnSelectedMeta() {
        Intent intent = new Intent();
        // The result uses the same "MetaPath" key the fragment receives its argument under.
        intent.putExtra("MetaPath", meta.getName());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private class MetaListAdapter extends BaseAdapter {
        /**
         * A value of -1 means the count is not computed yet; getCount fills it lazily and
         * invalidateCount resets it.
         */
        private int cachedCount = -1;

        @Override
        public int getCount() {
            // Counts only folder children; for children [folder A, file x, folder B] the count is
            // 2.
            if (cachedCount < 0) {
                cachedCount = 0;
                for (ZWMetaData item : meta.getChildren()) {
                    if (item.isFolder()) {
                        cachedCount += 1;
                    }
                }
            }
            return cachedCount;
        }

        @Override
        public Object getItem(int position) {
            // Walks the children, decrementing index at each folder. Position 1 in the example
            // above skips A and x and returns B. A position past the last folder yields null.
            int index = position;
            for (ZWMetaData item : meta.getChildren()) {
                if (item.isFolder()) {
                    if (index == 0) {
                        return item;
                    }
                    index -= 1;
                }
            }
            return null;
        }

        public void invalidateCount() {
            cachedCount = -1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Only newly inflated rows need infoContent hidden; recycled rows already have it
            // hidden.
            if (rowView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                rowView = layoutInflater.inflate(R.layout.simplelistrow, parent, false);
                View view = rowView.findViewById(R.id.infoContent);
                view.setVisibility(View.GONE);
            }

            // set text
            TextView infoTitleText = (TextView) rowView.findViewById(R.id.infoTitle);
            ZWMetaData metaData = (ZWMetaData) getItem(position);
            infoTitleText.setText(metaData.getName());

            return rowView;
        }
    }
}
