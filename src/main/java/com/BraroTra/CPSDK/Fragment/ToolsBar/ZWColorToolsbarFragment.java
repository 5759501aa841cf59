/*
 * Builds a row of color swatches from the native color table, with ByLayer, ByBlock, full-palette
 * and OK buttons, and sends the chosen entry to native code as the current color index.
 * selectedIndex mirrors that native index: -1 is ByLayer, -2 is ByBlock and a non-negative value
 * is a swatch position. Clicks do not update selectedIndex themselves; the highlight changes only
 * when refreshColors reads the index again. refreshColors appends only swatches beyond those
 * already built, so repeated calls reuse the existing buttons.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.BraroTra.CPSDK.Activity.ZWColorPickerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.View.ZWColorButton;

import java.util.ArrayList;

public final class ZWColorToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {
    /**
     * Pixel sizes are converted from dp once, when the class loads.
     */
    private static final int cellWidth = ScreenUtils.dpToPx(50.0F);
    private static final int cellHeight = ScreenUtils.dpToPx(85.0F);
    private static final int dotSize = ScreenUtils.dpToPx(25.0F);
    public static final int colorContainerId = ResourceIds.IdRes.colorToolsbarContainer;

    private TableRow colorTable;
    private TextView byLayerButton;
    private TextView byBlockButton;
    /**
     * -1 for ByLayer, -2 for ByBlock, a swatch position when non-negative, and -3 between view
     * creation and the first refresh.
     */
    private int selectedIndex;

    /**
     * Element i is the swatch for native color index i and sits in table column i.
     */
    private ArrayList<ZWColorButton> colorButtons = new ArrayList<ZWColorButton>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceIds.LayoutRes.colortoolslayout, container, false);

        colorTable = (TableRow) rootView.findViewById(ResourceIds.IdRes.ColorTable);
        byLayerButton = (TextView) rootView.findViewById(ResourceIds.IdRes.ButtonBylayer);
        rootView.findViewById(ResourceIds.IdRes.ButtonBylayer_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the native call when ByLayer is already current.
                        if (selectedIndex == -1)
                            return;
                        ZWDwgJni.switchCeColorIndex(-1);
                    }
                });
        byBlockButton = (TextView) rootView.findViewById(ResourceIds.IdRes.ButtonByblock);
        rootView.findViewById(ResourceIds.IdRes.ButtonByblock_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedIndex == -2)
                            return;
                        ZWDwgJni.switchCeColorIndex(-2);
                    }
                });
        rootView.findViewById(ResourceIds.IdRes.ButtonPalette).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ZWColorPickerActivity.class);
                        intent.putExtra("Color", -1);
                        // Request code 1 marks the palette picker's result for onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                });
        rootView.findViewById(ResourceIds.IdRes.okBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns the main toolbar to its tab 0.
                        mainToolsbar.showTab(0);
                    }
                });
        // -3 matches no swatch and neither By button, so the first refresh clears no highlight.
        // The list is emptied because the table view is new, which makes refreshColors build every
        // swatch.
        selectedIndex = -3;
        colorButtons.clear();
        refreshColors(getActivity());

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int index = data.getExtras().getInt("PickedColor");
            // Only indexes 1 to 255 are forwarded, through switchColorIndex rather than the
            // switchCeColorIndex used by the swatches.
            if (index >= 1 && index <= 255)
                ZWDwgJni.switchColorIndex(index);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer column index set in refreshColors, read back through its string
        // form.
        int index = Integer.parseInt(v.getTag().toString());
        if (index != selectedIndex)
            ZWDwgJni.switchCeColorIndex(index);
    }

    public void refreshColors(Context context) {
        // Called before the view exists, it does nothing.
        if (colorTable == null)
            return;
        // Removes the old swatch highlight, guarded against an index beyond the built swatches.
        if (selectedIndex >= 0 && colorButtons.size() > selectedIndex)
            colorButtons.get(selectedIndex).setSelected(false);
        selectedIndex = ZWDwgJni.getCeColorIndex();

        // Starting at the current size builds only new swatches: with 8 built and 10 reported,
        // indexes 8 and 9 are added.
        for (int i=colorButtons.size(); i<ZWDwgJni.getColorNum(); i++) {
            long color = ZWDwgJni.getColorAtIndex(i);
            RelativeLayout colorContainer = new RelativeLayout(context);
            colorTable.addView(colorContainer);
            TableRow.LayoutParams params = new TableRow.LayoutParams(cellWidth, cellHeight);
            params.column = i;
            colorContainer.setLayoutParams(params);

            ZWColorButton colorButton = new ZWColorButton(context);
            // Unpacks the low three bytes in order; for 0x00FF8000 the arguments are 0x00, 0x80
            // and 0xFF.
            colorButton.setFillColor((int)(color&0xff), (int)((color>>8)&0xff), (int)((color>>16)&0xff));
            colorButton.setColorStyle(2);
            colorContainer.addView(colorButton);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
            buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            colorButton.setLayoutParams(buttonParams);

            // The click target is the cell container, not the dot, so the whole 50 by 85 dp cell
            // responds.
            colorContainer.setOnClickListener(this);
            colorContainer.setTag(i);
            colorButtons.add(colorButton);
        }
        // Highlights the swatch for a non-negative native index, then syncs the By buttons.
        if (selectedIndex >= 0)
            colorButtons.get(selectedIndex).setSelected(true);
        updateSelection();
    }

    /**
     * Marks ByLayer for -1 and ByBlock for -2; -3 or a swatch index leaves both unselected.
     */
    private void updateSelection() {
        byLayerButton.setSelected(selectedIndex == -1);
        byBlockButton.setSelected(selectedIndex == -2);
    }
}
