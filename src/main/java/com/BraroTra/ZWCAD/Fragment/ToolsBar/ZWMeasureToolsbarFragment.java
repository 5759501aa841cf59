/*
 * Toolbar of dimension and inquiry tools that start native commands, highlight the last chosen
 * tool, and report each choice to analytics and to the main toolbar. updateButtonsEnabled enables
 * the buttons only in 2D view mode and, for a DWF file, leaves only the area, distance and
 * coordinate tools usable. It does nothing before onCreateView has built the button list.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.Analytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZWMeasureToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {

	private ArrayList<View> measureButtons;

	/**
	 * 0 means no highlight is shown; otherwise it holds the id of the view inside container that
	 * was made visible on the last click.
	 */
	private int selectedId = 0;	// Highlight background id of the selected tool

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View toolsbarLayout = inflater.inflate(R.layout.measuretoolslayout, container, false);

		measureButtons = new ArrayList<View>();

		View alignBtn = toolsbarLayout.findViewById(R.id.AlignBtn);
		alignBtn.setOnClickListener(this);
		measureButtons.add(alignBtn);

		View radialBtn = toolsbarLayout.findViewById(R.id.RadialBtn);
		radialBtn.setOnClickListener(this);
		measureButtons.add(radialBtn);

		View angularBtn = toolsbarLayout.findViewById(R.id.AngularBtn);
		angularBtn.setOnClickListener(this);
		measureButtons.add(angularBtn);

		View linearBtn = toolsbarLayout.findViewById(R.id.LinearBtn);
		linearBtn.setOnClickListener(this);
		measureButtons.add(linearBtn);

		View arcBtn = toolsbarLayout.findViewById(R.id.ArcBtn);
		arcBtn.setOnClickListener(this);
		measureButtons.add(arcBtn);

		View ordinateBtn = toolsbarLayout.findViewById(R.id.OrdinateBtn);
		ordinateBtn.setOnClickListener(this);
		measureButtons.add(ordinateBtn);

		View areaBtn = toolsbarLayout.findViewById(R.id.AreaBtn);
		areaBtn.setOnClickListener(this);
		measureButtons.add(areaBtn);	

		View distanceBtn = toolsbarLayout.findViewById(R.id.DistanceBtn);
		distanceBtn.setOnClickListener(this);
		measureButtons.add(distanceBtn);

		View coordinateBtn = toolsbarLayout.findViewById(R.id.CoordinateBtn);
		coordinateBtn.setOnClickListener(this);
		measureButtons.add(coordinateBtn);

		updateButtonsEnabled();

		return toolsbarLayout;
	}

	@Override
	public void onClick(View view) {

		if(view != null && com.readystatesoftware.viewbadger.a.a(view))
			return;

		// The previous highlight is hidden even when the click is then dropped for a null view.
		if(selectedId != 0) {
			container.findViewById(selectedId).setVisibility(View.INVISIBLE);
			selectedId = 0;
		}

		if(view == null)
			return;

		int id = view.getId();

		// For a button without a mapping, getHighlightBgId returns the button id itself, and that
		// view is the one looked up below.
		selectedId = getHighlightBgId(id);

		String toolName = null;

		switch(id) {

		case R.id.AlignBtn:
			toolName = "Aligned Dimension";
			ZWDwgJni.cmdAlignDimension();
			break;
		case R.id.RadialBtn:
			toolName = "Radial Dimension";
			ZWDwgJni.cmdRadialDimension();
			break;

		case R.id.AngularBtn:
			toolName = "Angular Dimension";
			ZWDwgJni.cmdAngularDimension();
			break;

		case R.id.LinearBtn:
			toolName = "Linear Dimension";
			ZWDwgJni.cmdLinearDimension();
			break;

		case R.id.OrdinateBtn:
			toolName = "Ordinate Dimension";
			ZWDwgJni.cmdOrdinateDimension();
			break;

		case R.id.ArcBtn:
			toolName = "Arc Length Dimension";
			ZWDwgJni.cmdArcDimension();
			break;

		case R.id.AreaBtn:
			toolName = "Area";
			ZWDwgJni.cmdArea();
			break;

		case R.id.DistanceBtn:
			toolName = "Distance";
			ZWDwgJni.cmdDistance();
			break;

		case R.id.CoordinateBtn:
			toolName = "Coordinate Query";
			ZWDwgJni.cmdPositionShow();
			break;

		default:
			break;
		}
		
		// The lookup is done in container, so the highlight views must sit inside the container's
		// hierarchy.
		container.findViewById(selectedId).setVisibility(View.VISIBLE);

		JSONObject eventDetail = null;
		if (toolName != null) {
			try {
				JSONObject detail = new JSONObject();
				detail.put("Measuring Tools", toolName);
				eventDetail = detail;
			} catch (JSONException e) {
			}
		}
		
		Analytics.trackEvent("Use Measuring Tools", eventDetail);

		// mainToolbar comes from the base class and may be null; when set, it receives the button
		// id after the command has started.
		if(mainToolbar != null)
			mainToolbar.onToolSelected(id);
	}
	
	/**
	 * Maps each measuring button to its highlight background view; an id without a mapping is
	 * returned unchanged.
	 */
	private int getHighlightBgId(int buttonId) {
		
		switch(buttonId) {
		case R.id.AlignBtn:
			return R.id.AlignBtnBg;
		case R.id.AngularBtn:
			return R.id.AngularBtnBg;
		case R.id.ArcBtn:
			return R.id.ArcBtnBg;
		case R.id.AreaBtn:
			return R.id.AreaBtnBg;
		case R.id.CoordinateBtn:
			return R.id.CoordinateBtnBg;
		case R.id.DistanceBtn:
			return R.id.DistanceBtnBg;
		case R.id.LinearBtn:
			return R.id.LinearBtnBg;
		case R.id.OrdinateBtn:
			return R.id.OrdinateBtnBg;
		case R.id.RadialBtn:
			return R.id.RadialBtnBg;
		default:
			return buttonId;
		}
	}

	public void updateButtonsEnabled() {

		if(measureButtons == null)
			return;

		// Measuring tools are only available in 2D view mode
		boolean enabled = ZWDwgJni.getCurrentViewMode() == 0;
		for(View view : measureButtons) {

			// The condition is false only for a DWF file and a button other than area, distance or
			// coordinate; such a button is disabled whatever the view mode. Every other button
			// follows the 2D check. Example: a DWF in 2D mode leaves three of the nine buttons
			// enabled, while any other file in 2D enables all nine.
			if((!ZWDwgJni.isDwfFile() || view.getId() == R.id.AreaBtn || view.getId() == R.id.DistanceBtn || view.getId() == R.id.CoordinateBtn) == false) {
				view.setEnabled(false);
				continue;
			}

			view.setEnabled(enabled);
		}
	}
}
