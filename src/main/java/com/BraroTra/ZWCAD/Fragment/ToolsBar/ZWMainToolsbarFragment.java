/*
 * Drives a CAD viewer's bottom toolbar stack: a main button row plus child toolbar fragments that
 * are created on first use and slide in above it. Button clicks and callbacks become integer
 * requests that enqueueFunction appends to pendingQueue: 0 closes the open mode bar, 1–19 open a
 * mode bar, 20 drops the function bar and 21–28 open a function bar. One chain drains the queue:
 * processNextRequest takes a request, transitionToolbar slides the visible bar out,
 * onToolbarHidden clears its reference, switchToolbar slides the target in, and the end of each
 * slide continues the chain through scheduleDispatch. The busy flag keeps a single chain alive,
 * and while more requests wait, bars are placed by margin without animation, so only the last step
 * of a burst animates. Mode bars live in activeToolbar and currentMode, function bars in
 * pendingToolbar and functionBarIndex; functionBarIndex and inCommand also go into the saved
 * instance state.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.Analytics;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ScreenMetrics;

import java.util.ArrayList;

/**
 * Acts as the click listener of the main toolbar buttons and as the ToolbarCallback whose dismiss,
 * selection and unit-editor events also end in enqueueFunction.
 */
public final class ZWMainToolsbarFragment extends Fragment implements View.OnClickListener, ToolbarCallback {

	// --- Toolbar child fragment references ---
	private ZWDrawToolsbarFragment drawToolbar;
	private ZWMeasureToolsbarFragment measureToolbar;
	private ZWLayerListToolsbarFragment layerListToolbar;
	private ZWViewmodeToolsbarFragment viewModeToolbar;
	private ZWColorToolsbarFragment colorToolbar;
	private ZWShareToolsbarFragment shareToolbar;
	/**
	 * Both unit bars pick their concrete class by whether ZWDwgJni.getValueCount() is 1, and only
	 * at creation; removeUnitToolbars nulls them so the next request reads the count again.
	 */
	private ZWUnitToolsbarFragment unitViewToolbar;
	private ZWAbstractUnitEditorToolsbarFragment unitEditorToolbar;
	private ZWSelectionToolsbarFragment selectionToolbar;
	private ZWDistanceToolsbarFragment distanceToolbar;
	private ZWAreaToolsbarFragment areaToolbar;
	private ZWImageEditorToolsbarFragment imageEditorToolbar;
	private ZWRecordAudioToolsbarFragment recordAudioToolbar;
	private ZWDoneToolsbarFragment doneToolbar;

	// --- Main toolbar container (the view group passed to onCreateView) ---
	private RelativeLayout toolbarContainer;

	// --- Undo/Redo buttons ---
	private View undoButton;
	private View redoButton;

	/**
	 * Pixel height of the main toolbar container, read in setToolbarContainer; child bars rest at
	 * this bottom margin above the main toolbar, and the main toolbar itself parks at minus this
	 * value.
	 */
	private int toolbarHeight;
	/**
	 * Main toolbar height plus the clamped layer list height; read only as the toast offset when
	 * the layer bar opens.
	 */
	private int layerListHeight;

	// Most recent request, checked when handling the back key
	private int lastRequest = -1;

	/** Whether the unit editor was cancelled; the editor is then closed with unitEditorDone() */
	private boolean unitEditorCancelled;
	/**
	 * Tags passed from transitionToolbar to onToolbarHidden that say whether activeToolbar
	 * (kindActive) or pendingToolbar (kindPending) was the bar that slid out.
	 */
	private int kindActive = 1;
	private int kindPending = 2;

	/** Current active mode (0 = none, 1=draw, 2=measure, etc.) */
	private int currentMode = 0;

	/** Current function bar index (20 means default/no function bar) */
	private int functionBarIndex = 20;

	// Commands received
	private ArrayList<Integer> pendingQueue = new ArrayList<Integer>();

	/** Whether a toolbar transition/animation is active */
	private boolean busy = false;

	/** Whether processing is suspended */
	private boolean suspended = false;

	/** Set while the running chain itself slides the main toolbar back in */
	private boolean slideInChain = false;

	/**
	 * Bar of the current mode; set in switchToolbar and nulled once it has slid out.
	 */
	private ZWToolsbarFragment activeToolbar;
	/**
	 * Function bar for functionBarIndex; it is kept while a mode bar covers it, so
	 * switchToolbar(0) can slide it back in, and is nulled when a 20 request resets the function
	 * bar.
	 */
	private ZWToolsbarFragment pendingToolbar;
	/**
	 * Mirrors setInCommand; while true the layer and color buttons are disabled, including in
	 * views rebuilt by onCreateView.
	 */
	private boolean inCommand = false;


	// --- Fragment Lifecycle ---

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The retained instance keeps the queue, the child bar references and the mode fields
		// across configuration changes; only functionBarIndex and inCommand go through the Bundle
		// for a rebuild from saved state.
		super.onCreate(savedInstanceState);
		// Retain Fragment across configuration changes
		setRetainInstance(true);

		// Restore saved state
		if (savedInstanceState != null) {
			// Without a saved value the default 20 means no function bar; a saved index other than
			// 20 is requested again by setSuspended(false) when the slide started by hideToolbar
			// in onCreateView ends.
			functionBarIndex = savedInstanceState.getInt("FunctionBarIndex", 20);
			inCommand = savedInstanceState.getBoolean("InCommand", inCommand);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("FunctionBarIndex", functionBarIndex);
		outState.putBoolean("InCommand", inCommand);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setToolbarContainer also reads toolbarHeight from this container, and every later margin
		// depends on that value.
		setToolbarContainer((RelativeLayout) container);
		View view = inflater.inflate(R.layout.maintoolslayout, container, false);

		// Register click listeners on main toolbar buttons
		view.findViewById(R.id.DrawBtn).setOnClickListener(this);
		view.findViewById(R.id.MeasureBtn).setOnClickListener(this);
		view.findViewById(R.id.LayerBtn).setOnClickListener(this);
		undoButton = view.findViewById(R.id.UndoBtn);
		undoButton.setOnClickListener(this);
		redoButton = view.findViewById(R.id.RedoBtn);
		redoButton.setOnClickListener(this);
		view.findViewById(R.id.ViewModeBtn).setOnClickListener(this);
		view.findViewById(R.id.ModelBtn).setOnClickListener(this);
		view.findViewById(R.id.ColorBtn).setOnClickListener(this);
		view.findViewById(R.id.ShareBtn).setOnClickListener(this);
		// Rebuilt views repeat the disabled state last set by setInCommand.
		if(inCommand) {
			view.findViewById(R.id.LayerBtn).setEnabled(false);
			view.findViewById(R.id.ColorBtn).setEnabled(false);
		}

		if(ZWDwgJni.isDwfFile()) {
			view.findViewById(R.id.DrawBtn).setEnabled(false);
			view.findViewById(R.id.ModelBtn).setEnabled(false);
			view.findViewById(R.id.ColorBtn).setEnabled(false);
		}
		view.findViewById(R.id.SearchBtn).setOnClickListener(this);
		// The search button uses the same onClick path, where mode 10 opens the search option.
		com.readystatesoftware.viewbadger.a.a(getActivity(), view, R.id.SearchBtn,"SearchTools");

		// Undo and redo availability is read from the native side here; later changes show only
		// when updateUndoRedoState is called again.
		updateUndoRedoState();

		// Restore toolbar visibility based on current state
		final ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
		// hideToolbar moves the main toolbar to bottom margin 0; when that slide ends it calls
		// setSuspended(false), which requests again a function bar restored from saved state, and
		// closes the search option.
		if (!activity.isBlockPickerShown() && !activity.isSearchShown()) {
			hideToolbar();
		}

		return view;
	}

