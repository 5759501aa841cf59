/*
 * Lists one folder of a storage client so the user can pick a file of a given type, and returns
 * the picked file's meta type, client index and path to the calling activity. onCreate resolves
 * the client and the folder from the fragment arguments through DeviceUtils and reads the
 * "FileType" argument. onActivityCreated then builds the filtered files list, which
 * FileListAdapter serves and bindView draws. Tapping a folder pushes a new instance for it with
 * the same arguments, so going back climbs the tree, and tapping a file finishes the activity. The
 * host must be ZWSelectFileActivity, whose title is updated on each resume.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.CPSDK.AppResources;
import com.BraroTra.CPSDK.Activity.ZWSelectFileActivity;
import com.BraroTra.CPSDK.Client.CPSDKClient;
import com.BraroTra.CPSDK.Client.ClientManager;
import com.BraroTra.CPSDK.Meta.ZWMetaData;
import com.BraroTra.CPSDK.Utilities.ZWFileTypeManager;
import com.BraroTra.CPSDK.Utilities.DeviceUtils;
import com.BraroTra.CPSDK.Utilities.PathUtils;

import java.util.ArrayList;

public class ZWSelectFileListFragment extends ListFragment {
    private CPSDKClient cpClient;
    private ZWMetaData folderMeta;
    private ZWFileTypeManager.FileType fileType;
    /**
     * Rows for the current folder, rebuilt whenever onActivityCreated runs; the adapter indexes
     * straight into this list.
     */
    private ArrayList<ZWMetaData> files;
    private FileListAdapter fileAdapter;

    /**
     * Cache of a row's child views, stored as the row's tag so a reused row skips the view
     * lookups.
     */
    private class ViewHolder {
        ImageView thumbnail;
        TextView title;
    }

    /**
     * The FileType argument is not set here; callers add it to the returned fragment's arguments
     * afterwards, as the folder click handler does.
     */
    public static ZWSelectFileListFragment newInstance(int metaType, int clientIndex, String path) {
        ZWSelectFileListFragment fragment = new ZWSelectFileListFragment();
        DeviceUtils.setFragmentArgs(fragment, metaType, clientIndex, path);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cpClient = DeviceUtils.resolveClient(this);
        folderMeta = DeviceUtils.resolveFolder(this, cpClient);
        fileType = (ZWFileTypeManager.FileType) getArguments().getSerializable("FileType");
        // An unresolved folder removes the fragment without retaining it, and onActivityCreated
        // checks again because the removal is committed later.
        if (folderMeta == null) {
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
            return;
        }

        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (folderMeta == null) {
            return;
        }

        // Has the client load the folder's local files before the folder's sub-metas are read.
        cpClient.loadLocalFile(folderMeta);
        files = new ArrayList<ZWMetaData>();
        // Folders are always listed; files only when they match the requested type and sync state
        for (ZWMetaData meta : folderMeta.getSubMetas()) {
            if (meta.isFolder()) {
                files.add(meta);
            } else{
                // A non-folder entry is kept only when its path maps to the requested file type
                // and its sync state is downloaded, not latest or none; any other sync state hides
                // it.
                if (ZWFileTypeManager.getFileType(meta.getPath()) == fileType &&
                        (meta.getSyncType() == ZWMetaData.ZWSyncType.SynDownloaded
                                || meta.getSyncType() == ZWMetaData.ZWSyncType.SynNotLatest
                                || meta.getSyncType() == ZWMetaData.ZWSyncType.SynNone)) {
                    files.add(meta);
                }
            }
        }

        fileAdapter = new FileListAdapter();
        setListAdapter(fileAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ZWMetaData listMeta = (ZWMetaData) fileAdapter.getItem(i);
                if (listMeta.isFolder()) {
                    FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                    // Forwards the same meta type and client index, and copies fileType into the
                    // new arguments because newInstance does not set it.
                    ZWSelectFileListFragment fragment = newInstance(getArguments().getInt("MetaType"),
                            getArguments().getInt("ClientIndex"),
                            listMeta.getPath());
                    fragment.getArguments().putSerializable("FileType", fileType);
                    transaction.replace(AppResources.ViewIds.FragmentContainer, fragment, null);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    Intent data = new Intent();
                    data.putExtra("MetaType", listMeta.getMetaType());
                    // Meta type 4 reports which client holds the file: -2 for the client returned
                    // by getCPClient, otherwise that client's index in ClientManager. Every other
                    // meta type reports -1.
                    if (listMeta.getMetaType() == 4) {
                        if (cpClient == ClientManager.getInstance().getCPClient()) {
                            data.putExtra("ClientIndex", -2);
                        } else {
                            data.putExtra("ClientIndex", ClientManager.getInstance().indexOfClient(cpClient));
                        }
                    } else {
                        data.putExtra("ClientIndex", -1);
                    }
                    data.putExtra("MetaPath", listMeta.getPath());
                    Activity activity = getActivity();
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host to be ZWSelectFileActivity. The title follows this folder
        // each time the fragment resumes, including after popping back to it.
        ZWSelectFileActivity selectFileActivity = (ZWSelectFileActivity) getActivity();
        selectFileActivity.updateTitle(cpClient, folderMeta);
    }

    private class FileListAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row gets its holder created and tagged; a recycled row reuses the holder found
            // in its tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(AppResources.LayoutIds.simplefilelistrow, parent, false);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(AppResources.ViewIds.item_image);
                holder.title = (TextView) convertView.findViewById(AppResources.ViewIds.item_text);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            ZWMetaData meta = (ZWMetaData) getItem(position);
            ZWSelectFileListFragment.this.bindView(holder, meta);

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private void bindView(ViewHolder holder, ZWMetaData meta) {
        // The icon resource comes from the client for this meta, and the title is the client's
        // localized path passed through PathUtils.formatPath.
        holder.thumbnail.setImageResource(cpClient.thumbImageResourceWithMeta(meta));
        holder.title.setText(PathUtils.formatPath(cpClient.localizedPath(meta)));
    }
}
