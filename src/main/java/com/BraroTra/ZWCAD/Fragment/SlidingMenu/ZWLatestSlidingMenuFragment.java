/*
 * Lists recently opened drawings and opens them in the drawing viewer. On every resume it reads up
 * to 15 of the newest rows from the latest table in openlatest.db. Each row's stored client name
 * is matched to a client, and that client's metadata tree is searched for the file whose full path
 * equals the stored path. Rows with no match are dropped and duplicates are removed. Tapping a
 * cloud file (sort mode 5) that is not yet on the device, while on a non-Wi-Fi network, first asks
 * for confirmation with request code 101. The answer arrives in onActivityResult, which reopens
 * the remembered row. openItem starts a background download when needed and then opens the viewer.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ProgressHelper;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Task.BackgroundTask;
import com.BraroTra.ZWCAD.Client.Task.ClientDownloadTask;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.BraroTra.ZWCAD.Meta.LatestFileDatabase;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import app.file.AnalyticsBase;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.OAuthError;
import com.BraroTra.ZWCAD.Utilities.StringUtils;
import app.error.ToastHelper;
import com.BraroTra.ZWCAD.ZWApplication;

import java.util.Iterator;
import java.util.List;

public class ZWLatestSlidingMenuFragment extends Fragment implements SlidingMenuContent {
    private LatestFileDatabase metaDataManager;
    private ListView listView;
    /**
     * Stays null until the first load succeeds; the adapter reports zero rows until then.
     */
    private List<ZWMetaData> metaList;
    private RecentFilesAdapter latestAdapter;
    
    private BackgroundTask clientTask;
    private List<Object> pendingItems = new java.util.ArrayList<Object>();
    private BackgroundTask downloadTask;
    
    private View rootView;
    /**
     * Holds the tapped row between the click and the confirmation result, because the dialog
     * answers later through onActivityResult.
     */
    private int clickedPosition = -1;
    
    /**
     * Must equal the 101 passed to showConfirm in the click listener, or a confirmed download
     * would never open the file.
     */
    private int downloadRequestCode = 101;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        setHasOptionsMenu(true);
        
        AnalyticsBase.logEvent("View Recent Drawings");
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        activity.setTitle(R.string.LatestDrawings);

        ActionBar actionBar = activity.getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
                
        // setupList uses listView, which onCreateView has already set by the time
        // onActivityCreated runs.
        setupList();
        
        ((ZWMainActivity)getActivity()).setSubMenuShown(true);
        ((ZWMainActivity)getActivity()).setSlidingLocked(true);
    }
    
    private void loadRecentFiles() {
        // This anonymous client only supplies the database path through rootLocalPath; the same
        // variable is later reassigned to the client that matches each row.
        ZWClient client = new ZWClient() {

            @Override
            public String rootLocalPath() {

                return ZWLatestSlidingMenuFragment.this.getActivity().getDatabasePath("openlatest.db").getPath();
            }

        };
        ClientManager.getInstance().getClients();
        String dbPath = getActivity().getDatabasePath("openlatest.db").getPath();
        SQLiteDatabase db = null;
        dbPath = client.rootLocalPath();
        try {
            // The flags create the file if it is missing, skip localized collators and open it for
            // reading and writing. Any failure to open returns early, leaving the list and adapter
            // unchanged.
            db = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
            if (db == null) {
                return;
            }
            if (!db.isOpen()) {
                return;
            }
        } catch (SQLiteException e) {
            return;
        }

        metaDataManager = LatestFileDatabase.getInstance(getActivity());
        // The table is created if needed, so the query below also works on a new, empty database.
        db.execSQL("create table if not exists latest("
                + " _id integer primary key autoincrement," + "name text not null,"
                + "path text not null," + "fileName text not null)");
        // Rows come newest first by autoincrement id, and limit 0,15 takes at most 15 of them
        // starting at offset 0.
        Cursor cursor = db.rawQuery("select * from latest order by _id desc limit 0,15", null);
        metaList = new java.util.ArrayList<ZWMetaData>();
        while (cursor.moveToNext()) {               
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String clientname = cursor.getString(cursor.getColumnIndex("name"));
            // The stored name is compared first against the local-drawings label or the local
            // client's description, then against the SD card client's description. Only after that
            // are all clients scanned, and the first one whose description matches is used.
            if(clientname.equals(getActivity().getString(R.string.LocalDrawings)) || clientname.equals(ClientManager.getInstance().getLocalClient().getDescription())) {
                client = ClientManager.getInstance().getLocalClient();
            }
            else if (clientname.equals(ClientManager.getInstance().getSdCardClient().getDescription())) {
                client = ClientManager.getInstance().getSdCardClient();
            }
            else {
                for(ZWClient candidate : ClientManager.getInstance().getClients()) {
                    if(clientname.equals(candidate.getDescription())) {
                        client = candidate;
                        break;
                    }
                }
            }
            
            ZWMetaData meta = findMetaByPath(client.getRootMeta(), client, path);
            if (meta != null) {
                // The same file can appear in several rows; contains keeps only its first, newest
                // entry, so fewer than 15 rows can be shown.
                if (!metaList.contains(meta)) {
                    metaList.add(meta);
                }
            }    
        }

        cursor.close();
        db.close();
        // The adapter reads metaList directly, so it only needs to be told that the data changed.
        latestAdapter.notifyDataSetChanged();
    }
    
    /**
     * Searches the tree depth first, in child order. Each folder is searched recursively before
     * its later siblings, and the first file whose built path equals path is returned; if none
     * matches, the result is null. The built path is the client's root path plus the child's name,
     * except for client types 101 and 104, which use rootLocalPath instead. For example, a root
     * path of /docs/ and a child named a.dwg give /docs/a.dwg.
     */
    public ZWMetaData findMetaByPath(ZWMetaData meta, ZWClient client, String path) {
        List<ZWMetaData> metaList = meta.getChildren();
        for (Iterator<ZWMetaData> it = metaList.iterator(); it.hasNext();) {
            ZWMetaData m = it.next();
            if(m.isFolder()){
                ZWMetaData test = findMetaByPath(m, client, path);
                if(test != null) {
                    return test;
                }
                continue;
            }
            
            String fullPath = client.getRootPath() + m.getName();
            if(client.getClientType() == 101 
                    || client.getClientType() == 104) {
                fullPath = client.rootLocalPath() + m.getName();
            }
            if (fullPath.equals(path)) {
                return m;
            }
        }  
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.simplelistview, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv_latest);

        return rootView;
    }
    
    private BaseAdapter getAdapter() {

        return latestAdapter;
    }

    private void setupList() {
        
        latestAdapter = this.new RecentFilesAdapter();
        listView.setAdapter(latestAdapter);
        
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                // getItemId returns the position, so id here is the row's position.
                if (id < 0)
                    return;
                
                clickedPosition = (int)id;
                
                ZWMetaData metaData = (ZWMetaData) getAdapter().getItem(position);
                boolean needOpen = true;                        
                
                // Ask for confirmation before opening a file that is not downloaded yet.
                if (metaData.getSortMode() == 5
                        && metaData.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded
                        && metaData.getSyncState() != ZWMetaData.ZWSyncType.SynNotLatest) {

                    // The prompt appears only on a network that is not Wi-Fi and only while
                    // doNotRemind is unset. When offline, the tap goes straight to openItem, which
                    // shows the no-connection message.
                    if (DeviceUtils.isNetworkAvailable() && !DeviceUtils.isWifiConnected()) {
                        if (!ZWConfirmDoSomethingFragment.doNotRemind) {
                            ZWConfirmDoSomethingFragment.showConfirm(ZWLatestSlidingMenuFragment.this, 
                                    ZWConfirmDoSomethingFragment.ConfirmType.DOWNLOAD, 101);
                            needOpen = false;
                        }  
                    }
                }
                       
                if (needOpen) {
                    openItem(clickedPosition);
                }
            }
            
        });
    }
    
    /**
     * Rows whose metadata has no client are ignored when tapped.
     */
    private void openItem(int position) {               
        ZWMetaData metaData = (ZWMetaData) getAdapter().getItem(position);
        ZWClient client = metaData.getClient();
        
        if(client == null) {
            return;
        }
        
        //下载网络文件
        if (metaData.getSortMode() == 5) {
            // Offline, a cloud file can still open if a downloaded copy exists, meaning the state
            // is SynDownloaded or SynNotLatest; otherwise a message is shown and nothing opens.
            if (!DeviceUtils.isNetworkAvailable()
                    && metaData.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded
                    && metaData.getSyncState() != ZWMetaData.ZWSyncType.SynNotLatest) {

                ToastHelper.showMessageById(R.string.NoConnection);                        
                return;
            }

            // SynNotLatest also starts a download. The download runs without a progress display,
            // and the viewer below starts right away without waiting for it; both callbacks only
            // clear downloadTask.
            if (metaData.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded) {
                downloadTask = new ClientDownloadTask();
                downloadTask.setClient(client);
                downloadTask.setMeta(metaData);
                downloadTask.setShowProgress(false);
                downloadTask.execute(new BackgroundTask.TaskCallback() {
                    @Override
                    public void onSuccess() {
                        downloadTask = null;
                    }

                    @Override
                    public void onFailure(OAuthError error) {
                        downloadTask = null;
                    }
                });
            }
        }
        
        ((ZWApplication)getActivity().getApplicationContext()).setCurrentFile(client, metaData);
        startActivity(new Intent(getActivity(), ZWDwgViewerActivity.class));
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The download prompt answers here; confirming opens the row that was tapped.
        if (requestCode == downloadRequestCode && resultCode == Activity.RESULT_OK) {
            openItem(clickedPosition);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
                
        ((ZWMainActivity)getActivity()).setSubMenuShown(false);
        ((ZWMainActivity)getActivity()).setSlidingLocked(false);
    }
   
    /**
     * Without a client, the row shows no thumbnail, the file name of the stored name, and the full
     * stored name as its path. With a client, the second line is the client's description followed
     * directly by the localized path.
     */
    public void bindItemView(ItemViewHolder viewHolder, ZWMetaData metaData) {
        ZWClient client = metaData.getClient();
        if(client == null) {
            viewHolder.thumbnail.setImageBitmap(null);
            viewHolder.nameText.setText(StringUtils.getFileName(metaData.getName()));
            viewHolder.pathText.setText(metaData.getName());
            return;
        }
        viewHolder.thumbnail.setImageBitmap(client.thumbImageWithMeta(metaData));
        
        String path = client.localizedPath(metaData);
        
        viewHolder.nameText.setText(StringUtils.getFileName(path));
        String clientDescription = client.getDescription();
        String pathDescription = clientDescription+ path;
        viewHolder.pathText.setText(pathDescription);
    }    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {

        case android.R.id.home:
            ((ZWMainActivity)getActivity()).backToMenu();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Any pending client task is cancelled and its progress indicator hidden before the list
        // is rebuilt.
        if (this.clientTask != null) {
            this.clientTask.cancel();
            this.refreshMainView();
            this.clientTask = null;
        }        
        // The list is reloaded on every resume, so coming back from the viewer shows the latest
        // order of recent files.
        loadRecentFiles();
    }
   
    private void refreshMainView() {
        ZWMainActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                ProgressHelper.hideProgress(ZWMainActivity.activityHolder.getActivity());
            }
        });
    }  
    
    private class RecentFilesAdapter extends BaseAdapter {
                           
        @Override
        public int getCount() {           
            return metaList == null ? 0 : metaList.size();
        }

        @Override
        public Object getItem(int position) {
            return metaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row ID is the position; the click listener stores it in clickedPosition and
            // later passes it to getItem.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder;
            // New rows hide the checkbox and cache their three views in a holder stored as the
            // tag; reused rows read the holder back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.filelistrow, parent, false);
                convertView.findViewById(R.id.fileCheckBox).setVisibility(View.GONE);                               
                itemViewHolder = new ItemViewHolder();                
                itemViewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.formatimg);
                itemViewHolder.nameText = (TextView)convertView.findViewById(R.id.filename);
                // The path line is shown in the row layout's size text view.
                itemViewHolder.pathText = (TextView)convertView.findViewById(R.id.size);
                
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }

            ZWMetaData meta = (ZWMetaData) getItem(position);
            bindItemView(itemViewHolder, meta);

            return convertView;
        }        
    }
    
    private class ItemViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView pathText;
    }
}
