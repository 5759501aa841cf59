/*
 * Shows the object snap modes as a list of switches and applies the result to the native drawing
 * engine. onCreate loads display names and mode values from string arrays and the enabled set from
 * default SharedPreferences. The adapter edits snapModeEnabled in memory and logs each toggle.
 * onDestroy packs the enabled modes into a bit mask for ZWDwgJni.setSnapMode and writes them back
 * to preferences. snapModeNames and snapModeValues line up by list position, while snapModeEnabled
 * is indexed by mode value.
 */
package com.ElreVan.Api.Fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ZWSnapModeFragment extends Fragment
{
    /**
     * Row i shows snapModeNames[i] and controls the mode in snapModeValues.get(i).
     */
    public String[] snapModeNames ;
    /**
     * Has 13 slots indexed by mode value 0 to 12, so every stored or listed value must fall in
     * that range.
     */
    private ArrayList<Boolean> snapModeEnabled ;
    /**
     * Parsed from SnapMode_entryValue. That array needs at least as many entries as
     * SnapMode_entries, or the loop in onCreate goes past its end.
     */
    private ArrayList<Integer> snapModeValues ;

    private ListView listView ;

    private class SnapModeAdapter extends BaseAdapter
    {
        /**
         * getView passes the list position, not the mode value, so icons follow row order.
         * Position 0, and any number outside 1 to 11, gets the endpoint icon.
         */
        private int drawableForSnapMode(int snapMode)
        {
            int id ;
            switch (snapMode)
            {
                case 1:
                    id = R.drawable.osnap_midpoint;
                    break ;
                case 2:
                    id = R.drawable.osnap_centerpoint ;
                    break ;
                case 3:
                    id = R.drawable.osnap_intersectpoint ;
                    break ;
                case 4:
                    id = R.drawable.osnap_nodepoint ;
                    break ;
                case 5:
                    id = R.drawable.osnap_perppoint ;
                    break ;
                case 6:
                    id = R.drawable.osnap_tanpoint ;
                    break ;
                case 7:
                    id = R.drawable.osnap_inspoint ;
                    break ;
                case 8:
                    id = R.drawable.osnap_nearpoint ;
                    break ;
                case 9:
                    id = R.drawable.osnap_quadpoint ;
                    break ;
                case 10:
                    id = R.drawable.osnap_parpoint ;
                    break ;
                case 11:
                    id = R.drawable.osnap_apint ;
                    break ;
                default:
                    id = R.drawable.osnap_endpoint ;
                    break ;
            }
            return id;
        }

        @Override
        public int getCount()
        {
            // Row count comes from the names array alone.
            return snapModeNames.length ;
        }

        @Override
        public Object getItem(int i)
        {
            // Returns the mode value for the row, which getView uses as the index into
            // snapModeEnabled.
            return snapModeValues.get(i) ;
        }

        @Override
        public long getItemId(int i)
        {
            return i ;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup container)
        {
            View view = convertView ;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity()) ;
                view = inflater.inflate(R.layout.settingrow, container, false) ;
            }

            TextView textView = (TextView) view.findViewById(R.id.settingTitle) ;
            textView.setText(snapModeNames[i]) ;

            ImageView imageView = (ImageView) view.findViewById(R.id.settingImage) ;
            imageView.setVisibility(View.VISIBLE) ;
            imageView.setImageResource(drawableForSnapMode(i));

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.settingSwitchButton) ;
            Integer value = (Integer) getItem(i) ;
            // A recycled row still holds the listener of its previous position
            checkBox.setOnCheckedChangeListener(null) ;
            // The checked state is looked up by mode value. For example, if row 2 holds value 3,
            // it shows snapModeEnabled.get(3).
            checkBox.setChecked(snapModeEnabled.get(value)) ;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked)
                {
                    // The value is read again from the captured position when the switch changes,
                    // so the right slot is updated even after the row view is recycled.
                    Integer value = snapModeValues.get(i) ;
                    snapModeEnabled.set(value, isChecked) ;
                    logSnapModeEvent(i, isChecked);
                }
            });

            textView = (TextView) view.findViewById(R.id.settingSubTitle) ;
            textView.setText("");

            view.findViewById(R.id.settingDetailView).setVisibility(View.GONE) ;
            // Only the last row hides its separator; other rows show it again because they may be
            // recycled from the last position.
            if (i == getCount() - 1) {
                view.findViewById(R.id.settingSeparteView).setVisibility(View.GONE) ;
            } else {
                view.findViewById(R.id.settingSeparteView).setVisibility(View.VISIBLE) ;
            }
            return view ;
        }
    }


    /**
     * Turns a list position into a name for analytics. For example, position 3 switched on logs
     * data1 "intersection" and data2 "on". Positions outside 0 to 10 leave the name null.
     */
    private void logSnapModeEvent(int i , Boolean isChecked){
        String snapMode= null;
        switch (i)
        {
            case 0:
                snapMode="Endpoint";
                break;
            case 1:
                snapMode="midpoint";
                break;
            case 2:
                snapMode="center";
                break;
            case 3:
                snapMode="intersection";
                break;
            case 4:
                snapMode="node";
                break;
            case 5:
                snapMode="drop";
                break;
            case 6:
                snapMode="cut_off";
                break;
            case 7:
                snapMode="cut_in";
                break;
            case 8:
                snapMode="nearest";
                break;
            case 9:
                snapMode="quadrant";
                break;
            case 10:
                snapMode="parallel";
                break;
        }
        HashMap<String,String> dataMap=new HashMap<String, String>();
        dataMap.put("data1",snapMode);
        String isOn;
        if(isChecked){
            isOn="on";
        }else{
            isOn="off";
        }
        dataMap.put("data2",isOn);
        // Logged under event name assist_set with the sFuncResult category.
        ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sFuncResult,"assist_set",dataMap);

    }

    /**
     * For example, if only values 1 and 3 are enabled, bits 0 and 2 are set and setSnapMode
     * receives 5.
     */
    private void saveSnapModes()
    {
        Set<String> values = new HashSet<String>() ;
        // Each enabled mode value v sets bit v-1 of the snap mode mask
        BigInteger enabled = new BigInteger("0") ;
        for (Integer v:snapModeValues) {
            Boolean b = snapModeEnabled.get(v) ;
            if (b) {
                enabled = enabled.setBit(v-1) ;
                values.add(String.valueOf(v)) ;
            }
        }
        // Only the low 32 bits of the mask are passed, which is enough for values up to 12.
        ZWDwgJni.setSnapMode(enabled.intValue()) ;

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity()) ;
        SharedPreferences.Editor editor = p.edit() ;
        // Values are stored as decimal strings, the same form onCreate parses back with
        // Integer.parseInt.
        editor.putStringSet(getResources().getString(R.string.ZWSnapModeKey), values) ;
        // commit writes synchronously, so the preferences are on disk before onDestroy finishes.
        editor.commit() ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState) ;
        // A retained instance is not recreated on configuration changes. onCreate therefore loads
        // preferences once, and onDestroy saves only when the fragment really ends, keeping
        // unsaved edits across rotation.
        setRetainInstance(true) ;

        snapModeNames = getResources().getStringArray(R.array.SnapMode_entries) ;
        String[] modes = getResources().getStringArray(R.array.SnapMode_entryValue) ;
        snapModeValues = new ArrayList<Integer>() ;
        for (int i = 0 ; i < snapModeNames.length; i++) {
            String s = modes[i] ;
            snapModeValues.add(Integer.parseInt(s)) ;
        }
        snapModeEnabled = new ArrayList<Boolean>() ;
        // Fills slots 0 to 12 with false, so that any value missing from preferences counts as
        // disabled.
        for (int i = 0; i <= 12; i++) {
            snapModeEnabled.add(false) ;
        }

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity()) ;
        Set<String> values = p.getStringSet(getResources().getString(R.string.ZWSnapModeKey), null) ;
        // When no key has been stored yet, every mode value from 1 to 12 starts enabled.
        if (values == null) {
            values = new HashSet<String>() ;
            for (int i = 1; i <= 12; i++) {
                values.add(String.format("%d", i)) ;
            }
        }
        for (String v:values) {
            // A stored value outside 0 to 12, or one that is not a number, would throw here.
            snapModeEnabled.set(Integer.parseInt(v), true) ;
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.listview_withtitleleft, container, false);

        ZWCommonActionbarLeft actionbar = (ZWCommonActionbarLeft) mainView.findViewById(R.id.actionbar);
        actionbar.setTitle(R.string.SnapSetting);
        actionbar.setLeftBtnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Popping the back stack removes this fragment, which leads to onDestroy and
                // saveSnapModes.
                getActivity().getFragmentManager().popBackStack() ;
            }
        });

        listView = (ListView) mainView.findViewById(R.id.listView) ;
        SnapModeAdapter adapter = new SnapModeAdapter() ;
        listView.setAdapter(adapter) ;
        return mainView;
    }

    @Override
    public void onDestroy() {
        // Saving happens before super.onDestroy, while getActivity and getResources are still
        // usable for the preference write.
        saveSnapModes() ;
        super.onDestroy() ;
    }
}
