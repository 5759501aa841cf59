/*
 * Shows the subfolders of one folder and lets the user drill into a subfolder by pushing a new
 * instance of the same fragment onto the back stack. The folder's metadata is resolved through
 * DeviceUtils from the fragment's arguments. On first creation it fills the children either from
 * local storage or, for network folders, through a FolderSyncTask whose callbacks remove the
 * client listener added before the sync. The adapter reads the shared metaData children directly
 * and caches only the folder count, so every reload must invalidate that count and notify the
 * adapter. While resumed, a connectivity receiver unwinds the back stack if a network folder loses
 * its connection.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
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
import android.widget.TextView;

import com.BraroTra.CPSDK.AppResources;
import com.BraroTra.CPSDK.Activity.ClientListenerHelper;
import com.BraroTra.CPSDK.Activity.ZWSelectFolderActivity;
import com.BraroTra.CPSDK.Client.CPSDKClient;
import com.BraroTra.CPSDK.Client.Operation.ClientOperation;
import com.BraroTra.CPSDK.Client.Operation.FolderSyncTask;
import com.BraroTra.CPSDK.Meta.ZWMetaData;
import com.BraroTra.CPSDK.Utilities.DeviceUtils;
import com.BraroTra.CPSDK.Utilities.PathUtils;
import com.BraroTra.CPSDK.Utilities.DownloadError;

/**
 * A fragment representing a list of Items.
 * 文件夹列表
 */
public final class ZWSelectFolderListFragment extends ListFragment
{
    /**
     * Bundle key under which initialLoad is kept in the saved instance state.
     */
    private final String initialTag = "Initial";
    
    /**
     * The item click handler later reads "MetaType" and "ClientIndex" back from these arguments,
     * so a child fragment keeps the same meta type and client as its parent.
     */
    public static ZWSelectFolderListFragment newInstance(int metaType, int clientIndex, String name)
    {
        ZWSelectFolderListFragment f = new ZWSelectFolderListFragment();
        DeviceUtils.putArguments(f, metaType, clientIndex, name);
        
        return f;
    }

    /**
     * Sync operation in flight for a network folder; cleared when it reports success or failure,
     * and cancelled in onDestroy if still set.
     */
    private ClientOperation task = null;
    
    private CPSDKClient client;
    private ZWMetaData metaData;
    private FolderAdapter adapter;
    
    /**
     * True until the folder contents have been loaded once; with setRetainInstance(true) the same
     * instance returns after a configuration change, so this flag keeps onActivityCreated from
     * loading again.
     */
    private boolean initialLoad = false;
    
    private BroadcastReceiver receiver;
    
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ZWSelectFolderListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.client = DeviceUtils.getClient(this);
        this.metaData = DeviceUtils.getMetaData(this, this.client);
        // Without metadata there is nothing to list, so the fragment removes itself; the commit
        // runs asynchronously, which is why onActivityCreated repeats the null check.
        if (this.metaData == null)
        {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
            return;
        }
        
        // A restored state carries the stored flag, while a fresh creation always starts with a
        // pending load.
        if (savedInstanceState != null)
            this.initialLoad = savedInstanceState.getBoolean(this.initialTag);
        else
            this.initialLoad = true;
        
        this.setRetainInstance(true);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(this.initialTag, this.initialLoad);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // The removal queued in onCreate has not yet taken effect, so a null metaData must stop
        // setup here too.
        if (this.metaData == null)
        {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
            return;
        }
        
        this.adapter = new FolderAdapter();
        this.setListAdapter(this.adapter);
        
        this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i counts folders only, so getItem skips non-folder children to find the
                // tapped entry.
                ZWMetaData m = (ZWMetaData)ZWSelectFolderListFragment.this.adapter.getItem(i);
                
                FragmentTransaction ft = ZWSelectFolderListFragment.this.getActivity().getFragmentManager().beginTransaction();
                ZWSelectFolderListFragment f = ZWSelectFolderListFragment.newInstance(
                        ZWSelectFolderListFragment.this.getArguments().getInt("MetaType"),
                        ZWSelectFolderListFragment.this.getArguments().getInt("ClientIndex"),
                        m.getName());
                // Adding the replacement to the back stack lets the back button return to this
                // folder level.
                ft.replace(AppResources.ViewIds.FragmentContainer, f, null);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        
        if (this.initialLoad)
        {
            // meta type 4 is a network folder
            if (this.metaData.getLevel() == 4)
            {
                this.loadNetworkFolders();
            }
            else
            {
                this.loadLocalFiles();
                // The local load changes the children of metaData, so the cached folder count is
                // reset before the list is redrawn.
                this.adapter.invalidateCount();
                this.adapter.notifyDataSetChanged();
            }
            // Cleared after either branch, so neither kind of folder is loaded again when the
            // activity is recreated.
            this.initialLoad = false;
        }
        
