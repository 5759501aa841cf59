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

/**
 * A fragment representing a list of items
 * 根目录的两个文件夹,分别为本地图档和云同步图档
 */
public final class ZWSelectFolderRootFragment extends ListFragment {

    private RootAdapter adapter;
    /**
     * True whenever a "FileType" argument exists. Its value is passed unchanged to the next
     * fragment.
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
        
        this.adapter = new RootAdapter();
        ListView listView = this.getListView();
        this.setListAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             * <p/>
             * If the adapter is empty, or no position has been clicked, id will be
             * INVALID_ROW_ID and position will be INVALID_POSITION.
             *
             * @param parent   The AdapterView where the click happened
             * @param view     The view within the AdapterView that was clicked
             * @param position The position of the view in the adapter
             * @param id       The row id of the item that was clicked
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is local drawings and row 1 is cloud drawings, matching the order
                // RootAdapter draws them.
                if (position == 0)
                {
                    FragmentTransaction ft = ZWSelectFolderRootFragment.this.getActivity().getFragmentManager().beginTransaction();
                    Fragment fg;
                    if (fileMode)
                    {
                        // if in fileMode, set FileType value to fragment arguments
                        fg = ZWSelectFileListFragment.newInstance(0, -1, "/");
                        // newInstance takes no file type, so it is added to the new fragment's
                        // arguments afterwards.
                        fg.getArguments().putSerializable("FileType", ZWSelectFolderRootFragment.this.getArguments().getSerializable("FileType"));
                    }
                    else
                        fg = ZWSelectFolderListFragment.newInstance(0, -1, "/");
                    ft.replace(AppResources.ViewIds.FragmentContainer, fg, null);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                else if (position == 1)
                {
                    FragmentTransaction ft = ZWSelectFolderRootFragment.this.getActivity().getFragmentManager().beginTransaction();
                    // Outside file mode the client list gets no arguments, so its own fileMode
                    // stays false.
                    ZWSelectNetClientListFragment fragment = new ZWSelectNetClientListFragment();
                    if(fileMode)
                    {
                        // if in fileMode, set FileType value to fragment arguments
                        Bundle args = new Bundle();
                        args.putSerializable("FileType", ZWSelectFolderRootFragment.this.getArguments().getSerializable("FileType"));
                        fragment.setArguments(args);
                    }
                    ft.replace(AppResources.ViewIds.FragmentContainer, fragment, null);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The host activity depends on the mode. A file-mode fragment hosted in
        // ZWSelectFolderActivity, or the reverse, throws ClassCastException here.
        if (fileMode)
            ((ZWSelectFileActivity)this.getActivity()).updateTitle(null, null);
        else
            ((ZWSelectFolderActivity)this.getActivity()).updateTitle(null, null);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }

    private class RootAdapter extends BaseAdapter
    {
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Only two fixed rows exist, so each call inflates a fresh row instead of reusing the
            // recycled view.
            View v = LayoutInflater.from(ZWSelectFolderRootFragment.this.getActivity()).inflate(AppResources.LayoutIds.simplefilelistrow, viewGroup, false);
            int textid = (i == 0)? AppResources.StringIds.LocalDrawings: AppResources.StringIds.CloudDrawings;
            int imgid = (i == 0)? AppResources.DrawableIds.icon_local_choosefolder_local: AppResources.DrawableIds.icon_local_choosefolder_cloud;
            ((TextView)v.findViewById(AppResources.ViewIds.item_text)).setText(textid);
            ((ImageView)v.findViewById(AppResources.ViewIds.item_image)).setImageResource(imgid);
            return v;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int i) {
            // Clicks are handled by position alone, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }
}
