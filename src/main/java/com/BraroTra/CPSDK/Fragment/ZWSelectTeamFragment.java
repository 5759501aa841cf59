/*
 * Lets the user pick one team from TeamManager's list, marks the current choice with a check
 * indicator, and returns the choice to the calling activity as its result. The starting index
 * comes from the "TeamIndex" argument. The OK button reports RESULT_OK with a "TeamIndex" extra
 * only when the choice differs from that index, and RESULT_CANCELED otherwise; the left button
 * always cancels. onCreateView builds the views and must run before onActivityCreated attaches the
 * adapter to listView.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.CPSDK.AppResources;
import com.BraroTra.CPSDK.Utilities.TeamManager;

public class ZWSelectTeamFragment extends Fragment
{
    private ZWCommonActionbar actionbar;
    private ListView listView;
    private TeamAdapter adapter;

    /**
     * Index passed in through the arguments, kept to tell whether the user changed the choice.
     */
    private int initialIndex = -1;
    /**
     * Row currently marked; starts equal to initialIndex and follows each tap.
     */
    private int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);

        // Bundle.getInt yields 0 when the key is absent, so the first team is then treated as the
        // initial choice.
        this.initialIndex = this.getArguments().getInt("TeamIndex");
        this.selectedIndex = this.initialIndex;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        this.adapter = new TeamAdapter();
        // listView was assigned in onCreateView, which the lifecycle runs before this method.
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectedIndex = position;
                // Redrawing the rows moves the check indicator to the tapped row.
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(AppResources.LayoutIds.choosefolderwindow, container, false);
        this.actionbar = (ZWCommonActionbar)v.findViewById(AppResources.ViewIds.filelist_actionbar);
        this.actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWSelectTeamFragment.this.getActivity().setResult(Activity.RESULT_CANCELED);
                ZWSelectTeamFragment.this.getActivity().finish();
            }
        });
        this.actionbar.setRightBtnText(AppResources.StringIds.OK);
        this.actionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWSelectTeamFragment.this.getActivity().getFragmentManager().popBackStack();
                // An unchanged choice is reported as cancelled, so the caller sees RESULT_OK only
                // when the team actually changes.
                if (selectedIndex == initialIndex)
                    ZWSelectTeamFragment.this.getActivity().setResult(Activity.RESULT_CANCELED);
                else
                {
                    Intent intent = new Intent();
                    intent.putExtra("TeamIndex", selectedIndex);
                    ZWSelectTeamFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                }
                ZWSelectTeamFragment.this.getActivity().finish();
            }
        });

        // This screen hides the bottom text of the shared layout and shows its list view.
        v.findViewById(AppResources.ViewIds.fileList_buttomtext).setVisibility(View.GONE);

        this.listView = (ListView)v.findViewById(AppResources.ViewIds.filelist_listview);
        this.listView.setVisibility(View.VISIBLE);

        return v;
    }

    private class TeamAdapter extends BaseAdapter
    {

        @Override
        public View getView(int i, View view, ViewGroup view2) {
            // infoContent and infoMore are hidden only when a row is inflated; recycled rows come
            // from this same adapter, so they stay hidden.
            if (view == null)
            {
                view = LayoutInflater.from(ZWSelectTeamFragment.this.getActivity()).inflate(AppResources.LayoutIds.simplelistrow, view2, false);
                view.findViewById(AppResources.ViewIds.infoContent).setVisibility(View.GONE);
                view.findViewById(AppResources.ViewIds.infoMore).setVisibility(View.GONE);
            }

            TextView title = (TextView)view.findViewById(AppResources.ViewIds.infoTitle);
            title.setText(TeamManager.getInstance().getTeamName(i));

            View indicator = view.findViewById(AppResources.ViewIds.checkIndicator);
            // Every bind sets the indicator one way or the other, so a recycled row never keeps a
            // stale check.
            indicator.setVisibility((i == ZWSelectTeamFragment.this.selectedIndex) ? View.VISIBLE : View.GONE);

            return view;
        }

        @Override
        public int getCount() {
            return TeamManager.getInstance().getTeamCount();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }
}
