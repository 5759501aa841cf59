/*
 * Lists the cloud sources a user can browse: a fixed first row for the team cloud, then one row
 * per client held by ClientManager. Tapping a row while the network is up opens that source's root
 * as a folder list. It opens a file list instead when the arguments carry a "FileType" entry,
 * which is copied into the new fragment. The team row requires a team login first. A client that
 * needs re-authorization first gets a MetaLoader, whose success callback opens the folder through
 * the matching activity holder.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.CPSDK.AppResources;
import com.BraroTra.CPSDK.Activity.ZWSelectFileActivity;
import com.BraroTra.CPSDK.Activity.ZWSelectFolderActivity;
import com.BraroTra.CPSDK.Client.CPSDKClient;
import com.BraroTra.CPSDK.Client.ClientManager;
import com.BraroTra.CPSDK.Client.Operation.ClientOperation;
import com.BraroTra.CPSDK.Client.Operation.MetaLoader;
import com.BraroTra.CPSDK.Utilities.DeviceUtils;
import com.BraroTra.CPSDK.Utilities.TeamManager;
import com.BraroTra.CPSDK.Utilities.DownloadError;

public class ZWSelectNetClientListFragment extends ListFragment
{
    private ClientAdapter adapter;
    /**
     * Last tapped position, handed to openClient, where position 0 is the team cloud and position
     * n is client n - 1.
     */
    private int selectedIndex;
    
    /**
     * Selects between the file-picking and folder-picking activities and list fragments
     * throughout; set once in onCreate.
     */
    boolean fileMode = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        // if FileType key exist in arguments, fileMode is true
        if(this.getArguments() != null && this.getArguments().containsKey("FileType"))
            fileMode = true;
        else
            fileMode = false;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        this.adapter = new ClientAdapter();
        ListView listView = this.getListView();
        this.setListAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Taps are ignored offline, since every row leads to network content.
                if (DeviceUtils.isNetworkAvailable())
                {
                    selectedIndex = position;
                    openClient(selectedIndex);
                }
            }
        });
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if (fileMode)
            ((ZWSelectFileActivity)this.getActivity()).showCloudDrawingsTitle();
        else
            ((ZWSelectFolderActivity)this.getActivity()).showCloudDrawingsTitle();
    }
    
    
    private class ClientAdapter extends BaseAdapter
    {
        
        private class ViewHolder
        {
            public ImageView icon;
            public TextView label;
        }
        
        @Override
        public int getCount()
        {
            // One extra row for the team cloud entry placed ahead of the clients; with three
            // clients the list has four rows.
            return ClientManager.getInstance().count() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Rows carry no item objects; clicks act on the position alone.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        
        /**
         * Row 0 has a fixed folder icon; row n asks ClientManager for the image of client n - 1.
         */
        private int getClientIcon(int index)
        {
            if (index == 0)
                return AppResources.DrawableIds.icon_filetype_folder;
            else
                return ClientManager.getInstance().getClientImageResource(index - 1);
        }
        
        private String getClientLabel(int index)
        {
            if (index == 0)
                return ZWSelectNetClientListFragment.this.getString(AppResources.StringIds.CPCloud);
            else
                return ClientManager.getInstance().getClientAtIndex(index - 1).getDescription();
        }
        
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row already holds its ViewHolder in its tag, while a new row is inflated
            // and tagged.
            if (view != null)
            {
                holder = (ViewHolder)view.getTag();
            }
            else
            {
                view = LayoutInflater.from(ZWSelectNetClientListFragment.this.getActivity()).inflate(AppResources.LayoutIds.simplefilelistrow, viewGroup, false);
                holder = new ViewHolder();
                holder.icon = (ImageView)view.findViewById(AppResources.ViewIds.item_image);
                holder.label = (TextView)view.findViewById(AppResources.ViewIds.item_text);
                view.setTag(holder);
            }
            
            // The icon is applied as the view's background resource.
            holder.icon.setBackgroundResource(this.getClientIcon(i));
            holder.label.setText(this.getClientLabel(i));
            
            return view;
        }
    };
    
    private void openClient(int index)
    {
        // The team cloud row needs a logged-in team; otherwise only the login is started and no
        // folder opens from this tap.
        if (index == 0)
        {
            if (!TeamManager.getInstance().isLoggedIn())
            {
                TeamManager.getInstance().login(this.getActivity(), 1);
            }
            else {
                // A logged-in user gets the private area, opened with client index -2 and path
                // "/Private".
                ClientManager.getInstance().getCPPrivateMeta();
                this.openFolder(-2, "/Private");
            }
        }
        else
        {
            final ClientManager clientManager = ClientManager.getInstance();
            // Converts the list position to a client index by undoing the extra first row.
            final int idx = index - 1;
            CPSDKClient c = clientManager.getClientAtIndex(idx);
            if (c.needReOAuth())
            {
                MetaLoader loader = new MetaLoader();
                loader.setClient(c);
                // The loader and its success callback use the holder of whichever activity matches
                // fileMode.
                loader.setActivityHolder(fileMode ? ZWSelectFileActivity.activityHolder : ZWSelectFolderActivity.activityHolder);
                loader.setShowProgress(true);
                loader.setListener(new ClientOperation.Listener() {
                    @Override
                    public void onSuccess() {
                        (fileMode ? ZWSelectFileActivity.activityHolder : ZWSelectFolderActivity.activityHolder).post(new Runnable() {
                            @Override
                            public void run() {
                                ZWSelectNetClientListFragment.this.openFolder(idx, "/");
                            }
                        });
                    }

                    // A failed load opens nothing, so the user stays on this list.
                    @Override
                    public void onFailure(DownloadError downloadError) {

                    }
                });
                return;
            }
            // Clients that need no re-authorization open their root right away.
            this.openFolder(idx, "/");
        }
    }
    
    /**
     * Pushes a list for the given client and path with meta type 4, which
     * ZWSelectFolderListFragment handles as a network folder and syncs; the tagged transaction
     * goes on the back stack, so back returns to this list.
     */
    private void openFolder(int clientIndex, String path)
    {
        FragmentTransaction ft = this.getActivity().getFragmentManager().beginTransaction();
        Fragment fragment;
        if (fileMode)
        {
            // if in fileMode, set FileType value to fragment arguments
            fragment = ZWSelectFileListFragment.newInstance(4, clientIndex, path);
            fragment.getArguments().putSerializable("FileType", this.getArguments().getSerializable("FileType"));
        }
        else
            fragment = ZWSelectFolderListFragment.newInstance(4, clientIndex, path);
        ft.replace(AppResources.ViewIds.FragmentContainer, fragment, "SelectFolderListFragment");
        ft.addToBackStack(null);
        ft.commit();
    }
}
