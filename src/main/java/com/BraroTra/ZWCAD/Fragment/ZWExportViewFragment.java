/*
 * Shows the export options with their current values, read from the ExportController shared by
 * ZWExportActivity. Tapping a row saves the options and pushes ZWExportOptionSelectFragment with
 * the row position as "OptionIndex" onto the back stack. The select menu item saves and applies
 * the options, then finishes with RESULT_OK and the option 0 selection as "ExportDevice"; cancel
 * finishes with RESULT_CANCELED. While option 0 has selection 0, only that first row is listed.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWExportActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ExportController;

public class ZWExportViewFragment extends ListFragment {
    private ExportController exportModel;

    private static class ExportViewHolder {
        public TextView title;
        public TextView value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps exportModel across configuration changes.
        setRetainInstance(true);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ZWExportActivity exportActivity = (ZWExportActivity) getActivity();
        exportModel = exportActivity.getExportController();

        return view;
    }

    private static ExportViewHolder createHolder(View view, boolean showBadge) {
        ExportViewHolder holder = new ExportViewHolder();
        holder.title = (TextView) view.findViewById(R.id.ExportTitle);
        holder.value = (TextView) view.findViewById(R.id.ExportValue);
        holder.value.setVisibility(View.VISIBLE);

        return holder;
    }

    private void bindView(View convertView, int i) {
        ExportViewHolder holder = (ExportViewHolder) convertView.getTag();
        // The row position is used directly as the option index, so divider positions 1 and 3 are
        // never bound.
        holder.title.setText(getResources().getString(exportModel.getOptionTitleId(i)));
        holder.value.setText(exportModel.getCurrentValueText(i));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.ExportOption);

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            // There is no up arrow on this screen, unlike the option screen pushed from it.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        setListAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Only the first option is listed while its selection is 0
                int count = exportModel.getSelectedIndex(0) == 0 ? 1 : 7;
                // For example, selection 0 gives 1 row; otherwise there are 7 rows, positions 0 to
                // 6, with dividers at 1 and 3.
                return count;
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public int getItemViewType(int i) {
                int type;
                // Positions 1 and 3 are dividers (type 0) and isEnabled makes them unclickable.
                // Position 0 uses type 2 and every other row uses type 1.
                if (i == 1 || i == 3) {
                    type = 0;
                } else if (i == 0) {
                    type = 2;
                } else {
                    type = 1;
                }

                return type;
            }

            @Override
            public boolean isEnabled(int position) {
                return getItemViewType(position) != 0;
            }

            @Override
            public Object getItem(int i) {
                Object item;
                switch (getItemViewType(i)) {
                    case 0:
                        // Divider rows have no item.
                        item = null;
                        break;
                    default: {
                        int optionIndex = i;
                        item = getResources().getString(exportModel.getOptionTitleId(optionIndex));
                        break;
                    }
                }

                return item;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                switch (getItemViewType(i)) {
                    case 0:
                        if (convertView == null) {
                            // Dividers use a separate layout with no holder and are never bound.
                            convertView = LayoutInflater.from(ZWExportViewFragment.this.getActivity()).inflate(R.layout.userinfodivideritem, null);
                        }
                        break;
                    default:
                        if (convertView == null) {
                            convertView = LayoutInflater.from(ZWExportViewFragment.this.getActivity()).inflate(R.layout.exportitem, null);
                            // The holder is stored as the tag so that bindView can read it on
                            // every reuse.
                            convertView.setTag(createHolder(convertView, getItemViewType(i) == 2));
                        }

                        bindView(convertView, i);
                        break;
                }

                return convertView;
            }

        });

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because dividers are disabled, a click always comes from an option row; tapping
                // position 2, for example, opens the values of option 2.
                int optionIndex = position;
                // Current choices are saved before navigating to the value screen.
                exportModel.saveOptions(getActivity());
                ZWExportOptionSelectFragment fragment = new ZWExportOptionSelectFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("OptionIndex", optionIndex);
                fragment.setArguments(arguments);

                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                // The transaction is added to the back stack, so the value screen's home action
                // returns to this list.
                ft.replace(R.id.FragmentContainer, fragment, null);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.selectfolderview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_select:
                exportModel.saveOptions(getActivity());
                // Options are saved and then applied before the result is returned.
                exportModel.applyOptions();

                Intent intent = new Intent();
                // The caller receives the selected value of option 0 as "ExportDevice".
                intent.putExtra("ExportDevice", exportModel.getSelectedIndex(0));

                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                return true;
            case R.id.menu_cancel:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