	@Override
	public void onClick(View btn) {
		// Real clicks and the null calls made by the dismiss callbacks both come through here, and
		// resetMarkToolsbar runs first in every case.
		ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
		activity.resetMarkToolsbar();
		// Map button ID to mode index
		int mode = 0;
		if (btn != null) {
			mode = mapButtonToMode(btn.getId());

			// A true result from this call ends the click here, before undo, redo or any mode
			// handling.
			if(com.readystatesoftware.viewbadger.a.a(btn))
				return;
		}

		// Undo/Redo are special actions, not toolbar modes
		if (mode == 4) { // Undo
			// Undo and redo run the native command, then pass null to the draw and measure bars'
			// onClick; they queue nothing, so lastRequest and the open bars stay unchanged.
			ZWDwgJni.cmdUndo();
			if(drawToolbar != null)
				drawToolbar.onClick(null);
			if(measureToolbar != null)
				measureToolbar.onClick(null);
			return;
		}
		if (mode == 5) { // Redo
			ZWDwgJni.cmdRedo();
			if(drawToolbar != null)
				drawToolbar.onClick(null);
			if(measureToolbar != null)
				measureToolbar.onClick(null);
			return;
		}
		if (mode == 7) { // Model
			// Model closes any open mode bar with request 0 and then shows a new
			// ZWModelToolsbarFragment through the activity's fragment manager instead of sliding a
			// bar in; the toast sits 102 dp above the bottom.
			enqueueFunction(0);
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.ModelingTools, Toast.LENGTH_SHORT);
			int offset = DeviceUtils.dpToPx(102.0F);
			toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, offset);
			toast.show();