        // listen the connectivity change
        // if without net pop to the most top fragment if user doing open cloud operation
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only network folders react to losing connectivity; local folders stay usable
                // offline.
                if(!DeviceUtils.isNetworkAvailable() && ZWSelectFolderListFragment.this.metaData.getLevel() == 4)
                {
                    // Popping inclusively from the first back-stack entry removes every folder and
                    // client screen pushed since the root, not just this one.
                    ZWSelectFolderListFragment.this.getActivity().getFragmentManager().
                            popBackStack(ZWSelectFolderListFragment.this.getActivity().getFragmentManager().
                                            getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            };
        };
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Posted through the activity holder, so the listener removal runs later on that holder
        // rather than immediately.
        this.removeClientListener();
        if (this.task != null)
        {
            // A sync that is still running is cancelled and its reference dropped along with the
            // fragment.
            this.task.cancel();
            this.task = null;
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        ((ZWSelectFolderActivity)this.getActivity()).updateTitle(this.client, this.metaData);
        
        // register broadcast receiver
        IntentFilter iFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on every resume and unregistered in onPause, so it only acts
        // while this fragment is in the foreground.
        this.getActivity().registerReceiver(receiver, iFilter);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        if(receiver != null)
            this.getActivity().unregisterReceiver(receiver);
    }

    /**
     * Adapter over the folder children of metaData; getCount and getItem both skip children that
     * are not folders.
     */
    private class FolderAdapter extends BaseAdapter
    {
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row is inflated only when no convertView is offered; otherwise the ViewHolder kept
            // in the tag saves repeated findViewById calls.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.simplefilelistrow, viewGroup, false);
                holder = new ViewHolder();
                holder.icon = (ImageView)convertView.findViewById(AppResources.ViewIds.item_image);
                holder.title = (TextView)convertView.findViewById(AppResources.ViewIds.item_text);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            ZWSelectFolderListFragment.this.bindRow(holder, (ZWMetaData) this.getItem(i));
            return convertView;
        }

        /**
         * A value of -1 marks the count as stale, so getCount recounts on its next call.
         */
        private int cachedCount = -1;
        @Override
        public int getCount() {
            // One pass over the children fills the cache; for children [file, folder, file,
            // folder] it becomes 2 and stays so until invalidateCount resets it.
            if (this.cachedCount < 0)
            {
                this.cachedCount = 0;
                for (ZWMetaData m : ZWSelectFolderListFragment.this.metaData.getChildren())
                {
                    if (m.isFolder())
                        ++this.cachedCount;
                }
            }
            return this.cachedCount;
        }

        @Override
        public Object getItem(int i) {
            for (ZWMetaData m : ZWSelectFolderListFragment.this.metaData.getChildren())
            {
                // Short-circuit evaluation decrements i only for folders. With children [file,
                // folderA, file, folderB] and i = 1, folderA sees 1 and leaves 0, then folderB
                // matches and is returned; an index past the last folder yields null.
                if (m.isFolder() && i-- == 0)
                    return m;
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        
        public void invalidateCount()
        {
            this.cachedCount = -1;
        }
    };
    
    private class ViewHolder
    {
        ImageView icon;
        TextView title;
    }

    private void bindRow(ViewHolder holder, ZWMetaData m)
    {
        // Icon and label both come from the client, with the localized path reduced by PathUtils
        // to a display name.
        holder.icon.setImageResource(this.client.thumbImageResourceWithMeta(m));
        holder.title.setText(PathUtils.getDisplayName(this.client.localizedPath(m)));
    }
    
    private void addClientListener() {
        // The helper receives whatever activity the holder carries when the posted Runnable runs.
        ZWSelectFolderActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                ClientListenerHelper.addClientListener(ZWSelectFolderActivity.activityHolder.getActivity());
            }
        });
    }

    private void removeClientListener() {
        ZWSelectFolderActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                ClientListenerHelper.removeClientListener(ZWSelectFolderActivity.activityHolder.getActivity());
            }
        });
        
    }
    
    private void loadLocalFiles() {
        this.client.loadLocalFile(this.metaData);
    }
    
    private void loadNetworkFolders() {
        // Offline, nothing is loaded and the list keeps whatever children metaData already holds.
        if (DeviceUtils.isNetworkAvailable())
        {
            // The client listener is added before the sync is set up and removed in both outcome
            // callbacks.
            this.addClientListener();
            FolderSyncTask task = new FolderSyncTask();
            this.task = task;
            task.setClient(this.client);
            task.setMetaData(this.metaData);
            task.setShowProgress(true);
            task.setListener(new ClientOperation.Listener() {
                @Override
                public void onSuccess() {
                    ZWSelectFolderListFragment.this.removeClientListener();
                    // A successful sync changed the children, so the count cache is reset before
                    // redrawing.
                    ZWSelectFolderListFragment.this.adapter.invalidateCount();
                    ZWSelectFolderListFragment.this.adapter.notifyDataSetChanged();
                    ZWSelectFolderListFragment.this.task = null;
                }
                
                @Override
                public void onFailure(DownloadError error) {
                    // On failure the list is not refreshed; only the listener and the task
                    // reference are released.
                    ZWSelectFolderListFragment.this.removeClientListener();
                    ZWSelectFolderListFragment.this.task = null;
                }
            });
        }
    }

}
