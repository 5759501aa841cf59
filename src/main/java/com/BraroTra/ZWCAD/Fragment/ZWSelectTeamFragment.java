/*
 * Shows the teams known to TeamManager as a single-choice list and reports the chosen team index
 * back to the calling activity. The starting index comes from the "TeamIndex" argument. Taps only
 * move selectedIndex and redraw the check marks. The OK button returns RESULT_OK with the new
 * index only if it differs from the starting one; otherwise it returns RESULT_CANCELED.
 */
package com.BraroTra.ZWCAD.Fragment;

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

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.TeamManager;

public class ZWSelectTeamFragment extends Fragment {
    private ListView listView;
    private int initialIndex = -1;
    /**
     * Starts equal to initialIndex so the starting team is checked and an untouched list counts as
     * unchanged.
     */
    private int selectedIndex = -1;
    private TeamListAdapter adapter;
    private ZWCommonActionbarCenter actionbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps selectedIndex when the activity is recreated.
        setRetainInstance(true);
        // Bundle.getInt returns 0 when the key is absent, so a missing argument selects the first
        // team.
        initialIndex = getArguments().getInt("TeamIndex");
        selectedIndex = initialIndex;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new TeamListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selectedIndex = position;
                // The redraw lets getView move the check indicator to the tapped row.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.choosefolderwindow, container, false);

        actionbar = (ZWCommonActionbarCenter) ret.findViewById(R.id.filelist_actionbar);
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        actionbar.setRightBtnText(R.string.OK);
        actionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();

                // A selection that ends where it started is reported as cancelled; starting at 2
                // and tapping 0 then 2 gives RESULT_CANCELED.
                if (selectedIndex == initialIndex) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("TeamIndex", selectedIndex);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
                getActivity().finish();
            }
        });
        // Confirmation goes through the action bar's OK button, so the shared layout's bottom
        // button is hidden.
        ret.findViewById(R.id.fileList_buttomtext).setVisibility(View.GONE);

        listView = (ListView) ret.findViewById(R.id.filelist_listview);
        listView.setVisibility(View.VISIBLE);

        return ret;
    }

    private class TeamListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is read from TeamManager on every call, not cached.
            return TeamManager.getInstance().getTeamCount();
        }

        @Override
        public Object getItem(int position) {
            // getItem always returns null; rows read their names from TeamManager by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                rowView = layoutInflater.inflate(R.layout.simplelistrow, parent, false);
                rowView.findViewById(R.id.infoContent).setVisibility(View.GONE);
                rowView.findViewById(R.id.infoMore).setVisibility(View.GONE);
            }

            // set text
            TextView infoTitleText = (TextView) rowView.findViewById(R.id.infoTitle);
            infoTitleText.setText(TeamManager.getInstance().getTeamName(position));

            // Set on every bind, including recycled rows, so a reused row never keeps a stale
            // check mark.
            rowView.findViewById(R.id.checkIndicator).setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
            return rowView;
        }
    }
}
