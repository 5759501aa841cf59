/*
 * Holds the selected index of each of seven plot or image export settings and the choice list for
 * most of them, persisting the indices as a JSON array in the "ZWPlotOption" shared preferences
 * under "Options" or, after loadImageOptions, "ImageOptions". Most accessors take a visible row
 * number that toIndex turns into a slot of valueIndices, labelIds and valueLists; getValueAt and
 * getRawValueText take the slot directly. Device, plot style and paper lists come from ZWDwgJni,
 * the rest from string resources. saveState and restoreState carry indices and lists across a
 * Bundle.
 */
package app.error;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;

import java.util.HashMap;

import org.json.JSONArray;

public class PlotOptions {
    /**
     * Only ever assigned literals, which are interned, so the == comparisons with "Options" below
     * hold exactly when it holds "Options".
     */
    private String prefsKey = "Options";
    private int[] valueIndices;
    /**
     * Slots 1 and 3 never get a list, so getRawValueText returns "" for them.
     */
    private HashMap<Integer, String[]> valueLists;
    /**
     * Rows 0 to 4 map to slots 0, 2, 4, 5 and 6; any other row makes toIndex throw a
     * NullPointerException when unboxing.
     */
    private HashMap<Integer, Integer> indexMap;
    private int[] labelIds;

    /**
     * Leaves indexMap null, so every row-based accessor needs the other constructor.
     */
    public PlotOptions() {
    }

    /**
     * Drops the Window entry from slot 5; a stored index of 2 would now be out of range, so it is
     * reset to Display.
     */
    public void setupDisplayChoices(Context ctx) {
        this.valueLists.put(Integer.valueOf(5), new String[]{ctx.getString(R.string.Display), ctx.getString(R.string.Extents)});
        if (this.valueIndices[5] == 2) {
            this.valueIndices[5] = 0;
        }
    }

    public int getValue(int index) {
        return this.valueIndices[toIndex(index)];
    }

    public String getValueText(int index) {
        if (this.valueLists.get(Integer.valueOf(toIndex(index))) == null) {
            return "";
        }
        // An index beyond the list, e.g. 3 in a two-entry list, is reset to 0 but this call still
        // returns "".
        if (this.valueLists.get(Integer.valueOf(toIndex(index))).length <= this.valueIndices[toIndex(index)]) {
            this.valueIndices[toIndex(index)] = 0;
            return "";
        }

        return this.valueLists.get(Integer.valueOf(toIndex(index)))[this.valueIndices[toIndex(index)]];
    }

    /**
     * No bounds check: a val outside the list throws ArrayIndexOutOfBoundsException.
     */
    public String getChoice(int index, int val) {
        return this.valueLists.get(Integer.valueOf(toIndex(index)))[val];
    }

    public int getChoiceCount(int index) {
        return this.valueLists.get(Integer.valueOf(toIndex(index))).length;
    }

    public int getValueAt(int index) {
        return this.valueIndices[index];
    }

    public String getRawValueText(int index) {
        if (this.valueLists.get(Integer.valueOf(index)) == null) {
            return "";
        }
        if (this.valueLists.get(Integer.valueOf(index)).length <= this.valueIndices[index]) {
            return "";
        }
        return this.valueLists.get(Integer.valueOf(index))[this.valueIndices[index]];
    }

    public int getLabelId(int index) {
        return this.labelIds[toIndex(index)];
    }

    /**
     * Only indices and lists are replaced; indexMap and labelIds keep their current values.
     */
    public void restoreState(Bundle bundle) {
        this.valueIndices = bundle.getIntArray("ValueIndexArray");
        this.valueLists = (HashMap) bundle.getSerializable("ValueMap");
    }

    /**
     * Switches to image settings: the key changes, slot 4 is relabelled Resolution and, if lists
     * exist, gets the getPaperList(true) list.
     */
    public void loadImageOptions(Context ctx) {
        this.prefsKey = "ImageOptions";
        this.labelIds = new int[]{R.string.ExportTo, 0, R.string.PlotStyle, 0, R.string.Resolution, R.string.PlotArea, R.string.PlotOrientation};
        if (this.valueLists != null) {
            String[] paperList = (String[]) ZWDwgJni.getPaperList(true);
            HashMap<Integer, String[]> lists = this.valueLists;
            Integer paperKey = Integer.valueOf(4);
            String[] papers = paperList;
            if (paperList == null) {
                papers = new String[0];
            }
            lists.put(paperKey, papers);
        }
        // Cleared so the reload below starts from the image key or its defaults rather than the
        // old plot values.
        this.valueIndices = null;
        loadFromPreferences(ctx);
    }

