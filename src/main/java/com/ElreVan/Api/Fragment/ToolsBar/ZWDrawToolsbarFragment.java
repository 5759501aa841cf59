/*
 * A drawing toolbar whose ten tool buttons start drawing commands through ZWDwgJni, and whose ok,
 * cancel, undo and add buttons finish, abandon or step within the running command. The shared
 * state is selectedToolId. setSelectedTool moves the selected highlight and shows or hides the
 * action buttons, and both tool clicks (through onToolSelected) and handleCommand go through it. A
 * tool click is logged, then deferred by ActionTipHelper.runAfterClick, after which the fragment
 * is found again by the tag "DrawToolsbar" before its command code is sent. onCreateView must run
 * before the button methods, because they use views that it stores.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.Utilities.ZcPaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;

import app.error.EventTracker;
import app.error.ToastHelper;

import java.util.ArrayList;

import tips.ActionTipHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZWDrawToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {
	public static final int drawToolsbarContainerId = R.id.drawToolsbarContainer;
	/**
	 * Any non-zero value must be a view id inside this fragment's inflated layout, because
	 * setSelectedTool looks it up with getView().findViewById.
	 */
	private int selectedToolId = 0; // can be R.id.CircleBtn etc.

	private View okButtonView;
	private View cancelButtonView;
	private View undoButtonView;
	private View addButtonView;

	private View imageButtonView;
	private View insertBlockButtonView;

	/**
	 * The image tool is undone with cmdUndo and never cancelled. Other tools are cancelled only
	 * when one is selected, and the selection is cleared in every case.
	 */
	private void cancelCommand() {
		if (selectedToolId == R.id.ImageBtn) {
			ZWDwgJni.cmdUndo();
			setSelectedTool(0);
			return;
		}

		if (selectedToolId != 0) {
			ZWDwgJni.cancel();
		}

		setSelectedTool(0);
	}

	/**
	 * For the image tool, ok asks the activity to insert an image from the picker and returns with
	 * the tool still selected. Other tools are sent done and then deselected.
	 */
	private void finishCommand() {
		if (selectedToolId == R.id.ImageBtn) {
			ZWDwgViewerActivity.activityHolder.post(new Runnable() {
				@Override
				public void run() {
					((ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity()).insertImageFromPicker();
				}
			});
			return;
		}

		if (selectedToolId != 0) {
			ZWDwgJni.done();
		}

		setSelectedTool(0);
	}

	@Override
	public void refresh() {
		super.refresh();
		if (toolButtons == null) {
			return;
		}

		// Tool buttons are usable only while getCurrentViewMode returns 0; any other mode disables
		// all of them together.
		boolean enabled = ZWDwgJni.getCurrentViewMode() == 0;
		for (View button : toolButtons) {
			button.setEnabled(enabled);
		}
	}

	private void onToolSelected(int buttonId) {
		// The button is marked selected before its command starts. The command code paired with
		// each button here must match handleCommand.
		setSelectedTool(buttonId);

		// The type stays null for an id no branch matches, and the event is then logged with null
		// params.
		String type = null;

		if (buttonId == R.id.CircleBtn) {
			ZWDwgJni.excuteCmd(101);
			type = "Circle";
		} else if (buttonId == R.id.PolylineBtn) {
			ZWDwgJni.excuteCmd(102);
			type = "Polyline";
		} else if (buttonId == R.id.LineBtn) {
			ZWDwgJni.excuteCmd(103);
			type = "Line";
		} else if (buttonId == R.id.RectangleBtn) {
			ZWDwgJni.excuteCmd(104);
			type = "Rectangle";
		} else if (buttonId == R.id.ArcBtn) {
			ZWDwgJni.excuteCmd(105);
			type = "Arc";
		} else if (buttonId == R.id.SmartPenBtn) {
			ZWDwgJni.excuteCmd(109);
			type = "SmartPen";
		} else if (buttonId == R.id.TextBtn) {
			ZWDwgJni.excuteCmd(107);
			type = "Text";
		} else if (buttonId == R.id.MleaderBtn) {
			ZWDwgJni.excuteCmd(108);
			type = "Mleader";
		} else if (buttonId == R.id.InsertBlockBtn) {
			// While the palette manager is syncing, the selection just made is undone and a toast
			// is shown, so no command runs.
			if (ZcPaletteManager.getInstance().isSyncing()) {
				setSelectedTool(0);
				ToastHelper.showMessageById(R.string.Syncing);
				return;
			} else {
				// Feature 3 is checked first. Only the first runnable issues command 106 and logs,
				// and only if the fragment is still attached to an activity; the other two
				// runnables clear the selection.
				ElreVan_Api_User.shareInstance().checkBindFeatureAndRun(getActivity(),
					3, new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null) {
								JSONObject data = null;
								try {
									data = new JSONObject();
									data.put("Drawing Tools", "Insert Block");
								} catch (JSONException e) {
									// If building the JSON fails, the event is still logged,
									// without params.
									data = null;
								}
								EventTracker.logEventWithParams("App-Use Drawing Tools", data);
								ZWDwgJni.excuteCmd(106);
							}
						}
					}, new Runnable() {
						@Override
						public void run() {
							setSelectedTool(0);
						}
					}, new Runnable() {
						@Override
						public void run() {
							setSelectedTool(0);
						}
					});
			}
			// Returns here because insert-block logs its own event inside the runnable, so the
			// shared logging below must be skipped.
			return;
		} else if (buttonId == R.id.ImageBtn) {
			ZWDwgJni.excuteCmd(110);
			type = "Image";
		}

		JSONObject data = null;
		if (type != null) {
			try {
				data = new JSONObject();
				data.put("Drawing Tools", type);
			} catch (JSONException e) {
				data = null;
			}
		}
		EventTracker.logEventWithParams("App-Use Drawing Tools", data);
	}

	// selects the tool button that belongs to the given command
	public void handleCommand(int command) {
		// Unlike onToolSelected, this only highlights the button: it sends no command and logs
		// nothing.
		switch (command) {
			case 101:
				setSelectedTool(R.id.CircleBtn);
				break;

			case 102:
				setSelectedTool(R.id.PolylineBtn);
				break;

			case 103:
				setSelectedTool(R.id.LineBtn);
				break;

			case 104:
				setSelectedTool(R.id.RectangleBtn);
				break;

			case 105:
				setSelectedTool(R.id.ArcBtn);
				break;

			case 109:
				setSelectedTool(R.id.SmartPenBtn);
				break;

			case 107:
				setSelectedTool(R.id.TextBtn);
				break;

			case 108:
				setSelectedTool(R.id.MleaderBtn);
				break;

			case 106:
				setSelectedTool(R.id.InsertBlockBtn);
				break;

			case 110:
				setSelectedTool(R.id.ImageBtn);
				break;

			// An unknown code leaves the current selection unchanged.
			default:
				return;
		}
	}

	/**
	 * Needs onCreateView to have run, since okButtonView is only assigned there.
	 */
	public void setOkButtonEnabled(boolean enabled) {
		okButtonView.setEnabled(enabled);
	}

	/**
	 * The undo button is visible only while canUndoInCommand is true; while visible, its enabled
	 * state follows hasUndoInCommand.
	 */
	public void updateUndoButton() {
		if (ZWDwgJni.canUndoInCommand()) {
			undoButtonView.setVisibility(View.VISIBLE);
			undoButtonView.setEnabled(ZWDwgJni.hasUndoInCommand());
		} else {
			undoButtonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Selecting the current id returns early, so it has no effect. For example, going from
	 * CircleBtn to LineBtn unselects Circle, selects Line and shows ok and cancel. Undo and add
	 * keep their visibility, which is only reset when the selection goes to 0.
	 */
	public void setSelectedTool(int toolId) {
		if (toolId == selectedToolId) {
			return;
		}

		if (toolId == 0) {
			undoButtonView.setVisibility(View.GONE);
			addButtonView.setVisibility(View.GONE);
			okButtonView.setVisibility(View.GONE);
			cancelButtonView.setVisibility(View.GONE);
		}

		if (selectedToolId != 0) {
			// The previous tool must be looked up before selectedToolId is overwritten below.
			getView().findViewById(selectedToolId).setSelected(false);
		}

		selectedToolId = toolId;

		if (toolId != 0) {
			getView().findViewById(selectedToolId).setSelected(true);
		}

		if (toolId != 0) {
			okButtonView.setVisibility(View.VISIBLE);
			cancelButtonView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Once shown, the add button stays visible until setSelectedTool(0) hides it.
	 */
	public void showAddButton() {
		addButtonView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(final View v) {
		if (v == null) {
			return;
		}

		final int id = v.getId();

		if (id == R.id.cancelBtn) {
			cancelCommand();
			return;
		}

		if (id == R.id.okBtn) {
			finishCommand();
			return;
		}

		if (id == R.id.addBtn) {
			// Add acts only while the image tool is selected, and is otherwise ignored.
			if (selectedToolId == R.id.ImageBtn) {
				ZWDwgViewerActivity.activityHolder.post(new Runnable() {
					@Override
					public void run() {
						((ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity()).addImage();
					}
				});
			}
			return;
		}

		if (id == R.id.undoBtn) {
			ZWDwgJni.cmdUndo();
			return;
		}

		if (id == R.id.CircleBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_draw_circle");
		} else if (id == R.id.PolylineBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_draw_polyline");
		} else if (id == R.id.LineBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_draw_beeline");
		} else if (id == R.id.RectangleBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_draw_rectangle");
		} else if (id == R.id.ArcBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_draw_arc");
		} else if (id == R.id.TextBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_draw_text");
		} else if (id == R.id.MleaderBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_draw_lead");
		} else if (id == R.id.InsertBlockBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_draw_block");
		} else if (id == R.id.SmartPenBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_draw_pen");
		} else if (id == R.id.ImageBtn) {
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_draw_pic");
		}

		// Inside the deferred runnable, the fragment is fetched again by tag from the current
		// activity. If it is no longer found, the click is dropped.
		ActionTipHelper.runAfterClick(v, new Runnable() {
			@Override
			public void run() {
				ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
				ZWDrawToolsbarFragment drawToobar = (ZWDrawToolsbarFragment) activity.getFragmentManager()
						.findFragmentByTag("DrawToolsbar");
				if (drawToobar != null) {
					drawToobar.onToolSelected(id);
				}
			};
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.drawtoolslayout, container, false);

		// Only the ten tool buttons go in this list, which refresh toggles as a
		// group.
		toolButtons = new ArrayList<View>();

		View button = view.findViewById(R.id.CircleBtn);
		button.setOnClickListener(this);
		toolButtons.add(button);

		button = view.findViewById(R.id.PolylineBtn);
		button.setOnClickListener(this);
		toolButtons.add(button);

		button = view.findViewById(R.id.LineBtn);
		button.setOnClickListener(this);
		toolButtons.add(button);

		button = view.findViewById(R.id.RectangleBtn);
		button.setOnClickListener(this);
		toolButtons.add(button);

		button = view.findViewById(R.id.ArcBtn);
		button.setOnClickListener(this);
		toolButtons.add(button);

		// The insert-block and image buttons are also kept in fields, besides being added to
		// toolButtons.
		insertBlockButtonView = view.findViewById(R.id.InsertBlockBtn);
		insertBlockButtonView.setOnClickListener(this);
		toolButtons.add(insertBlockButtonView);

		button = view.findViewById(R.id.TextBtn);
		button.setOnClickListener(this);
		toolButtons.add(button);

		button = view.findViewById(R.id.MleaderBtn);
		button.setOnClickListener(this);
		toolButtons.add(button);

		button = view.findViewById(R.id.SmartPenBtn);
		button.setOnClickListener(this);
		toolButtons.add(button);

		imageButtonView = view.findViewById(R.id.ImageBtn);
		imageButtonView.setOnClickListener(this);
		toolButtons.add(imageButtonView);

		cancelButtonView = view.findViewById(R.id.cancelBtn);
		cancelButtonView.setOnClickListener(this);

		okButtonView = view.findViewById(R.id.okBtn);
		okButtonView.setOnClickListener(this);

		undoButtonView = view.findViewById(R.id.undoBtn);
		undoButtonView.setOnClickListener(this);

		addButtonView = view.findViewById(R.id.addBtn);
		addButtonView.setOnClickListener(this);

		// Shows the action tip keyed "DrawTools_InsertBlock" on the insert-block button.
		ActionTipHelper.showTipForChild(getActivity(), view, R.id.InsertBlockBtn, "DrawTools_InsertBlock");

		// Called last, so that toolButtons is filled and the enabled state matches the current
		// view mode before the view is returned.
		refresh();

		return view;
	}

}
