/*
 * Lists the possible values of one export option as a radio-button list and records the user's
 * pick in the ExportController shared by ZWExportActivity. The option is chosen by the
 * "OptionIndex" argument read in onCreate. onCreateView then fetches the controller and the
 * current selection, which must happen before onActivityCreated builds the adapter. bindView is
 * used both by getView and by the click handler, which redraws the old and new rows. For option 5,
 * choosing position 2 saves the choice, closes the activity and queues native plot-area selection.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Activity.ZWExportActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ExportController;

import java.util.Locale;

public class ZWExportOptionSelectFragment extends ListFragment {
    /**
     * optionIndex picks which export option this screen edits; selectedIndex is the value row
     * shown as checked.
     */
    private int optionIndex;
    private int selectedIndex;
    private ExportController exportModel;

    private static class OptionViewHolder {
        public TextView title;
        public RadioButton radioButton;
        public com.readystatesoftware.viewbadger.a badge;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        optionIndex = bundle.getInt("OptionIndex");

        // The retained instance keeps optionIndex and selectedIndex across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ZWExportActivity exportActivity = (ZWExportActivity) getActivity();
        exportModel = exportActivity.getExportController();
        // The selection is read here because the adapter built in onActivityCreated relies on it.
        selectedIndex = exportModel.getSelectedIndex(optionIndex);

        return view;
    }

    /**
     * The radio button is always shown. Only rows of view type 2 also get a badge on their title.
     */
    private static OptionViewHolder createHolder(View view, boolean showBadge) {
        OptionViewHolder holder = new OptionViewHolder();
        holder.title = (TextView) view.findViewById(R.id.ExportTitle);
        holder.radioButton = (RadioButton) view.findViewById(R.id.SelectRatio);
        holder.radioButton.setVisibility(View.VISIBLE);
        if (showBadge)
            holder.badge = com.readystatesoftware.viewbadger.a.a(view.getContext(), holder.title, "");

        return holder;
    }

    private void bindView(View convertView, int i) {
        OptionViewHolder holder = (OptionViewHolder) convertView.getTag();
        holder.title.setText(exportModel.getValueText(optionIndex, i));
        // Only the row whose position equals selectedIndex is checked, so redrawing a row after
        // selectedIndex changes updates its radio button.
        holder.radioButton.setChecked(selectedIndex == i ? true : false);

        if(holder.badge != null){
            // Only positions 1 and 2 get a feature name on their badge.
            if(i == 1 ){
                holder.badge.setFeatureName("OutputTools_Export_ExportType_DWF");
            }else if(i==2){
                holder.badge.setFeatureName("OutputTools_Export_ExportType_PDF");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title = String.format(Locale.getDefault(), getResources().getString(R.string.SelectExportOption), getResources().getString(exportModel.getOptionTitleId(optionIndex)));
        getActivity().setTitle(title);
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setListAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return exportModel.getValueCount(optionIndex);
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public int getItemViewType(int i) {
                int type;
                // Rows of option 0 other than the first use type 2 and carry a badge; every other
                // row uses type 1. Because views are recycled per type, a badged view is not
                // reused for a row without a badge.
                if (optionIndex == 0 && i != 0 ) {
                    type = 2;
                } else {
                    type = 1;
                }

                return type;
            }

            @Override
            public Object getItem(int i) {
                return exportModel.getValueText(optionIndex, i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(ZWExportOptionSelectFragment.this.getActivity()).inflate(R.layout.exportitem, null);
                    // The holder is built once per inflated view and kept as its tag, which
                    // bindView reads back.
                    convertView.setTag(createHolder(convertView, getItemViewType(i) == 2));
                }

                bindView(convertView, i);

                return convertView;
            }

        });

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OptionViewHolder holder = (OptionViewHolder) view.getTag();
                if(holder.badge != null)
                    holder.badge.a(false);

                // For option 5, position 2 stores and saves the choice and ends the activity with
                // RESULT_CANCELED. Native plot-area selection is then queued through post rather
                // than run at once.
                if (optionIndex == 5) {
                    if (position == 2){
                        exportModel.setSelectedIndex(optionIndex, position);
                        exportModel.saveOptions(getActivity());

                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                        ZWDwgViewerActivity.activityHolder.post(new Runnable() {
                            @Override
                            public void run() {
                                ZWDwgJni.selectPlotArea();
                            }
                        });
                    }
                }

                if (selectedIndex == position)
                    return;

                // The old row's view is found by its offset from the first visible position; for
                // example, selectedIndex 4 with first visible 2 gives child 2. It is null when
                // that row is off screen and is redrawn correctly once it is shown again.
                View convertView = parent.getChildAt(selectedIndex - parent.getFirstVisiblePosition());
                // The old index is kept because selectedIndex is changed first, so that redrawing
                // the old row shows it unchecked.
                int preSelect = selectedIndex;
                selectedIndex = position;
                if (convertView != null) {
                    bindView(convertView, preSelect);
                }

                bindView(view, selectedIndex);
                // This only updates the controller in memory; saveOptions is called from the
                // option list screen.
                exportModel.setSelectedIndex(optionIndex, selectedIndex);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Home pops the back stack, returning to the option list this screen was pushed
                // from.
                getFragmentManager().popBackStack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