			ZWModelToolsbarFragment model = new ZWModelToolsbarFragment();
			model.show(activity.getFragmentManager(), null);
			return;
		}
		// Search first clears every open state (sub-toolbars, the mode bar through 0, the function
		// bar through 20 and a running native command through cmdUndo), then logs the event and
		// opens the search option.
		if (mode == 10){
			if(drawToolbar != null)
				drawToolbar.onClick(null);
			if(measureToolbar != null)
				measureToolbar.onClick(null);

			if(currentMode != 0)
				enqueueFunction(0);
			if(functionBarIndex != 20)
				enqueueFunction(20);
			if(ZWDwgJni.isInCommand())
				ZWDwgJni.cmdUndo();

			Analytics.logEvent("Search Text");
			activity.openSearchOption("");
			return;
		}

		// Dispatch logic
		if (btn != null && mode != currentMode) {
			// Different mode: switch to new mode
			enqueueFunction(mode);
		} else {
			// Same mode or null: request hide all
			enqueueFunction(0);
		}
	}

	// --- ToolbarCallback interface ---

	@Override
	public void onPrimaryDismissed(int operation) {
		// Each dismiss callback ignores operation and acts as a null click: resetMarkToolsbar
		// runs, then request 0 is queued.
		onClick(null);
	}

	@Override
	public void onSecondaryDismissed(int operation) {
		onClick(null);
	}

	@Override
	public void onTertiaryDismissed(int operation) {
		onClick(null);
	}

	@Override
	public void onSelectionDone(int operation) {
		// selectionToolbar has to exist here, since it is dereferenced at once; onSelectionChanged
		// creates it before requesting 23.
		selectionToolbar.onClick(null);
		enqueueFunction(20);
	}

	@Override
	public void onUnitValuesEntered(double[] values, int[] states, int count) {
		// getToolbarById(22) runs first so unitEditorToolbar exists before setValues; the queued
		// 22 then shows it through the special path in processNextRequest.
		getToolbarById(22);
		unitEditorToolbar.setValues(values, states, count);
		enqueueFunction(22);
		ZWDwgViewerActivity activity = (ZWDwgViewerActivity)getActivity();
		// A negative count hides the coordinate display; zero or more shows it.
		activity.setCoordinateVisible(count >= 0);
	}

	@Override
	public void onUnitEditorFinished() {
		// The native side is told at once, while the queued 20 slides the editor out later in the
		// chain.
		enqueueFunction(20);
		ZWDwgJni.unitDone();
	}

	@Override
	public void onUnitEditorCancelled() {
		// The flag makes onToolbarHidden call ZWDwgJni.unitEditorDone() when request 20 has slid
		// the editor out; showToolbar clears it again.
		unitEditorCancelled = true;
		enqueueFunction(20);
		ZWDwgViewerActivity activity = (ZWDwgViewerActivity)getActivity();
		activity.setCoordinateVisible(false);
	}

	// ==================================================================
	// Command Queue System
	// ==================================================================

	/**
	 * Toggle highlight background for a mode button.
	 */
	private void setButtonHighlighted(int mode, boolean highlighted) {
		// Mode 0, undo, redo and any unlisted mode map to 0 and are skipped.
		int bgViewId = getButtonBackgroundId(mode);
		if (bgViewId != 0) {
			toolbarContainer.findViewById(bgViewId).setVisibility(
					highlighted ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void enqueueFunction(int mode) {
		// Every request is recorded for consumeBackKey and appended; a dispatch is scheduled only
		// when no chain is running, because a running chain takes the new item after its current
		// step.
		lastRequest = mode;
		pendingQueue.add(mode);
		if (!busy) {
			scheduleDispatch();
		}
	}

	/**
	 * Schedule processing of the next queue item through the viewer activity.
	 */
	private void scheduleDispatch() {
		// Every continuation of the chain outside processNextRequest's own recursion goes through
		// the activity holder's runWhenReady.
		ZWDwgViewerActivity.activityHolder.runWhenReady(new Runnable() {
			@Override
			public void run() {
				processNextRequest();
			}
		});
	}

	/**
	 * Process next item from pendingQueue. Loops until an animation starts
	 * (scheduleDispatch posts again from animation callbacks) or the queue is empty.
	 */
	private void processNextRequest() {
		// While suspended, requests stay queued and busy is left as it is; setSuspended(false)
		// restarts the chain only if busy was set.
		if (suspended) return;
		if (pendingQueue.isEmpty()) {
			// An empty queue ends the chain; the next enqueueFunction starts a new one.
			busy = false;
			return;
		}

		busy = true;
		// Requests are handled in arrival order, taken from the front of the list.
		int command = pendingQueue.get(0);
		pendingQueue.remove(0);

		// Requests that would change nothing recurse straight into the next item without
		// animating, and busy stays set meanwhile.
		if (command == 0) {
			// Request: hide all if NOT at default state
			if (functionBarIndex == 20
					&& currentMode == 0) {
				// Already at default state, skip to next
				processNextRequest();
				return;
			} else {
				// Not in default state, transition to default
				transitionToolbar(0);
			}
		} else if (command < 20) {
			// Mode 1,2,3,8,9, 6
			if (command == currentMode) {
				// Same mode, skip
				processNextRequest();
				return;
			}
			// Example: with draw (1) open and 2 requested, transitionToolbar slides the draw bar
			// out, then switchToolbar opens the measure bar.
			transitionToolbar(command);
		} else if (command == 20) {
			// Special: reset the function bar, then show default state
			if (currentMode != 0) {
				// A mode bar is open: just forget the function bar
				functionBarIndex = 20;
				// The function bar is not moved; only its index and reference are dropped, so
				// nothing animates.
				pendingToolbar = null;
				processNextRequest();
				return;
			} else if (functionBarIndex == 22) {
				// Leaving the unit editor: bring the main toolbar back
				slideInChain = true;
				// The main toolbar slides back to margin 0 while transitionToolbar below slides
				// the editor out.
				hideToolbar();
				slideInChain = false;
			}
			// Example: functionBarIndex 24 and no mode open: transitionToolbar hides
			// pendingToolbar as kindPending, onToolbarHidden sets the index to 20 and nulls
			// pendingToolbar, then schedules the next request.
			transitionToolbar(command);
		} else if (command == functionBarIndex) {
			// Same functionBarIndex, skip
			processNextRequest();
			return;
		} else if (command == 22) {
			// Special: hide main toolbar, show unit editor
			showToolbar(false);
			functionBarIndex = 22;
			// On first creation getToolbarById(22) sizes the editor container from
			// getKeyboardHeight; switchToolbar(0) then slides pendingToolbar in at bottom margin
			// 0, as it is a unit editor.
			pendingToolbar = getToolbarById(22);
			switchToolbar(0);
			return;
		} else {
			transitionToolbar(command);
		}
	}

	// ==================================================================
	// Toolbar Transition
	// ==================================================================

	/**
	 * Create/get the target toolbar and animate it in.
	 */
	private void switchToolbar(final int targetMode) {
		// targetMode picks the bar: 0 shows pendingToolbar again, 1–19 build or reuse a mode bar
		// and set currentMode, and 20 or more set functionBarIndex and fetch that function bar,
		// which is null for 20.
		ZWToolsbarFragment targetFragment = null;

		if (targetMode == 0) {
			// Switch to default mode - use pendingToolbar
			targetFragment = pendingToolbar;
		} else if (targetMode < 20) {
			// Ordinary mode - create toolbar directly
			setButtonHighlighted(currentMode, false);
			currentMode = targetMode;
			setButtonHighlighted(currentMode, true);
			activeToolbar = createModeToolbar(currentMode);
			targetFragment = activeToolbar;

			int res = 0;
			// In any view mode other than 0, draw and measure show the 3D limit prompt instead of
			// their title.
			int viewMode = ZWDwgJni.getCurrentViewMode();
			switch (currentMode) {
				case 1:
					res = (viewMode == 0) ? R.string.DrawingTools : R.string.Tools3dLimitPromt;
                    drawToolbar.refreshButtonsEnabled();
					break;
				case 2:
					res = (viewMode == 0) ? R.string.MeasuringTools : R.string.Tools3dLimitPromt;
                    measureToolbar.updateButtonsEnabled();
					break;
				case 3:
					res = R.string.LayeringTools;
					// Dynamically update layer list
					layerListToolbar.reloadLayers();
					// The layer list is capped so list plus main toolbar fill at most half the
					// screen: screen 1920 px and toolbar 160 px give a cap of 800, so a 1000 px
					// list yields layerListHeight 960.
					int maxHeight = DeviceUtils.screenHeight/2 - toolbarHeight;
					layerListHeight = toolbarHeight + Math.min(layerListToolbar.getLayerListHeight(), maxHeight);
					break;
				case 6:
					res = R.string.SetViewMode;
					break;
				case 8:
					res = R.string.ColoringTools;
					// Dynamically update color list
					if (getActivity() != null) {
						colorToolbar.populateColors(getActivity());
					}
					break;
				case 9:
					res = R.string.OutputTools;
					break;
			}

			if (res != 0) {
				// The toast sits 102 dp above the bottom by default, layerListHeight pixels up for
				// the layer bar and 164 dp up for the color bar.
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT);
				int offset = DeviceUtils.dpToPx(102.0F);
				if(currentMode == 3)
					offset = layerListHeight;
				else if(currentMode == 8)
					offset = DeviceUtils.dpToPx(164.0F);
				toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, offset);
				toast.show();
			}
		} else {
			// Function bar mode
			// Hide any open sub-commands
			if(drawToolbar != null)
				drawToolbar.onClick(null);
			if (measureToolbar != null)
				measureToolbar.onClick(null);
			// For 20 the lookup returns null, so the index is reset and the chain moves on below.
			functionBarIndex = targetMode;
			pendingToolbar = getToolbarById(functionBarIndex);
			targetFragment = pendingToolbar;
		}

		// A null target covers a mode without a bar, request 20, and switchToolbar(0) with no
		// pending function bar; the chain then continues without animation.
		if (targetFragment == null) {
			// Creation failed, re-dispatch next item
			scheduleDispatch();
			return;
		}

		// Animate target toolbar from below
		final int bottomMargin = pendingToolbar instanceof ZWAbstractUnitEditorToolsbarFragment ? 0 : toolbarHeight;
		final RelativeLayout container = targetFragment.getContainer();
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
		// With more requests waiting, the bar is set to its resting margin at once and the next
		// request follows.
		if(!pendingQueue.isEmpty())
		{
			params.setMargins(0, 0, 0, bottomMargin);
			container.setLayoutParams(params);
			scheduleDispatch();
		}
		else
		{
			// The bar starts one pixel short of fully below the edge and then moves up by its
			// height plus bottomMargin over 400 ms; for height 200 and margin 160 that is 360 px,
			// and the end listener fixes the margin at 160.
			params.setMargins(0, 0, 0, -params.height+1);
			container.setLayoutParams(params);

			container.clearAnimation();
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -params.height-bottomMargin);
			animation.setDuration(400);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					((ZWDwgViewerActivity)getActivity()).fadeSettingButton(View.INVISIBLE);
				}

				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The animation only moves the drawing, so the margin is set afterwards to
					// give the bar its real position, and scheduleDispatch then continues the
					// chain.
					container.clearAnimation();
					params.setMargins(0, 0, 0, bottomMargin);
					container.setLayoutParams(params);
					scheduleDispatch();
				}
			});
			container.startAnimation(animation);
		}
	}

	/**
	 * Transition: hide current toolbar (animated), then switchToolbar().
	 */
	private void transitionToolbar(final int targetMode) {
		// Fast path: from default state, switch directly
		if (currentMode == 0 && functionBarIndex == 20) {
			switchToolbar(targetMode);
			return;
		}

		// Clear the mode button highlight if a mode is active
		if (currentMode != 0) {
			// currentMode is cleared before the slide, so onToolbarHidden, which may run later,
			// sees no active mode.
			setButtonHighlighted(currentMode, false);
			currentMode = 0;
		}

		// Track which fragment is hiding: 1=current, 2=pendingToolbar
		final int hidingKind = (activeToolbar != null) ? kindActive : kindPending;
		// The mode bar hides first when one exists, otherwise the function bar; only one bar
		// slides out per transition.
		final ZWToolsbarFragment hidingFragment = (activeToolbar != null) ? activeToolbar : pendingToolbar;

		if (hidingFragment == null) {
			// With neither bar present, the hide step is skipped and onToolbarHidden runs at once.
			onToolbarHidden(hidingKind, targetMode);
			return;
		}

		final View container = hidingFragment.getContainer();
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();

		if(!pendingQueue.isEmpty())
		{
			// With requests still waiting, the bar is placed at bottom margin -height, fully below
			// the edge, and the 200 ms slide is skipped.
			params.setMargins(0, 0, 0, -params.height);
			container.setLayoutParams(params);

			this.onToolbarHidden(hidingKind, targetMode);
		}
		else
		{
			container.clearAnimation();

			int bottomMargin = pendingToolbar instanceof ZWAbstractUnitEditorToolsbarFragment ? 0 : toolbarHeight;
			// The bar slides down by its height plus its resting margin, the reverse of
			// switchToolbar's slide in, and the end listener parks it at -height.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, params.height + bottomMargin);
			animation.setDuration(200);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					((ZWDwgViewerActivity)getActivity()).fadeSettingButton(View.VISIBLE);
				}

				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					container.clearAnimation();
					params.setMargins(0, 0, 0, -params.height);
					container.setLayoutParams(params);

					onToolbarHidden(hidingKind, targetMode);
				}
			});
			container.startAnimation(animation);
		}
	}

	/**
	 * Callback after toolbar hide animation completes.
	 * @param kind  kindActive=1 means activeToolbar hid, kindPending=2 means pendingToolbar hid
	 * @param targetMode the pending target mode
	 */
	private void onToolbarHidden(int kind, int targetMode) {
		// Clear the reference of the hidden toolbar
		if (kind == kindActive) {
			// Only the reference is dropped; the fragment stays attached, and createModeToolbar
			// reuses it through its own field.
			activeToolbar = null;
		} else if(kind == kindPending){
			// pendingToolbar
			if(targetMode == 20) {
				// A cancelled unit editor is reported to the native side only here, after request
				// 20 has slid it out.
				if (functionBarIndex == 22 && unitEditorCancelled)
					ZWDwgJni.unitEditorDone();
				functionBarIndex = 20;
				pendingToolbar = null;
			}
		}
		// transitionToolbar has set currentMode to 0 by now, so target 20 just continues the
		// queue; any other target, 0 included, goes on to switchToolbar, where 0 brings back a
		// kept pendingToolbar.
		if(currentMode == 0 && targetMode == 20)
			scheduleDispatch();
		else
			switchToolbar(targetMode);
	}

	// ==================================================================
	// Toolbar Creation and Registration
	// ==================================================================

	/**
	 * Register a child fragment's container view reference.
	 * The container is looked up in the parent of the main toolbar container.
	 */
	private void attachToolbarView(ZWToolsbarFragment toolbar, int containerId) {
		// A host container is looked up once per fragment; toolbarContainer is fetched from the
		// activity if onCreateView has not set it, and hosts are searched inside its parent view.
		if (toolbar.getContainer() == null) {
			if (toolbarContainer == null) {
				toolbarContainer = (RelativeLayout) getActivity().findViewById(R.id.MainToolsbarContainer);
			}
			ViewGroup parent = (ViewGroup) toolbarContainer.getParent();
			toolbar.setContainer((RelativeLayout) parent.findViewById(containerId));
		}
	}

	/**
	 * Create and return a toolbar Fragment for the given ordinary mode (below 20).
	 */
	private ZWToolsbarFragment createModeToolbar(int mode) {
		// Each bar is created and added under a fixed tag on first use and reused after that; the
		// tag lets restoreToolbars find it again. Modes without a case, such as 4, 5, 7 or 10,
		// return null.
		switch (mode) {
			case 1:
				if (drawToolbar == null) {
					drawToolbar = new ZWDrawToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.drawToolsbarContainer, drawToolbar, "DrawToolsbar");
					ft.commit();
				}
				attachToolbarView(drawToolbar, R.id.drawToolsbarContainer);
				return drawToolbar;
			case 2:
				if (measureToolbar == null) {
					measureToolbar = new ZWMeasureToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.measureToolsbarContainer, measureToolbar, "MeasureToolsbar");
					ft.commit();
				}
				attachToolbarView(measureToolbar, R.id.measureToolsbarContainer);
				return measureToolbar;
			case 3:
				if (layerListToolbar == null) {
					layerListToolbar = new ZWLayerListToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.layerListContainer, layerListToolbar, "LayerListToolsbar");
					ft.commit();
				}
				attachToolbarView(layerListToolbar, R.id.layerListContainer);
				return layerListToolbar;
			case 8:
				if (colorToolbar == null) {
					colorToolbar = new ZWColorToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.colorToolsbarContainer, colorToolbar, "ColorToolsbar");
					ft.commit();
				}
				attachToolbarView(colorToolbar, R.id.colorToolsbarContainer);
				return colorToolbar;
			case 6:
				if (viewModeToolbar == null) {
					viewModeToolbar = new ZWViewmodeToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.viewmodeToolsbarContainer, viewModeToolbar, "ViewModeToolsbar");
					ft.commit();
				}
				attachToolbarView(viewModeToolbar, R.id.viewmodeToolsbarContainer);
				// The view mode and share bars are refreshed on every open, not only when created.
				viewModeToolbar.refreshState();
				return viewModeToolbar;
			case 9:
				if (shareToolbar == null) {
					shareToolbar = new ZWShareToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.shareToolsbarContainer, shareToolbar, "ShareToolsbar");
					ft.commit();
				}
				attachToolbarView(shareToolbar, R.id.shareToolsbarContainer);
				shareToolbar.updateShareButton();
				return shareToolbar;
		}
		return null;
	}

	/**
	 * Get a function bar toolbar Fragment by ID: 21=unit view, 22=unit editor,
	 * 23=selection, 24=distance, 25=area, 26=image editor, 27=record audio, 28=done.
	 */
	private ZWToolsbarFragment getToolbarById(int index) {
		switch (index) {
			case 22:
				if (unitEditorToolbar == null) {
					// The editor type is fixed at creation: a count of 1 gives
					// ZWUnitEditorToolsbarFragment and any other count the two-value class; a new
					// count is seen only after removeUnitToolbars nulls the field.
					int valueCount = ZWDwgJni.getValueCount();
					if (valueCount == 1) {
						unitEditorToolbar = new ZWUnitEditorToolsbarFragment();
					} else {
						unitEditorToolbar = new ZWUnitEditorTwoToolsbarFragment();
					}
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.uniteditorToolsbarContainer, unitEditorToolbar, "UnitEditorToolsbar");
					ft.commit();
					// The host container is sized once, at creation, from the editor's keyboard
					// height for this value count.
					int height = unitEditorToolbar.getKeyboardHeight(valueCount);

					ViewGroup parent = (ViewGroup) toolbarContainer.getParent();
					View container = parent.findViewById(R.id.uniteditorToolsbarContainer);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
					params.height = height;
					container.setLayoutParams(params);
				}
				attachToolbarView(unitEditorToolbar, R.id.uniteditorToolsbarContainer);
				return unitEditorToolbar;
			case 23:
				if (selectionToolbar == null) {
					selectionToolbar = new ZWSelectionToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.selectionToolsbarContainer, selectionToolbar, "SelectionToolsbar");
					ft.commit();
				}
				attachToolbarView(selectionToolbar, R.id.selectionToolsbarContainer);
				return selectionToolbar;
			case 24:
				if (distanceToolbar == null) {
					distanceToolbar = new ZWDistanceToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.distanceToolsbarContainer, distanceToolbar, "DistanceToolsbar");
					ft.commit();
				}
				attachToolbarView(distanceToolbar, R.id.distanceToolsbarContainer);
				return distanceToolbar;
			case 25:
				if (areaToolbar == null) {
					areaToolbar = new ZWAreaToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.areaToolsbarContainer, areaToolbar, "AreaToolsbar");
					ft.commit();
				}
				attachToolbarView(areaToolbar, R.id.areaToolsbarContainer);
				return areaToolbar;
			case 26:
				if (imageEditorToolbar == null) {
					imageEditorToolbar = new ZWImageEditorToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.imageEditorToolsbarContainer, imageEditorToolbar, "ImageEditorToolsbar");
					ft.commit();
				}
				attachToolbarView(imageEditorToolbar, R.id.imageEditorToolsbarContainer);
				return imageEditorToolbar;
			case 27:
				if (recordAudioToolbar == null) {
					recordAudioToolbar = new ZWRecordAudioToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.recordAudioToolsbarContainer, recordAudioToolbar, "RecordAudioToolsbar");
					ft.commit();
				}
				attachToolbarView(recordAudioToolbar, R.id.recordAudioToolsbarContainer);
				return recordAudioToolbar;
			case 28:
				if (doneToolbar == null) {
					doneToolbar = new ZWDoneToolsbarFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.doneToolsbarContainer, doneToolbar, "DoneToolsbar");
					ft.commit();
				}
				attachToolbarView(doneToolbar, R.id.doneToolsbarContainer);
				return doneToolbar;
			case 21:
				if (unitViewToolbar == null) {
					int valueCount = ZWDwgJni.getValueCount();
					if (valueCount == 1) {
						unitViewToolbar = new ZWUnitViewToolsbarFragment();
					} else {
						unitViewToolbar = new ZWUnitViewTwoToolsbarFragment();
					}
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.unitviewToolsbarContainer, unitViewToolbar, "UnitViewToolsbar");
					ft.commit();
					int height = unitViewToolbar.getToolsbarHeight(valueCount);

					ViewGroup parent = (ViewGroup) toolbarContainer.getParent();
					View container = parent.findViewById(R.id.unitviewToolsbarContainer);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
					params.height = height;
					// On creation the view bar is placed above the main toolbar if 21 is already
					// the current index, otherwise at -height below the edge.
					if(functionBarIndex == 21)
						params.setMargins(0, 0, 0, toolbarHeight);
					else
						params.setMargins(0, 0, 0, -height);
					container.setLayoutParams(params);
				}
				attachToolbarView(unitViewToolbar, R.id.unitviewToolsbarContainer);
				return unitViewToolbar;
		}
		return null;
	}

	// ==================================================================
	// Public Methods
	// ==================================================================

	/**
	 * Store the RelativeLayout container reference.
	 */
	public void setToolbarContainer(RelativeLayout container) {
		// toolbarHeight comes from LayoutParams.height, so the layout has to give this container
		// an exact pixel height; match_parent or wrap_content would yield -1 or -2 and shift every
		// margin.
		toolbarContainer = container;
		toolbarHeight = toolbarContainer.getLayoutParams().height;
	}

	/**
	 * Slide the main toolbar up by its height and reset its bottom margin to 0.
	 */
	public void hideToolbar() {
		// The main toolbar moves up from bottom margin -toolbarHeight to 0 over 250 ms, the
		// reverse of showToolbar, and the search option is closed when the slide ends.
		if (toolbarContainer == null) return;
		// busy stays true through the slide so queued requests wait. Unless the running chain
		// started the slide, setSuspended(false) at the end clears it and restarts the chain.
		final boolean restartChain = !slideInChain;
		busy = true;
		toolbarContainer.clearAnimation();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -toolbarHeight);
		animation.setDuration(250);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				toolbarContainer.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)toolbarContainer.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				toolbarContainer.setLayoutParams(params);
				if (restartChain)
					setSuspended(false);
				((ZWDwgViewerActivity) getActivity()).closeSearchOption();
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});
		toolbarContainer.startAnimation(animation);
	}

	/**
	 * Close open toolbars and slide the main toolbar down below its bottom edge.
	 */
	public void showToolbar(final boolean defaultMode) {
		// The container is looked up in the activity as a fallback; without one the call returns
		// before queuing anything.
		if (toolbarContainer == null) {
			toolbarContainer = (RelativeLayout) getActivity().findViewById(R.id.MainToolsbarContainer);
			if (toolbarContainer == null) return;
		}

		// With defaultMode true, functionBarIndex is set to 20 right after the requests are
		// queued, before any of them runs; with false it is left unchanged.
		int oldIndex = defaultMode ? 20 : functionBarIndex;
		// The cancel flag is cleared so a later request 20 does not call unitEditorDone for an
		// earlier cancel.
		unitEditorCancelled = false;
		// busy is forced true so the first two requests only queue. Unless a chain is already
		// running, the third then schedules one dispatch, which works through 20, 0, 0 in order.
		boolean wasBusy = busy;
		busy = true;
		enqueueFunction(20);
		enqueueFunction(0);
		busy = wasBusy;
		enqueueFunction(0);
		functionBarIndex = oldIndex;

		toolbarContainer.clearAnimation();
		// The main toolbar slides down by toolbarHeight over 250 ms and is left at bottom margin
		// -toolbarHeight, the position hideToolbar starts from.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, toolbarHeight);
		animation.setDuration(250);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				toolbarContainer.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)toolbarContainer.getLayoutParams();
				params.setMargins(0, 0, 0, -toolbarHeight);
				toolbarContainer.setLayoutParams(params);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});
		toolbarContainer.startAnimation(animation);
	}

	/**
	 * Update the layout of the layer list and view mode toolbars.
	 */
	public void updateToolbarLayouts() {
		// The layer list uses the same half-screen cap as switchToolbar; its bar is parked at
		// toolbarHeight while layer mode (3) is open and at -height otherwise, so a resize keeps
		// it shown or hidden.
		if (layerListToolbar != null) {
			int maxHeight = DeviceUtils.screenHeight/2 - toolbarHeight;
			int height = Math.min(layerListToolbar.getLayerListHeight(), maxHeight);
			layerListHeight = toolbarHeight + height;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layerListToolbar.getContainer().getLayoutParams();
			params.height = height;
			if(currentMode == 3)
				params.setMargins(0, 0, 0, toolbarHeight);
			else
				params.setMargins(0, 0, 0, -height);
			layerListToolbar.getContainer().setLayoutParams(params);
		}

		if(viewModeToolbar != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewModeToolbar.getContainer().getLayoutParams();
			// View mode bar height is screen height minus the main toolbar and action bar, capped
			// at 328 dp: 1280 - 160 - 112 = 1008 px, so with dpToPx(328) at 984 the bar gets 984.
			int height = ScreenMetrics.getInstance().getHeight()-toolbarHeight- DeviceUtils.actionBarHeight;
			height = Math.min(height, DeviceUtils.dpToPx(328.0F));
			params.height = height;
			if(currentMode == 6)
				params.setMargins(0, 0, 0, toolbarHeight);
			else
				params.setMargins(0, 0, 0, -height);
			viewModeToolbar.getContainer().setLayoutParams(params);
		}
	}

	/**
	 * Reset the function bar index to the default (20).
	 */
	public void resetFunctionBar() {
		// Only the index is reset; no bar moves and pendingToolbar is kept, so the next request 20
		// finds no function bar to remove.
		functionBarIndex = 20;
	}

	/**
	 * Set suspended state; when resumed, the pending function bar is shown again.
	 */
	public void setSuspended(boolean suspended) {
		// Only a busy chain is restarted; with busy false the flag is stored and nothing is
		// scheduled.
		this.suspended = suspended;
		if (busy) {
			busy = false;
			if (!suspended) {
				if (functionBarIndex != 20) {
					// The index is reset to 20 first so processNextRequest does not skip the
					// request as already shown: 24 becomes 20, then request 24 slides its bar in
					// again.
					int oldIndex = functionBarIndex;
					functionBarIndex = 20;
					enqueueFunction(oldIndex);
				} else {
					scheduleDispatch();
				}
			}
		}
	}

	/**
	 * Restore existing Fragment references after activity recreation.
	 */
	public void restoreToolbars(FragmentManager fm) {
		// Fragments are found by the tags used when they were added; activeToolbar, pendingToolbar
		// and currentMode are not restored here.
		drawToolbar = (ZWDrawToolsbarFragment) getFragmentManager().findFragmentByTag("DrawToolsbar");
		if (drawToolbar != null) {
			attachToolbarView(drawToolbar, R.id.drawToolsbarContainer);
		}

		measureToolbar = (ZWMeasureToolsbarFragment) getFragmentManager().findFragmentByTag("MeasureToolsbar");
		if (measureToolbar != null) {
			attachToolbarView(measureToolbar, R.id.measureToolsbarContainer);
		}

		layerListToolbar = (ZWLayerListToolsbarFragment) getFragmentManager().findFragmentByTag("LayerListToolsbar");
		if (layerListToolbar != null) {
			attachToolbarView(layerListToolbar, R.id.layerListContainer);
			// layerListHeight is computed again with the same half-screen cap as switchToolbar.
			int maxHeight = DeviceUtils.screenHeight/2 - toolbarHeight;
			layerListHeight = toolbarHeight + Math.min(layerListToolbar.getLayerListHeight(), maxHeight);
		}

		colorToolbar = (ZWColorToolsbarFragment) getFragmentManager().findFragmentByTag("ColorToolsbar");
		if (colorToolbar != null) {
			attachToolbarView(colorToolbar, R.id.colorToolsbarContainer);
		}

		viewModeToolbar = (ZWViewmodeToolsbarFragment) getFragmentManager().findFragmentByTag("ViewModeToolsbar");
		if (viewModeToolbar != null) {
			attachToolbarView(viewModeToolbar, R.id.viewmodeToolsbarContainer);
		}

		shareToolbar = (ZWShareToolsbarFragment) getFragmentManager().findFragmentByTag("ShareToolsbar");
		if (shareToolbar != null) {
			attachToolbarView(shareToolbar, R.id.shareToolsbarContainer);
		}

		unitViewToolbar = (ZWUnitToolsbarFragment) getFragmentManager().findFragmentByTag("UnitViewToolsbar");
		if (unitViewToolbar != null) {
			attachToolbarView(unitViewToolbar, R.id.unitviewToolsbarContainer);
		}

		unitEditorToolbar = (ZWAbstractUnitEditorToolsbarFragment) getFragmentManager().findFragmentByTag("UnitEditorToolsbar");
		if (unitEditorToolbar != null) {
			attachToolbarView(unitEditorToolbar, R.id.uniteditorToolsbarContainer);
		}

		selectionToolbar = (ZWSelectionToolsbarFragment) getFragmentManager().findFragmentByTag("SelectionToolsbar");
		if (selectionToolbar != null) {
			attachToolbarView(selectionToolbar, R.id.selectionToolsbarContainer);
		}

		distanceToolbar = (ZWDistanceToolsbarFragment) getFragmentManager().findFragmentByTag("DistanceToolsbar");
		if (distanceToolbar != null) {
			attachToolbarView(distanceToolbar, R.id.distanceToolsbarContainer);
		}

		areaToolbar = (ZWAreaToolsbarFragment) getFragmentManager().findFragmentByTag("AreaToolsbar");
		if (areaToolbar != null) {
			attachToolbarView(areaToolbar, R.id.areaToolsbarContainer);
		}

		imageEditorToolbar = (ZWImageEditorToolsbarFragment) getFragmentManager().findFragmentByTag("ImageEditorToolsbar");
		if (imageEditorToolbar != null) {
			attachToolbarView(imageEditorToolbar, R.id.imageEditorToolsbarContainer);
		}

		recordAudioToolbar = (ZWRecordAudioToolsbarFragment) getFragmentManager().findFragmentByTag("RecordAudioToolsbar");
		if (recordAudioToolbar != null) {
			attachToolbarView(recordAudioToolbar, R.id.recordAudioToolsbarContainer);
		}

		doneToolbar = (ZWDoneToolsbarFragment) getFragmentManager().findFragmentByTag("DoneToolsbar");
		if (doneToolbar != null) {
			attachToolbarView(doneToolbar, R.id.doneToolsbarContainer);
		}
	}

	// ==================================================================
	// Entity Selection
	// ==================================================================

	/**
	 * Called when entity selection state changes.
	 * @param selectNum number of selected entities
	 */
	public void onSelectionChanged(int selectNum) {
		// The bar is created before queuing so applyFeatureFlags has a target right away; repeated
		// calls while 23 is shown are skipped by processNextRequest.
		getToolbarById(23);
		enqueueFunction(23);
		selectionToolbar.applyFeatureFlags(selectNum);
	}

	// ==================================================================
	// Layer Events
	// ==================================================================

	public void forwardLayerUpdate(int handle) {
		// Layer events are dropped when the layer bar was never created.
		if (layerListToolbar != null) {
			layerListToolbar.onLayersChanged(handle);
		}
	}

	public void forwardLayerSelect(int handle) {
		if (layerListToolbar != null) {
			layerListToolbar.hideLayerIndicator(handle);
		}
	}

	public void forwardLayerEdit(int handle) {
		if (layerListToolbar != null) {
			layerListToolbar.setCurrentLayer(handle);
		}
	}

	/**
	 * This is the only layer forwarder with a fallback: without a layer bar the native done() is
	 * called instead.
	 */
	public void forwardLayerDone(int handle) {
		if (layerListToolbar != null) {
			layerListToolbar.openColorPicker(handle);
		} else {
			ZWDwgJni.done();
		}
	}

	/**
	 * Cancel the current mode.
	 * @return true if a mode was active and was cancelled.
	 */
	public boolean cancelActiveMode() {
		// Returns true for any open mode bar; a function bar alone gives false and stays open, and
		// the close itself runs later from the queue.
		if (currentMode != 0) {
			enqueueFunction(0);
			return true;
		}
		return false;
	}

	/**
	 * Both unit bars go in one transaction and their fields are nulled, so the next 21 or 22
	 * builds them again from the current value count; the commit runs even when neither bar
	 * exists.
	 */
	public void removeUnitToolbars() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (unitViewToolbar != null) {
			ft.remove(unitViewToolbar);
			unitViewToolbar = null;
		}
		if (unitEditorToolbar != null) {
			ft.remove(unitEditorToolbar);
			unitEditorToolbar = null;
		}
		ft.commit();
	}

	public void onUnitValueChanged(double value, int uType) {
		// If neither unit bar is current, the view bar (21) is requested; if one is, any open mode
		// bar is closed instead, and the value goes to every existing unit bar either way.
		if (functionBarIndex != 22 && functionBarIndex != 21) {
			getToolbarById(21);
			enqueueFunction(21);
		} else if (currentMode != 0) {
			// A unit bar is already shown: close the open mode
			enqueueFunction(0);
		}
		if (unitViewToolbar != null) {
			unitViewToolbar.setUnitValue(value, uType);
		}
		if (unitEditorToolbar != null) {
			unitEditorToolbar.setUnitValue(value, uType);
		}
	}

	/**
	 * Has no effect before the unit editor has been created.
	 */
	public void confirmUnitEdit() {
		if (unitEditorToolbar != null) {
			unitEditorToolbar.deactivate();
		}
	}

	/**
	 * The finish callbacks all queue 20, which slides the current function bar out and resets
	 * functionBarIndex; while a mode bar is open, 20 only drops the references.
	 */
	public void onDrawFinished() {
		enqueueFunction(20);
	}

	public void onDistanceFinished() {
		enqueueFunction(20);
	}

	/**
	 * Only modes 1 and 2 have sub-toolbars to collapse here; any mode still ends with request 20.
	 */
	public void finishSubCommand(int mode) {
		// Collapse the corresponding sub-toolbar
		switch (mode) {
			case 1:
				if (drawToolbar != null) drawToolbar.onClick(null);
				break;
			case 2:
				if (measureToolbar != null) measureToolbar.onClick(null);
				break;
		}
		enqueueFunction(20);
	}

	public void onAreaFinished() {
		enqueueFunction(20);
	}

	/**
	 * Collapse the sub-toolbar of the given mode unless it is the current mode.
	 */
	public void switchSubCommand(int newMode) {
		// Request 20 is queued whether or not a sub-toolbar was collapsed.
		if (newMode != currentMode) {
			switch (newMode) {
				case 1:
					if (drawToolbar != null) drawToolbar.onClick(null);
					break;
				case 2:
					if (measureToolbar != null) measureToolbar.onClick(null);
					break;
			}
		}
		enqueueFunction(20);
	}

	public void onImageEditFinished() {
		enqueueFunction(20);
	}

	/**
	 * The bar is created before the request is queued, as in showDoneToolbar and showRecordAudio.
	 */
	public void showImageEditor() {
		getToolbarById(26);
		enqueueFunction(26);
	}

	public void onDoneFinished() {
		enqueueFunction(20);
	}

	public void showDoneToolbar() {
		getToolbarById(28);
		enqueueFunction(28);
	}

	public void onAudioFinished() {
		enqueueFunction(20);
	}

	public void showRecordAudio() {
		getToolbarById(27);
		enqueueFunction(27);
	}

	public void onRecordAudioFinished() {
		enqueueFunction(20);
	}

	/**
	 * Update Undo/Redo button enabled state based on native bridge.
	 */
	public void updateUndoRedoState() {
		// Buttons not yet inflated are skipped.
		if (undoButton != null) {
			undoButton.setEnabled(ZWDwgJni.hasUndo());
		}
		if (redoButton != null) {
			redoButton.setEnabled(ZWDwgJni.hasRedo());
		}
	}

	/**
	 * Refresh the color toolbar list after external color changes.
	 */
	public void refreshColorToolbar() {
		// With no activity attached nothing is refreshed; switchToolbar fills the list again the
		// next time color mode opens.
		if (colorToolbar != null && getActivity() != null) {
			colorToolbar.populateColors(getActivity());
		}
	}

	/**
	 * Close the color tool if it is the current mode.
	 */
	public void reselectColorTool() {
		// onClick(null) queues request 0, which closes the color bar.
		if (currentMode == 8) {
			onClick(null);
		}
	}

	/**
	 * Close the layer tool if it is the current mode.
	 */
	public void reselectLayerTool() {
		if (currentMode == 3) {
			onClick(null);
		}
	}

	/**
	 * Enable or disable the layer and color buttons while a command runs.
	 */
	public void setInCommand(boolean inCommand) {
		// The flag is kept even before the view exists, so onCreateView disables the two buttons
		// when it builds them.
		this.inCommand = inCommand;
		if (toolbarContainer != null) {
			toolbarContainer.findViewById(R.id.LayerBtn).setEnabled(!inCommand);
			toolbarContainer.findViewById(R.id.ColorBtn).setEnabled(!inCommand);
		}
	}

	// --- Internal Helpers ---

	/**
	 * Map main toolbar button ID to mode index for dispatch.
	 */
	private int mapButtonToMode(int btnId) {
		// Modes 4, 5, 7 and 10 are handled directly in onClick and are never queued as themselves;
		// ids not listed come back unchanged.
		switch (btnId) {
			case R.id.DrawBtn:    return 1;
			case R.id.MeasureBtn: return 2;
			case R.id.LayerBtn:   return 3;
			case R.id.UndoBtn:    return 4;
			case R.id.RedoBtn:    return 5;
			case R.id.ViewModeBtn: return 6;
			case R.id.ModelBtn:   return 7;
			case R.id.ColorBtn:   return 8;
			case R.id.ShareBtn:   return 9;
			case R.id.SearchBtn:  return 10;
			default:              return btnId;
		}
	}

	/**
	 * Get the background view ID for a mode's highlight indicator.
	 * Undo/Redo have no highlight.
	 */
	private int getButtonBackgroundId(int mode) {
		// Mode 0 and unlisted modes also get 0, which setButtonHighlighted treats as no view.
		switch (mode) {
			case 1:  return R.id.DrawBtnBg;
			case 2:  return R.id.MeasureBtnBg;
			case 3:  return R.id.LayerBtnBg;
			case 6:  return R.id.ViewModeBtnBg;
			case 7:  return R.id.ModelBtnBg;
			case 8:  return R.id.ColorBtnBg;
			case 9:  return R.id.ShareBtnBg;
			case 10: return R.id.SearchBtnBg;
			default: return 0;
		}
	}

	// --- Distance/Area Commands ---

	public void onDistanceInput(double distance, double angle) {
		// While the unit editor (22) is up, the distance bar is not requested, but the values are
		// still written to an existing bar.
		if (functionBarIndex != 22 && functionBarIndex != 24) {
			// The bar is created before queuing so the setters below have a target even on the
			// first call.
			getToolbarById(24);
			enqueueFunction(24);
		}
		if (distanceToolbar != null) {
			distanceToolbar.setDistance(distance);
			distanceToolbar.setAngle(angle);
		}
	}

	public void onAreaInput(double length, double area) {
		if (functionBarIndex != 22 && functionBarIndex != 25) {
			getToolbarById(25);
			enqueueFunction(25);
		}
		if (areaToolbar != null) {
			// The area is shown as its absolute value, so a negative input appears positive.
			areaToolbar.setArea(Math.abs(area));
			areaToolbar.setPerimeter(length);
		}
	}

	public boolean consumeBackKey() {
		// Example: after the draw bar opens, lastRequest is 1, so back queues 0 and returns true;
		// that sets lastRequest to 0, so a second back returns false. A last request of 0 or 20–28
		// is not consumed.
		if (lastRequest >= 1 && lastRequest <= 10) {
			enqueueFunction(0);
			return true;
		}
		return false;
	}
}
