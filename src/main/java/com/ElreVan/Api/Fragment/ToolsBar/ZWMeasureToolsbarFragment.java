/*
 * Measure toolbar with area, distance and coordinate buttons. A click logs the button, shows its
 * tip, and then calls executeMeasureTool on the fragment tagged "MeasureToolsbar". That call
 * selects the button, starts engine command 201, 202 or 203 and logs a usage event. handleCommand
 * maps the same commands coming back from the engine to a selection. selectedButtonId holds at
 * most one selected button, with 0 meaning none; OK and Cancel finish or cancel the command only
 * when a tool is active, then clear the selection.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;

import app.error.EventTracker;

import java.util.ArrayList;

import tips.ActionTipHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测量工具条Fragment
 * (面积, 距离, 坐标)
 */

public final class ZWMeasureToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {
	
	public static final int containerId = R.id.measureToolsbarContainer;
	
	private View cancelButton;
	private View okButton;
	private View undoButton;
	
	private boolean toolsEnabled;
	/**
	 * A resource id of the selected tool button, or 0 when none is selected; OK and Cancel are
	 * shown only while it is non-zero.
	 */
	private int selectedButtonId = 0;
	
	public ZWMeasureToolsbarFragment() {
	}
	
	/**
	 * 事件日志
	 */
	public void executeMeasureTool(int buttonId) {
		selectButton(buttonId);
		
		// An id outside the three tools leaves tag and tags null, so the event is logged without
		// parameters.
		JSONObject tags = null;
		
		String tag = null;
		// Command ids 201, 202 and 203 select area, distance and coordinate. handleCommand maps
		// the same ids back, so the two must stay in step.
		if (buttonId == R.id.AreaBtn) {
			ZWDwgJni.excuteCmd(201);
			tag = "Area";
		} 
		else if (buttonId == R.id.DistanceBtn) {
			ZWDwgJni.excuteCmd(202);
			tag = "Distance";
		}
		else if (buttonId == R.id.CoordinateBtn) {
			ZWDwgJni.excuteCmd(203);
			tag = "Coordinate Query";

		}
		
		if (tag != null) {
			// If put throws, tags stays null and the event is still logged, just without
			// parameters.
			try {
				JSONObject measureTags = new JSONObject();
				measureTags.put("Measuring Tools", tag);
				tags = measureTags;
			} catch (JSONException e) {
			}
		}
		EventTracker.logEventWithParams("App-Use Measuring Tools", tags);
	}
	
	/****************************
	 * Public methods
	 ****************************/
	
	public void setToolsEnabled(boolean enabled) {
		// The requested state is stored before the null check, so onCreateView can apply it once
		// the buttons exist.
		super.refresh();
		
		toolsEnabled = enabled;
		
		if (toolButtons == null)
			return;
		
		// The buttons are enabled only in view mode 0, whatever enabled was passed.
		boolean enableButtons = ZWDwgJni.getCurrentViewMode() == 0;
		
		for (View button : toolButtons) {
			button.setEnabled(enableButtons);
		}
	}
	
	public void updateUndoButton() {
		// Whether undo is possible controls visibility, and whether there is a step to undo
		// controls enabling, so the button can be visible but disabled.
		boolean canUndo = ZWDwgJni.canUndoInCommand();
		if (canUndo) {
			undoButton.setVisibility(View.VISIBLE);
			undoButton.setEnabled(ZWDwgJni.hasUndoInCommand());
		} else
			undoButton.setVisibility(View.GONE);
	}
	
	public void handleCommand(int cmdId) {
		switch(cmdId) {
		case 201:
			selectButton(R.id.AreaBtn);
			break;

		case 202:
			selectButton(R.id.DistanceBtn);
			break;
			
		case 203:
			selectButton(R.id.CoordinateBtn);
			break;
		}
	}
	
	public void selectButton(int buttonId) {
		// Selecting the current button again, or 0 when nothing is selected, changes nothing.
		if (buttonId == selectedButtonId) {
			return;
		}
		
		// Deselecting also hides undo, which updateUndoButton controls while a tool is active.
		if (buttonId == 0) {
			undoButton.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		}
		
		// getView must be non-null here, so this only works after onCreateView.
		if (selectedButtonId != 0)
			this.getView().findViewById(selectedButtonId).setSelected(false);
		
		selectedButtonId = buttonId;
		
		if (buttonId != 0)
			this.getView().findViewById(selectedButtonId).setSelected(true);
		
		if (buttonId != 0) {
			okButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		}
	}
	
	/****************************
	 * UI event handling
	 ****************************/
	
	@Override
	public void onClick(View view) {
		if (view == null)
			return;
		
		final int id = view.getId();
		
		if (id == R.id.AreaBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_measure_area");
		}
		else if (id == R.id.DistanceBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_measure_length");
		}
		else if (id == R.id.CoordinateBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_measure_point");
		}
		
		// The id is final so the deferred runnable can use it after the tip is shown.
		ActionTipHelper.showTipAndRun(view, new Runnable(){
			@Override
			public void run() {
				final ZWMeasureToolsbarFragment bottombarFragment = (ZWMeasureToolsbarFragment) ((ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity()).getFragmentManager().findFragmentByTag("MeasureToolsbar");
				if (bottombarFragment != null)
					bottombarFragment.executeMeasureTool(id);
			}
		});
	}
	
	/****************************
	 * Inherit methods
	 ****************************/
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View views = inflater.inflate(R.layout.measuretoolslayout, container, false);
		
		//帮助说明
		ActionTipHelper.attachTitleTip(getActivity(), views.findViewById(R.id.measureToolsTitle), "MeasureTools");
		
		// The inherited toolButtons list is filled here; setToolsEnabled skips the buttons until
		// it exists.
		toolButtons = new ArrayList<View>();
		
		int areaId = R.id.AreaBtn;
		View areaButton = views.findViewById(areaId);
		areaButton.setOnClickListener(this);
		toolButtons.add(areaButton);
		//帮助说明
		ActionTipHelper.attachButtonTip(getActivity(), views, areaId, "MeasureTools_Area");
		
		int distanceId = R.id.DistanceBtn;
		View distanceButton = views.findViewById(distanceId);
		distanceButton.setOnClickListener(this);
		toolButtons.add(distanceButton);
		ActionTipHelper.attachButtonTip(getActivity(), views, distanceId, "MeasureTools_Distance");
		
		int coordinateId = R.id.CoordinateBtn;
		View coordinateButton = views.findViewById(coordinateId);
		coordinateButton.setOnClickListener(this);
		toolButtons.add(coordinateButton);
		ActionTipHelper.attachButtonTip(getActivity(), views, coordinateId, "MeasureTools_Coordinate");
		
		undoButton = views.findViewById(R.id.undoBtn);
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZWDwgJni.cmdUndo();
			}
		});
		
		okButton = views.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done goes to the engine only if a tool is active, and the selection is cleared
				// either way.
				if (selectedButtonId != 0) {
					ZWDwgJni.done();
				}
				selectButton(0);
			}
		});
		
		cancelButton = views.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedButtonId != 0) {
					ZWDwgJni.cancel();
				}
				selectButton(0);
			}
		});
		
		// Applies the state stored by any setToolsEnabled call made before the view existed.
		setToolsEnabled(toolsEnabled);
		
		return views;
	}
}
