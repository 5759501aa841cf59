/*
 * Holds the settings of an export dialog: for each option slot it keeps a title string resource, a
 * list of candidate values and the index of the chosen value. On first creation the constructor
 * fills the lists from the native layer. Otherwise it restores them from the Bundle written by
 * onSaveInstanceState. On both paths it then rebuilds the localized entries. Callers read and
 * change choices by slot index, and saveExportParameterOption hands the chosen indexes back to
 * native code.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;

import java.util.HashMap;

public class ZWExportParameter {
    private static final String sValueIndexArray = "ValueIndexArray";
    private static final String sValueMap = "ValueMap";

    public static final int DivideItem = 0; public static final int ViewItemTypeCount = 3;
    public static final int NormalItem = 1; public static final int BadgeItem = 2;

    /**
     * Device, PlotStyle, Layout, Paper, PlotArea and PlotOritation are slot indexes shared by
     * mTitlesResIdArray, mValueIndexArray and mValueMap; slots 1 and 4 have no title and no value
     * list.
     */
    public static final int Device = 0; public static final int Layout = 3;
    public static final int DWF = 1; public static final int PDF = 2; public static final int JPG = 0;
    public static final int PlotStyle = 2; public static final int Paper = 5;
    public static final int PlotArea = 6; public static final int PlotOritation = 7;


    private int [] mTitlesResIdArray;
    private int [] mValueIndexArray;
    private HashMap<Integer, String[]> mValueMap;


    public ZWExportParameter(Context context, Bundle savedInstanceState) {
        // A 0 entry marks a slot with no title resource; the length of 8 matches mValueIndexArray
        // so the same index works in both arrays.
        mTitlesResIdArray = new int[] {
                R.string.ExportTo,
                0, R.string.PlotStyle, R.string.Layout,
                0, R.string.PaperSize, R.string.PlotArea, R.string.PlotOrientation
        };

        if (savedInstanceState == null) {
            // Layout starts at the index the native layer reports and Paper at entry 4; every
            // other slot starts at 0.
            mValueIndexArray = new int[] {0, 0, 0, ZWDwgJni.getOldAcivityLayoutIndex(), 0, 4, 0, 0};
            mValueMap = new HashMap<>();
            mValueMap.put(Device, (String[]) ZWDwgJni.getDeviceList());
            String []ps = (String[]) ZWDwgJni.getPlotStyleList();
            // First slot is reserved for the "None" plot style
            String []pps = new String[ps.length + 1];
            // Shifts the native list up by one so index 0 stays free for the "None" entry set
            // below.
            System.arraycopy(ps, 0, pps, 1, ps.length);
            mValueMap.put(PlotStyle, pps);
            mValueMap.put(Layout, (String[]) ZWDwgJni.getLayoutList());
            mValueMap.put(Paper, (String[]) ZWDwgJni.getPaperList());
        } else {
            mValueIndexArray = savedInstanceState.getIntArray(sValueIndexArray);
            mValueMap = (HashMap<Integer, String[]>) savedInstanceState.getSerializable(sValueMap);
        }
        // Runs on both paths, so the "None" entry and the two fixed lists use the current locale's
        // strings even when values were restored from an older Bundle.
        mValueMap.get(PlotStyle)[0] = context.getString(R.string.None);
        mValueMap.put(PlotArea, new String[] {context.getString(R.string.Display), context.getString(R.string.Extents)});
        mValueMap.put(PlotOritation, new String[] {context.getString(R.string.Portrait), context.getString(R.string.Landscape)});
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putIntArray(sValueIndexArray, mValueIndexArray);
        outState.putSerializable(sValueMap, mValueMap);
    }

    public int getTitleResId(int index) { return mTitlesResIdArray[index]; }
    public String getOptionValue(int index, int valueIndex) {
        return mValueMap.get(index)[valueIndex];
    }
    /**
     * For a slot with no list, such as 1 or 4, mValueMap.get returns null and this throws a
     * NullPointerException.
     */
    public String getOptionSelectedValue(int index) { return mValueMap.get(index)[mValueIndexArray[index]]; }
    public int getOptionSelectedIndex(int index) { return mValueIndexArray[index]; };
    public int getOptionValueCount(int index) { return mValueMap.get(index).length; }

    /**
     * There is no range check; an out-of-range valueIndex is stored as is and only fails when
     * getOptionSelectedValue reads it.
     */
    public void selectOption(int index, int valueIndex) {
        mValueIndexArray[index] = valueIndex;
    }

    public void saveExportParameterOption() {
        // Sends the indexes in slot order, not the chosen strings, so native code must use the
        // same slot layout and list order.
        ZWDwgJni.saveExportParameterOption(mValueIndexArray);
    }

}
