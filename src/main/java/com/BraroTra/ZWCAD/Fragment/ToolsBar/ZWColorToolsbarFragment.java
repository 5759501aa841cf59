/*
 * Builds a row of color swatches, one for each color the native side reports, next to ByLayer and
 * ByBlock toggles and a button that opens a full color picker. Taps send the chosen index to
 * ZWDwgJni, and populateColors reads the native current color back to place the selection marker
 * and set the toggles. selectedColorIndex holds that last value read, with -1 for ByLayer, -2 for
 * ByBlock and a non-negative value for a swatch index. swatchViews holds one selection-marker view
 * for each swatch, in swatch order.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.ToggleButton;

import com.BraroTra.ZWCAD.Activity.ZWColorPickerActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.Analytics;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.View.ZWColorButton;

import java.util.ArrayList;

public final class ZWColorToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {
	private ToggleButton byLayerButton, byBlockButton;
	private TableRow colorTable;
	private int selectedColorIndex;
	private ArrayList<View> swatchViews = new ArrayList<View>();
	// sizes in pixels
	private static final int cellWidth = DeviceUtils.dpToPx(66.0F);
	private static final int cellHeight = DeviceUtils.dpToPx(50.0F);
	private static final int swatchPadding = DeviceUtils.dpToPx(12.0F);
	private static final int swatchPaddingTop = ZWColorToolsbarFragment.swatchPadding;
	private static final int swatchSize = DeviceUtils.dpToPx(38.0F);
	private static final int swatchSizeAlt = swatchSize;
	private static final int selectorSize = DeviceUtils.dpToPx(50.0F);
	private static final int selectorMarginLeft = DeviceUtils.dpToPx(8.0F);
	private static final int selectorMarginTop = DeviceUtils.dpToPx(0.0F);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class's onCreateView runs, but its return value is discarded and this
		// fragment's own layout is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.colortoolslayout, container, false);
		colorTable = (TableRow)view.findViewById(R.id.ColorTable);
		byLayerButton = (ToggleButton)view.findViewById(R.id.ButtonBylayer);
		byLayerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When ByLayer is already current, the tap would uncheck the toggle, so it is
				// checked again; otherwise the native side is asked to switch to ByLayer (-1).
				if (selectedColorIndex == -1) {
					byLayerButton.setChecked(true);
				} else {
					Analytics.logEvent("Use Coloring Tools");
					ZWDwgJni.switchCeColorIndex(-1);
				}
			}
		});
		byBlockButton = (ToggleButton)view.findViewById(R.id.ButtonByblock);
		byBlockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same rule as ByLayer, for ByBlock (-2).
				if (selectedColorIndex == -2) {
					byBlockButton.setChecked(true);
				} else {
					Analytics.logEvent("Use Coloring Tools");
					ZWDwgJni.switchCeColorIndex(-2);
				}
			}
		});
		View paletteButton = (View)view.findViewById(R.id.ButtonPalette);
		paletteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZWColorPickerActivity.class);
				intent.putExtra("Color", -1);
				startActivityForResult(intent, 1);
			}
		});
		// -3 means no color selected yet (-1 is ByLayer, -2 is ByBlock)
		selectedColorIndex = -3;
		// The view is freshly inflated, so markers from an earlier view are dropped and
		// populateColors builds every swatch again from index 0.
		swatchViews.clear();
		populateColors(getActivity());
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// -1 is the value of Activity.RESULT_OK. A picked index outside 1 to 255, such as 0 or
			// 256, is ignored.
			if (resultCode == -1) {
				Bundle extras = data.getExtras();
				int colorIndex = extras.getInt("PickedColor");
				if ((colorIndex < 1) || (colorIndex > 255))
				{
					return ;
				}
				Analytics.logEvent("Use Coloring Tools");
				ZWDwgJni.switchColorIndex(colorIndex);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the swatch index i set in populateColors. A tap on the swatch that is already
		// current does nothing.
		int colorIndex = Integer.parseInt(v.getTag().toString());
		if (colorIndex == selectedColorIndex) {
			return;
		}
		Analytics.logEvent("Use Coloring Tools");
		ZWDwgJni.switchCeColorIndex(colorIndex);
	}
	
	/**
	 * Hides the old marker, reads the current index, then appends cells only for indices from
	 * swatchViews.size() up to getColorNum() - 1, so a repeat call adds only new colors. For
	 * example, with 8 swatches built and 10 colors reported, only 8 and 9 are added.
	 */
	public void populateColors(Context context) {
		// Before onCreateView has run there is no row to fill.
		if (colorTable == null) {
			return;
		}
		if ((selectedColorIndex >= 0) && (selectedColorIndex < swatchViews.size())) {
			swatchViews.get(selectedColorIndex).setVisibility(View.INVISIBLE);
		}
		selectedColorIndex = ZWDwgJni.getCeColorIndex();
		for (int i = swatchViews.size(); i < ZWDwgJni.getColorNum(); i++) {
			long color = ZWDwgJni.getColorAtIndex(i);
			RelativeLayout cellLayout = new RelativeLayout(context);
			colorTable.addView(cellLayout);
			TableRow.LayoutParams params = new TableRow.LayoutParams(cellWidth, cellHeight);
			// The cell is placed in column i of the row.
			params.column = i;
			cellLayout.setLayoutParams(params);
			ZWColorButton button = new ZWColorButton(context);
			// Bits 0-7 go in the first argument, bits 8-15 in the second and bits 16-23 in the
			// third; for example, 0xFF8000 gives 0x00, 0x80, 0xFF.
			button.setRgbColor((int)(color & 0xff), (int)((color & 0xff00) >> 8), (int)((color & 0xff0000) >> 16));
			button.setRectBounds(swatchPadding, swatchPaddingTop, swatchSize, swatchSizeAlt);
			cellLayout.addView(button);
			RelativeLayout.LayoutParams swatchLp = new RelativeLayout.LayoutParams(selectorSize, selectorSize);
			swatchLp.setMargins(selectorMarginLeft, selectorMarginTop, 0, 0);
			button.setLayoutParams(swatchLp);
			button.setOnClickListener(this);
			button.setTag(i);
			
			ImageView view = new ImageView(context);
			view.setImageResource(R.drawable.color_button_selectedbg);
			cellLayout.addView(view);
			RelativeLayout.LayoutParams selectorLp = new RelativeLayout.LayoutParams(selectorSize, selectorSize);
			selectorLp.setMargins(selectorMarginLeft, selectorMarginTop, 0, 0);
			view.setLayoutParams(selectorLp);
			view.setVisibility(View.INVISIBLE);
			swatchViews.add(view);
		}
		// This relies on the native current index being below the number of swatches built above.
		if (selectedColorIndex >= 0) {
			swatchViews.get(selectedColorIndex).setVisibility(View.VISIBLE);
		}
		// Both toggles are recomputed each time, so a ToggleButton checked by its own tap is
		// corrected to match the native state.
		byLayerButton.setChecked(selectedColorIndex == -1);
		byBlockButton.setChecked(selectedColorIndex == -2);
	}

}