    public void loadFromPreferences(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("ZWPlotOption", Context.MODE_PRIVATE);
        if (settings != null) {
            try {
                // Absent keys default to slot 4 = 4 for "Options" and slot 4 = 3, slot 5 = 1
                // otherwise.
                JSONArray array = new JSONArray(settings.getString(this.prefsKey, this.prefsKey == "Options" ? "[0, 0, 0, 0, 4, 0, 0]" : "[0, 0, 0, 0, 3, 1, 0]"));
                this.valueIndices = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
                // If the stored array has fewer than seven entries, getInt throws and the
                // remaining slots stay 0.
                for (int i = 0; i < 7; i++) {
                    this.valueIndices[i] = array.getInt(i);
                }
            } catch (Exception e) {
            }
        }
        // Fall back to the defaults when nothing could be read
        if (this.valueIndices == null) {
            // Reached only when the JSON could not be parsed and no earlier indices existed;
            // values match the JSON defaults above.
            this.valueIndices = new int[]{0, 0, 0, 0, 0, 0, 0};
            if (this.prefsKey == "Options") {
                this.valueIndices[4] = 4;
            } else {
                this.valueIndices[4] = 3;
                this.valueIndices[5] = 1;
            }
        }
    }

    public int toIndex(int index) {
        return this.indexMap.get(Integer.valueOf(index)).intValue();
    }

    public void saveState(Bundle outState) {
        outState.putIntArray("ValueIndexArray", this.valueIndices);
        outState.putSerializable("ValueMap", this.valueLists);
    }

    /**
     * Clears a Window choice in slot 5 and saves, first under "Options", then again after
     * switching to image settings, so the object ends in image mode.
     */
    public void reloadOptions(Context ctx) {
        loadFromPreferences(ctx);
        if (this.valueIndices[5] == 2) {
            this.valueIndices[5] = 0;
            saveToPreferences(ctx);
        }
        loadImageOptions(ctx);
        if (this.valueIndices[5] == 2) {
            this.valueIndices[5] = 0;
            saveToPreferences(ctx);
        }
    }

    public void saveExportParameters() {
        // The whole index array is handed to the native side.
        ZWDwgJni.saveExportParameterOption(this.valueIndices);
    }

    /**
     * Writes slots 0 to 6 as JSON; commit writes synchronously.
     */
    public void saveToPreferences(Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("ZWPlotOption", Context.MODE_PRIVATE).edit();
        if (editor != null) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < 7; i++) {
                array.put(this.valueIndices[i]);
            }
            editor.putString(this.prefsKey, array.toString());
            editor.commit();
        }
    }

    /**
     * No range check here; an out-of-range value is reset later by getValueText.
     */
    public void setValue(int index, int value) {
        this.valueIndices[toIndex(index)] = value;
    }

    public PlotOptions(Context ctx) {
        // Maps visible row positions to option slots
        this.indexMap = new HashMap<>();
        this.indexMap.put(Integer.valueOf(0), 0);
        this.indexMap.put(Integer.valueOf(1), 2);
        this.indexMap.put(Integer.valueOf(2), 4);
        this.indexMap.put(Integer.valueOf(3), 5);
        this.indexMap.put(Integer.valueOf(4), 6);
        this.labelIds = new int[]{R.string.ExportTo, 0, R.string.PlotStyle, 0, R.string.PaperSize, R.string.PlotArea, R.string.PlotOrientation};
        loadFromPreferences(ctx);
        this.valueLists = new HashMap<>();
        String[] deviceList = (String[]) ZWDwgJni.getDeviceList();
        HashMap<Integer, String[]> lists = this.valueLists;
        Integer deviceKey = Integer.valueOf(0);
        if (deviceList == null) {
            deviceList = new String[0];
        }
        lists.put(deviceKey, deviceList);
        String[] plotStyleList = (String[]) ZWDwgJni.getPlotStyleList();
        if (plotStyleList != null) {
            String noStr = ctx.getString(R.string.None);
            // Prepends None, so index 0 means no plot style and index i is native entry i - 1;
            // three native styles give four choices.
            String[] none_arm = new String[(plotStyleList.length + 1)];
            none_arm[0] = noStr;
            System.arraycopy(plotStyleList, 0, none_arm, 1, plotStyleList.length);
            plotStyleList = none_arm;
        } else {
            plotStyleList = new String[]{ctx.getString(R.string.None)};
        }
        this.valueLists.put(Integer.valueOf(2), plotStyleList);
        String[] paperList = (String[]) ZWDwgJni.getPaperList(false);
        HashMap<Integer, String[]> paperLists = this.valueLists;
        Integer paperKey = Integer.valueOf(4);
        // A missing list becomes empty so lookups return "" instead of failing on null.
        if (paperList == null) {
            paperList = new String[0];
        }
        paperLists.put(paperKey, paperList);
        // Window is index 2; setupDisplayChoices and reloadOptions remove or reset it.
        this.valueLists.put(Integer.valueOf(5), new String[]{ctx.getString(R.string.Display), ctx.getString(R.string.Extents), ctx.getString(R.string.Window)});
        this.valueLists.put(Integer.valueOf(6), new String[]{ctx.getString(R.string.Portrait), ctx.getString(R.string.Landscape)});
    }
}
