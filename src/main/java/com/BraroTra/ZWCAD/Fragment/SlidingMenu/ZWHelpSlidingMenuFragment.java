/*
 * Shows a fixed list of six help topics, each row built from a title string, an icon and a URL
 * string resource, all chosen by position. Tapping a row posts a task through the main activity's
 * holder. That task replaces the fragment container with a ZWHelpFragment for the topic and adds
 * the change to the back stack, so Back returns to this list. While attached, the fragment enables
 * the up arrow, shows the activity's sub menu and locks sliding; onDestroyView undoes those last
 * two.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.R;

public class ZWHelpSlidingMenuFragment extends ListFragment implements SlidingMenuContent {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across activity recreation, but onActivityCreated still builds a
        // new adapter and click listener each time it runs.
        this.setRetainInstance(true);
        // Without this call the fragment would not receive onOptionsItemSelected for the up arrow.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        activity.setTitle(this.getResources().getString(R.string.Help));

        ActionBar actionBar = activity.getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        ((ZWMainActivity)getActivity()).setSubMenuShown(true);
        ((ZWMainActivity)getActivity()).setSlidingLocked(true);
        
        helpAdapter = new HelpAdapter();
        setListAdapter(helpAdapter);
        
        ListView lv = getListView(); 
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                // The replace transaction runs later from the posted Runnable rather than inside
                // the click callback; position is final so the Runnable can read it.
                ZWMainActivity.activityHolder.post(new Runnable() {

                    @Override
                    public void run() {
                        FragmentManager fragMgr = getFragmentManager();
                        FragmentTransaction fragTran = fragMgr.beginTransaction();
                        // getItemId returns the title string resource and getItem returns the
                        // boxed URL string resource. For example, position 2 passes ViewDrawings
                        // as the title and HelpBrowsingURL as the URL.
                        fragTran.replace(R.id.FragmentContainer, ZWHelpFragment.newInstance((int)helpAdapter.getItemId(position), ((Integer)helpAdapter.getItem(position)).intValue()), "HelpFragment");
                        // Recording the replace on the back stack lets Back bring this topic list
                        // back after a help page.
                        fragTran.addToBackStack(null);
                        fragTran.commit();
                    }
                    
                });
            }
        });
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        ((ZWMainActivity)getActivity()).setSubMenuShown(false);
        ((ZWMainActivity)getActivity()).setSlidingLocked(false);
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
    
    private HelpAdapter helpAdapter;
   
    /**
     * getCount, getItem, getItemId and getIconResource are four parallel tables keyed by position
     * 0 to 5. Adding or reordering a topic means changing all four together; any position outside
     * the range gets 0 from each switch.
     */
    private class HelpAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Object getItem(int position) {
            switch(position) {
            case 0:
                return R.string.HelpIntroductionURL;
            case 1:
                return R.string.HelpFileManageURL;
            case 2:
                return R.string.HelpBrowsingURL;
            case 3:
                return R.string.HelpEditingURL;
            case 4:
                return R.string.HelpSettingURL;
            case 5:
                return R.string.HelpAppendixURL;
            default:
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            // A string resource ID is returned as the row ID, so the same value serves as the list
            // item ID, the title shown in getView and the first argument to ZWHelpFragment.
            switch(position) {
            case 0:
                return R.string.Introduction;
            case 1:
                return R.string.FileManager;
            case 2:
                return R.string.ViewDrawings;
            case 3:
                return R.string.EditDrawings;
            case 4:
                return R.string.Settings;
            case 5:
                return R.string.Appendix;
            default:
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored; with six fixed rows,
            // no rows are reused.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.rootlistrow, parent, false);

            TextView text = (TextView)itemView.findViewById(R.id.cloudfolder_text);               
            text.setText(getActivity().getString((int)getItemId(position)));
            
            ImageView icon = (ImageView)itemView.findViewById(R.id.cloudfolder_icon);
            icon.setBackgroundResource(this.getIconResource(position));

            return itemView;
        }
        
        public int getIconResource(int position) {
            switch(position) {
            case 0:
                return R.drawable.help_introduction;
            case 1:
                return R.drawable.help_filemanage;
            case 2:
                return R.drawable.help_browse;
            case 3:
                return R.drawable.help_edit;
            case 4:
                return R.drawable.help_settings;
            case 5:
                return R.drawable.help_appendix;
            default:
                return 0;
            }
        }
    }
}
