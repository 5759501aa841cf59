/*
 * Shows a list for turning drawing snap modes on and off. onCreate reads display names and integer
 * mode values from two parallel string arrays. It then enables the modes stored as a string set in
 * the default SharedPreferences, or modes 1 through 12 when nothing is stored. Each tap flips a
 * mode's state in memory. onDestroy writes the result to the native side as a bit mask through
 * ZWDwgJni.setSnapMode, and back to preferences. The adapter maps each row position to its mode
 * value, and that value indexes the state list.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.ListFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ZWSnapModeFragment extends ListFragment {

    /**
     * These are the row labels, and each position lines up with the same position in snapValues.
     */
    public String entries[];

    /**
     * This list holds the mode value for each row, parsed from the entry-value array, which must
     * have at least as many items as entries.
     */
    private ArrayList<Integer> snapValues;
    /**
     * This list is indexed by mode value, not by row position.
     */
    private ArrayList<Boolean> snapStates;

    private SnapModeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        entries = getResources().getStringArray(ResourceIds.ArrayRes.SnapMode_entries);
        String entryValues[] = getResources().getStringArray(ResourceIds.ArrayRes.SnapMode_entryValue);
        snapValues = new ArrayList<Integer>();
        for (int i = 0; i < entries.length; i++) {
            snapValues.add(Integer.parseInt(entryValues[i]));
        }

        snapStates = new ArrayList<Boolean>();
        // The list is sized for mode values 0 to 12, so every stored key and every entry value
        // must fall in that range.
        for (int i = 0; i < 13; i++) {
            snapStates.add(false);
        }

        Set<String> snapModes = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                getStringSet(getResources().getString(ResourceIds.StringRes.ZWSnapModeKey), null);
        // When the key has never been saved, modes 1 to 12 all start enabled.
        if (snapModes == null) {
            snapModes = new HashSet<String>();
            for (int i = 1; i <= 12; i++) {
                snapModes.add(String.format("%d", i));
            }
        }
        // Keys are decimal strings, in the form saveSnapMode writes them.
        for (String key : snapModes) {
            snapStates.set(Integer.parseInt(key), true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new SnapModeAdapter();
        setListAdapter(adapter);

        ListView lv = getListView();
        lv.setBackgroundResource(ResourceIds.ColorRes.zw_white);
        lv.setDivider(getResources().getDrawable(ResourceIds.DrawableRes.list_divider));
        lv.setDividerHeight(ScreenUtils.dpToPx(1.0F));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CheckBox checkBox = (CheckBox) view.findViewById(ResourceIds.IdRes.checkBoxView);
                // The adapter item is the mode value, so the state is looked up by value. The
                // checkbox is updated directly instead of through notifyDataSetChanged.
                final int snapMode = (Integer) adapter.getItem(position);
                final Boolean isCurrentChecked = !snapStates.get(snapMode);
                snapStates.set(snapMode, isCurrentChecked);
                checkBox.setChecked(isCurrentChecked);
            }
        });
    }

    /**
     * Changes are persisted only here, so they take effect when the screen is destroyed. The top
     * entry of the activity's fragment back stack is also popped.
     */
    @Override
    public void onDestroy() {
        saveSnapMode();
        getActivity().getFragmentManager().popBackStack();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(ResourceIds.StringRes.SnapSetting);
    }

    private void saveSnapMode() {
        // Only modes that are listed in snapValues and enabled are saved. For example, enabled
        // modes 1, 3 and 4 set bits 0, 2 and 3, which gives 1 + 4 + 8 = 13.
        Set<String> snapModes = new HashSet<String>();
        // each enabled snap mode sets bit (mode - 1) of the mask passed to the native side
        BigInteger result = new BigInteger("0");
        for (Integer mode : snapValues) {
            if (snapStates.get(mode)) {
                result = result.setBit(mode - 1);
                snapModes.add(String.valueOf(mode));
            }
        }
        // intValue keeps the low 32 bits, which covers bits 0 to 11 for modes 1 to 12.
        ZWDwgJni.setSnapMode(result.intValue());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor spE = sp.edit();
        spE.putStringSet(getResources().getString(ResourceIds.StringRes.ZWSnapModeKey), snapModes);
        // commit writes synchronously, so the set is stored before onDestroy returns.
        spE.commit();
    }

    /**
     * Each row position maps to entries and snapValues by the same index.
     */
    private class SnapModeAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.snapsettingrow, parent, false);
            }
            TextView checkTitleView = (TextView) view.findViewById(ResourceIds.IdRes.checkTitleView);
            checkTitleView.setText(entries[position]);
            CheckBox checkBox = (CheckBox) view.findViewById(ResourceIds.IdRes.checkBoxView);
            // Recycled rows are fully rebound here, so the checkbox always matches snapStates for
            // the row's mode.
            checkBox.setChecked(snapStates.get((Integer) getItem(position)));
            return view;
        }

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int position) {
            return snapValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}
