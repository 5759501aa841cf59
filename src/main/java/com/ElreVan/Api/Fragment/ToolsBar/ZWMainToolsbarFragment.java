/*
 * Coordinates a strip of main tool buttons and the sub-toolbar fragments that slide in from it,
 * each reached by an integer bar index (1 to 20 for bars, 22 and 23 for the unit view and unit
 * editor panels). Bar changes are queued by requestBarChange and drained by processNextRequest,
 * which chains the package's callback classes over runBarTransition (hide), showBar and
 * activateBar; the chain's last step calls processNextRequest again, so queued indexes run one
 * after another. selectedBar holds the open bar, state the shown unit panel (21 for none), and
 * suspended halts the queue until resumeBars.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.EventTracker;

import listener.ToolsbarListener;

import tips.ActionTipHelper;

import java.util.ArrayList;

public final class ZWMainToolsbarFragment extends Fragment implements View.OnClickListener, ToolsbarListener {
	/**
	 * Resource id of the main button container; attachFragmentView looks containerLayout up by
	 * this id when it has not been set yet.
	 */
	public static final int mainToolbarContainerId;
	private ZWTextEditorToolsFragment textEditorToolbar;
	private ZWAnnotationToolsbarFragment annotationToolbar;
	private ZWLineTypeToolsbarFragment lineTypeToolbar;
	private ZWUnitToolsbarFragment unitViewToolbar;
	private ZWAbstractUnitEditorToolsbarFragment unitEditorToolbar;
	/**
	 * Whether a drawing command is running; it is saved to and restored from the instance Bundle,
	 * and while it is true the layer button is disabled (see setInCommand and onCreateView).
	 */
	private boolean inCommand;
	/**
	 * Fragment of the open bar, set by switchToolbar and nulled for index 0; refreshDrawToolbar,
	 * updateDrawOption and refreshActiveBar compare it by identity, and animateUnitPanels moves
	 * its container beside the unit view panel.
	 */
	private ZWToolsbarFragment currentToolbar;
	/**
	 * Unit panel fragment made active by activateBar; finishPendingState hides its container for
	 * state 23 and sets it back to null once the panel is finished.
	 */
	private ZWToolsbarFragment pendingToolbar;
	/**
	 * Height taken from the main container's layout params in setContainer; in portrait it is
	 * subtracted from half the screen height to cap panel heights, and it is the bottom margin of
	 * a newly created unit view panel while state is 22.
	 */
	private int containerHeight;
	/**
	 * Main button container, set in onCreateView through setContainer or found lazily by
	 * attachFragmentView; getToolbarView returns it for bar index 0.
	 */
	private RelativeLayout containerLayout;
	private ZWDrawToolsbarFragment drawToolbar;
	private ZWMeasureToolsbarFragment measureToolbar;
	private ZWLayerListToolsbarFragment layerListToolbar;
	private ZWDimensionToolsbarFragment dimensionToolbar;
	private ZWViewmodeToolsbarFragment viewModeToolbar;
	private ZWModelToolsbarFragment modelToolbar;
	private ZWExportToolsbarFragment exportToolbar;
	private ZWMarkToolsBottombarFragment markToolbar;
	private ZWSelectionToolsbarFragment selectionToolbar;
	private ZWDimstyleToolsbarFragment dimstyleToolbar;
	private ZWRotateToolsbarFragment rotateToolbar;
	private ZWScaleToolsbarFragment scaleToolbar;
	private ZWMoveAndCopyToolsbarFragment moveOptionsToolbar;
	private ZWMoveAndCopyToolsbarFragment copyOptionsToolbar;
	private ZWArrayToolsbarFragment arrayToolbar;
	private ZWMirrorToolsbarFragment mirrorToolbar;
	private ZWAlignToolsbarFragment alignToolbar;
	private int lastRequest;
	/**
	 * Index of the open bar, 0 for none. It is package-private so the callback classes can read it
	 * when they choose what to hide. switchToolbar writes it when a request completes, not when
	 * the request is queued.
	 */
	int selectedBar;
	// 21: no unit panel, 22: unit view panel, 23: unit editor panel
	private int state;
	/**
	 * Starts true; onCreateView then reads it from the default shared preferences and forces it
	 * true for DWF files. It decides which main buttons are visible and is passed to the measure,
	 * dimension and layer toolbars.
	 */
	private boolean fastViewMode;
	/**
	 * FIFO of requested bar indexes: requestBarChange appends to it and processNextRequest removes
	 * from the head. Duplicates are kept, and each one is processed in turn.
	 */
	private ArrayList<Integer> pendingRequests;
	/**
	 * True from the moment a request is taken until the queue is found empty or suspended. While it is set,
	 * requestBarChange only enqueues and does not post another dispatch.
	 */
	private boolean busy;
	/**
	 * Set by dismissToolbars and cleared by resumeBars. While it is set, processNextRequest
	 * returns without touching the queue, so requests made in the meantime wait for resumeBars.
	 */
	private boolean suspended;

	static {
		mainToolbarContainerId = R.id.MainToolsbarContainer;
	}

	/**
	 * Starts with no bar open (0) and no unit panel (state 21), with an empty queue that is not
	 * busy.
	 */
	public ZWMainToolsbarFragment() {
		super();
		this.lastRequest = -1;
		this.selectedBar = 0;
		this.state = 21;
		this.inCommand = false;
		this.fastViewMode = true;
		this.pendingRequests = new ArrayList<Integer>();
	}

	/**
	 * Makes the toolbar for the given bar index the current one and tells the activity whether a bar is open.
	 * For the bars 1, 2, 7, 8 and 9 the toolbar is refreshed and, when the current view mode is not 0,
	 * a toast is shown.
	 *
	 * @param barIndex the bar index; 0 clears the current toolbar
	 */
	final void switchToolbar(final int barIndex) {
		// selectedBar is written first, so it holds the new index even when the method returns
		// early below.
		this.selectedBar = barIndex;
		// getActivity() can be null when the fragment is detached, so the opened flag is set only
		// when an activity exists.
		final ZWDwgViewerActivity activity = (ZWDwgViewerActivity) this.getActivity();
		if(this.selectedBar == 0) {
			this.currentToolbar = null;
			if(activity != null) {
				activity.setToolsbarOpened(false);
			}
		}
		else {
			if(activity != null) {
				activity.setToolsbarOpened(true);
			}
			// getToolbar creates and attaches the fragment on first use when an activity is
			// available, so the bar's fragment field is filled before the switch below refreshes
			// it.
			this.currentToolbar = this.getToolbar(barIndex);
			switch(this.selectedBar) {
				case 1: {
					this.drawToolbar.refresh();
					break;
				}
				case 2: {
					this.measureToolbar.setToolsEnabled(this.fastViewMode);
					break;
				}
				case 8: {
					this.dimensionToolbar.refreshEnabledState(this.fastViewMode);
					break;
				}
				// Bars 7 and 9 share the annotation refresh; opening bar 9 creates only the mark
				// fragment, so the annotation fragment can still be null here.
				case 9:
				case 7: {
					if(this.annotationToolbar != null) {
						this.annotationToolbar.refresh();
					}
					break;
				}
			}
			// No toast is shown when the engine is not ready for a command or the view mode is 0;
			// these early returns skip nothing else because the toast is the method's last step.
			if(this.selectedBar == 1 || this.selectedBar == 2 || this.selectedBar == 8 || this.selectedBar == 9 || this.selectedBar == 7) {
				if(!ZWDwgJni.readyForCommand()) {
					return;
				}
				if(ZWDwgJni.getCurrentViewMode() == 0) {
					return;
				}
				final Toast toast = Toast.makeText(this.getActivity().getApplicationContext(), R.string.Tools3dLimitPromt, Toast.LENGTH_SHORT);
				// Placed 102 dp above the bottom edge.
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ElreVan_Api_Utility.dip2px(102.0f));
				toast.show();
			}
		}
	}

	/**
	 * Gives a toolbar fragment its container view once, and a fragment that already has one is
	 * left alone. The container is found from the root view of the main container, so the id must
	 * be in the same window hierarchy; containerLayout is looked up by id if onCreateView has not
	 * set it yet.
	 */
	private void attachFragmentView(final ZWToolsbarFragment fragment, final int containerId) {
		if(fragment.getContainer() == null) {
			if(this.containerLayout == null) {
				this.containerLayout = (RelativeLayout)this.getActivity().findViewById(ZWMainToolsbarFragment.mainToolbarContainerId);
			}
			fragment.setContainer((RelativeLayout)this.containerLayout.getRootView().findViewById(containerId));
		}
	}

	/**
	 * Takes the next bar index from the request queue and handles it, or clears the busy flag and
	 * runs {@code callback} when the queue is empty. While suspended it only clears the busy flag,
	 * so resumeBars starts the queue again.
	 * <p>
	 * Index 0 hides the selected bar, indexes below 21 switch to that bar, 21 only finishes a
	 * shown unit panel, and higher indexes open the unit panel with that index. A shown unit panel
	 * is finished first via {@link #finishPendingState} where needed.
	 * </p>
	 *
	 * @param callback run when the queue is empty; may be {@code null}
	 */
	final void processNextRequest(final ToolbarCallback callback) {
		// Suspended: the queue stays as it is and busy is cleared so resumeBars can post a fresh
		// drain later. The callback is not run.
		if(this.suspended) {
			this.busy = false;
			return;
		}
		// The drain ends here. The callback is the one given to the dispatch that started this
		// drain and carried through every chained step; callbacks given to requestBarChange while
		// busy are never passed in.
		if(this.pendingRequests.isEmpty()) {
			this.busy = false;
			if(callback != null) {
				callback.onComplete();
			}
			return;
		}
		// busy is set before any hiding or showing starts, so requestBarChange calls made while
		// the posted steps run only enqueue.
		this.busy = true;
		final int barIndex = this.pendingRequests.get(0);
		this.pendingRequests.remove(0);
		// Close request. Example: with state 22 and bar 3 open, the unit panel is finished first;
		// QueuedBarCallback then hides bar 3, shows the main container, calls switchToolbar(0) and
		// moves on to the next request.
		if(barIndex == 0) {
			final ToolbarCallback next = new QueuedBarCallback(this, barIndex, callback);
			if(this.state > 21) {
				this.finishPendingState(next);
				return;
			}
			// With no unit panel and no open bar there is nothing to close, so the next request is
			// taken at once by recursion.
			if(this.selectedBar > 0) {
				next.onComplete();
				return;
			}
			this.processNextRequest(callback);
		}
		else if(barIndex < 21) {
			final ToolbarCallback next = new ShowBarCallback(this, barIndex, callback);
			if(this.state > 21) {
				this.finishPendingState(next);
				return;
			}
			// No unit panel is shown, so hiding the current view starts immediately.
			next.onComplete();
		}
		else if(barIndex == 21) {
			if(this.state > 21) {
				this.finishPendingState(new ToolbarCallback() {
					@Override
					public void onComplete() {
						ZWMainToolsbarFragment.this.processNextRequest(callback);
					}
				});
				return;
			}
			this.processNextRequest(callback);
		}
		else {
			final ToolbarCallback next = new ActivateBarCallback(this, barIndex, callback);
			if(this.state != 21 && this.state != barIndex) {
				this.finishPendingState(next);
				return;
			}
			next.onComplete();
		}
	}

	/**
	 * Posts the drain to the activity holder instead of running it inline, and resolves the main
	 * toolbar through the holder's current activity when the runnable runs instead of using this
	 * instance.
	 */
	private void dispatchRequest(final ToolbarCallback callback) {
		ZWDwgViewerActivity.activityHolder.post(new Runnable() {
			@Override
			public void run() {
				((ZWDwgViewerActivity)ZWDwgViewerActivity.activityHolder.getActivity()).getMainToolsbar().processNextRequest(callback);
			}
		});
	}

	/**
	 * Returns the view to move for a bar index: the main container for 0, otherwise the fragment's
	 * container. Calling it creates the fragment on first use. It returns null for indexes without
	 * a fragment, such as 21, or when there is no activity.
	 */
	private View getToolbarView(final int barIndex) {
		if(barIndex == 0) {
			return this.containerLayout;
		}
		final ZWToolsbarFragment fragment = this.getToolbar(barIndex);
		if(fragment == null) {
			return null;
		}
		return fragment.getContainer();
	}

	/**
	 * Maps the eight main buttons to bar indexes 1 to 8, e.g. DimensionBtn gives 8; any other view
	 * id is returned unchanged as the index.
	 */
	private int mapButtonToIndex(final int viewId) {
		if(viewId == R.id.DrawBtn) {
			return 1;
		}
		if(viewId == R.id.MeasureBtn) {
			return 2;
		}
		if(viewId == R.id.LayerBtn) {
			return 3;
		}
		if(viewId == R.id.ViewModeBtn) {
			return 4;
		}
		if(viewId == R.id.ModelBtn) {
			return 5;
		}
		if(viewId == R.id.ExportBtn) {
			return 6;
		}
		if(viewId == R.id.AnnotationBtn) {
			return 7;
		}
		if(viewId != R.id.DimensionBtn) {
			return viewId;
		}
		return 8;
	}

	/**
	 * Logs the button, then toggles. A tap on a bar other than the open one queues that bar, and a
	 * tap on the open bar's button, or a null view, queues 0 to close it.
	 */
	private void handleBarSelection(final View view, final int barIndex) {
		String buttonName = null;
		switch(barIndex) {
			case 3: {
				buttonName = "layer";
				break;
			}
			case 2: {
				buttonName = "measure";
				break;
			}
			case 6: {
				buttonName = "export";
				break;
			}
			case 1: {
				buttonName = "draw";
				break;
			}
			case 8: {
				buttonName = "dimension";
				break;
			}
			case 7: {
				buttonName = "annotation";
				break;
			}
			case 4: {
				buttonName = "view";
				break;
			}
			case 5: {
				buttonName = "layout";
				break;
			}
		}
		if(buttonName != null) {
			ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, buttonName, null);
		}
		if(view != null && barIndex != this.selectedBar) {
			// Opening layers during a command that has a pick-first selection clears the selection
			// and cancels the command; the bar request is then queued 100 ms later instead of at
			// once.
			if(barIndex == 3 && ZWDwgJni.isInCommand() && !ZWDwgJni.isPickFistEmpty()) {
				ZWDwgJni.clearPickFirst();
				ZWDwgJni.cancel();
				this.getView().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ZWMainToolsbarFragment.this.selectBar(3);
					}
				}, 100L);
			}
			else {
				this.selectBar(barIndex);
			}
			// These analytics events are logged only when a bar is being opened, not when it is
			// closed.
			if(barIndex == 3) {
				EventTracker.logEvent("App-Use Layering Tools");
			}
			else if(barIndex == 4) {
				EventTracker.logEvent("App-Set View Mode");
			}
			else if(barIndex == 5) {
				EventTracker.logEvent("App-Use Modeling Tools");
			}
		}
		else {
			this.selectBar(0);
		}
	}

	/**
	 * Hides the view of a bar index (0 is the main container) by posting hidePanel to the holder's
	 * main toolbar; the callback runs after the hidden layout is applied. When the index has no
	 * view, nothing is posted and the callback is never run, so a chain waiting on it does not
	 * continue.
	 */
	final void runBarTransition(final int barIndex, final ToolbarCallback callback) {
		final View barView = this.getToolbarView(barIndex);
		if(barView == null) {
			return;
		}
		ZWDwgViewerActivity.activityHolder.post(new Runnable() {
			@Override
			public void run() {
				((ZWDwgViewerActivity)ZWDwgViewerActivity.activityHolder.getActivity()).getMainToolsbar().hidePanel(barView, barIndex, callback);
			}
		});
	}

	/**
	 * Closes the shown unit panel, then resets pendingToolbar and sets state to 21 before running
	 * the callback. For state 22 this all happens synchronously. For state 23 the editor container
	 * is hidden and the selected bar, which activateBar hid, is shown again through showBar's
	 * posted step. With state 21 nothing happens and the callback is not run, so callers check
	 * state before calling.
	 */
	private void finishPendingState(final ToolbarCallback callback) {
		if(this.state == 22) {
			this.hideUnitViewPanel(new ToolbarCallback() {
				@Override
				public void onComplete() {
					ZWMainToolsbarFragment.this.pendingToolbar = null;
					ZWMainToolsbarFragment.this.state = 21;
					if(callback != null) {
						callback.onComplete();
					}
				}
			});
		}
		else if(this.state == 23) {
			this.hidePanel(this.pendingToolbar.getContainer(), this.state, new ToolbarCallback() {
				@Override
				public void onComplete() {
					// selectedBar is read here, when the hide step has completed.
					ZWMainToolsbarFragment.this.showBar(ZWMainToolsbarFragment.this.selectedBar, new ToolbarCallback() {
						@Override
						public void onComplete() {
							// state is read again after showBar's posted step, and unitEditorDone
							// is called only if it is still 23.
							if(ZWMainToolsbarFragment.this.state == 23) {
								ZWDwgJni.unitEditorDone();
							}
							ZWMainToolsbarFragment.this.pendingToolbar = null;
							ZWMainToolsbarFragment.this.state = 21;
							if(callback != null) {
								callback.onComplete();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * getToolbar(22) is called for its side effect of creating and attaching the unit view
	 * fragment. The panel is moved off-screen at once and the callback runs synchronously.
	 */
	private void hideUnitViewPanel(final ToolbarCallback callback) {
		this.getToolbar(22).getContainer();
		this.animateUnitPanels(true);
		if(callback != null) {
			callback.onComplete();
		}
	}

	/**
	 * Applies a bar's hidden layout and runs the callback right away, because there is no
	 * animation to wait for. A null view returns without running the callback, and any other view
	 * must be a RelativeLayout.
	 */
	private void hidePanel(final View view, final int barIndex, final ToolbarCallback callback) {
		if(view == null) {
			return;
		}
		final RelativeLayout layout = (RelativeLayout)view;
		this.pendingRequests.size();
		this.layoutBarAnimated(layout, barIndex, true);
		if(callback != null) {
			callback.onComplete();
		}
	}

	/**
	 * Shows a bar's view: logs a page-show event for known indexes, then posts showPanel, whose
	 * callback runs once the shown layout is set. When there is no view, nothing is logged or
	 * posted and the callback does not run.
	 */
	final void showBar(final int barIndex, final ToolbarCallback callback) {
		final View barView = this.getToolbarView(barIndex);
		if(barView == null) {
			return;
		}
		String pageName = null;
		switch(barIndex) {
			case 3: {
				pageName = "layer";
				break;
			}
			case 2: {
				pageName = "measure";
				break;
			}
			case 6: {
				pageName = "export";
				break;
			}
			case 1: {
				pageName = "draw";
				break;
			}
			case 8: {
				pageName = "dimension";
				break;
			}
			case 7: {
				pageName = "annotation";
				break;
			}
			case 4: {
				pageName = "view";
				break;
			}
			case 5: {
				pageName = "layout";
				break;
			}
			case 10: {
				pageName = "edittool";
				break;
			}
		}
		if(pageName != null) {
			ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sPageShow, pageName, null);
		}
		// For bars 3 to 6, the panel first gets its hidden layout synchronously, and the posted
		// showPanel then applies the shown layout; the layer list is refreshed before this layout
		// pass.
		if(barIndex == 3) {
			this.layerListToolbar.refreshLayers(this.fastViewMode);
			this.layoutBarAnimated((RelativeLayout)barView, barIndex, true);
		}
		else if(barIndex == 4 || barIndex == 5 || barIndex == 6) {
			this.layoutBarAnimated((RelativeLayout)barView, barIndex, true);
		}
		ZWDwgViewerActivity.activityHolder.post(new Runnable() {
			@Override
			public void run() {
				((ZWDwgViewerActivity)ZWDwgViewerActivity.activityHolder.getActivity()).getMainToolsbar().showPanel(barView, barIndex, callback);
			}
		});
	}

	/**
	 * pendingToolbar and state are set before anything is shown, so finishPendingState can find
	 * the panel later. Index 22 slides the unit view panel in; 23 hides the open bar (or the main
	 * container when no bar is open) and then shows the editor container. Any other index sets
	 * state but shows nothing and never runs the callback.
	 */
	final void activateBar(final int barIndex, final ToolbarCallback callback) {
		this.pendingToolbar = this.getToolbar(barIndex);
		this.state = barIndex;
		if(barIndex == 22) {
			this.showUnitViewPanel(callback);
		}
		else if(barIndex == 23) {
			this.runBarTransition(this.selectedBar, new ToolbarCallback() {
				@Override
				public void onComplete() {
					ZWMainToolsbarFragment.this.showPanel(ZWMainToolsbarFragment.this.pendingToolbar.getContainer(), barIndex, callback);
				}
			});
		}
	}

	/**
	 * Counterpart of hideUnitViewPanel: makes sure the unit view fragment exists, moves it
	 * on-screen and runs the callback synchronously.
	 */
	private void showUnitViewPanel(final ToolbarCallback callback) {
		this.getToolbar(22).getContainer();
		this.animateUnitPanels(false);
		if(callback != null) {
			callback.onComplete();
		}
	}

	/**
	 * Counterpart of hidePanel: applies the shown layout and runs the callback at once; a null
	 * view stops here without running the callback.
	 */
	private void showPanel(final View view, final int barIndex, final ToolbarCallback callback) {
		if(view == null) {
			return;
		}
		final RelativeLayout layout = (RelativeLayout)view;
		this.pendingRequests.size();
		this.layoutBarAnimated(layout, barIndex, false);
		if(callback != null) {
			callback.onComplete();
		}
	}

	/**
	 * Places the unit view panel next to the open bar, and does nothing unless both the unit view
	 * fragment and a current toolbar exist. New LayoutParams replace the panel's old ones, so
	 * rules set elsewhere are lost; the bar's params are changed in place and then set again so a
	 * relayout is requested.
	 */
	private void animateUnitPanels(final boolean hide) {
		if(this.unitViewToolbar != null && this.currentToolbar != null) {
			final View unitView = this.unitViewToolbar.getContainer();
			final View barView = this.currentToolbar.getContainer();
			final RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams)barView.getLayoutParams();
			RelativeLayout.LayoutParams params;
			if(ElreVan_Api_Utility.isLandscape()) {
				// With the mark bar (9) open in landscape, the bar gets the panel's 103 dp height.
				if(this.selectedBar == 9) {
					barParams.height = ElreVan_Api_Utility.dip2px(103.0f);
				}
				// Landscape: the panel is 296 by 103 dp, aligned parent left and bottom. When hidden,
				// its left margin is -296 dp, which puts it off-screen; when shown, it sits 16 dp in
				// and the bar is pushed right by 296 dp.
				final int panelWidth = ElreVan_Api_Utility.dip2px(296.0f);
				(params = new RelativeLayout.LayoutParams(panelWidth, ElreVan_Api_Utility.dip2px(103.0f))).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.setMargins(hide ? (-panelWidth) : ElreVan_Api_Utility.dip2px(16.0f), 0, 0, 0);
				// The bar's left margin moves it right by the panel width when the panel is shown,
				// and back to 0 when it is hidden.
				barParams.setMargins(hide ? 0 : panelWidth, 0, 0, 0);
			}
			else {
				// In portrait the mark bar is set to 44 dp, and the shown panel's bottom margin
				// below is derived from that height.
				if(this.selectedBar == 9) {
					barParams.height = ElreVan_Api_Utility.dip2px(44.0f);
				}
				(params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ElreVan_Api_Utility.dip2px(58.0f))).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// Portrait: the panel is full width and 58 dp high. When hidden, its bottom
				// margin is -58 dp. When shown, it sits 8 dp lower than the top of the bar, so a
				// 44 dp bar gives a 36 dp margin.
				params.setMargins(0, 0, 0, hide ? (-ElreVan_Api_Utility.dip2px(58.0f)) : (barParams.height - ElreVan_Api_Utility.dip2px(8.0f)));
				// Clears any left margin left over from a landscape layout.
				barParams.setMargins(0, 0, 0, 0);
			}
			// clearAnimation cancels any running animation so the new params take effect
			// immediately.
			unitView.clearAnimation();
			unitView.setLayoutParams(params);
			barView.clearAnimation();
			barView.setLayoutParams(barParams);
		}
	}

	/**
	 * Sets a bar's shown or hidden layout directly, with no animation of its own; clearAnimation
	 * stops any running one. Bars 3, 4, 5, 6 and 20 get new params, while every other index keeps
	 * its params and only its bottom margin changes.
	 */
	private void layoutBarAnimated(final RelativeLayout layout, final int barIndex, final boolean hide) {
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
		final boolean landscape = ElreVan_Api_Utility.isLandscape();
		RelativeLayout.LayoutParams params;
		// Landscape: the panel is 375 dp wide, aligned parent right, and starts 44 dp
		// below the top. When hidden, its right margin is -375 dp.
		if(barIndex == 3 || barIndex == 5) {
			if(landscape) {
				(params = new RelativeLayout.LayoutParams(ElreVan_Api_Utility.dip2px(375.0f), ViewGroup.LayoutParams.MATCH_PARENT)).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins(0, ElreVan_Api_Utility.dip2px(44.0f), hide ? (-ElreVan_Api_Utility.dip2px(375.0f)) : 0, 0);
			}
			else {
				// Portrait height is capped at half the screen minus the main container. With a
				// 1920 px screen and a 132 px container the cap is 828 px, so a layer list that
				// wants 1000 px gets 828 px and a hidden bottom margin of -828.
				final int maxHeight = ElreVan_Api_Utility.sScreenHeight / 2 - this.containerHeight;
				final int height = Math.min((barIndex == 3) ? this.layerListToolbar.computeMaxHeight() : this.modelToolbar.getContentHeight(), maxHeight);
				(params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.setMargins(0, 0, 0, hide ? (-height) : 0);
			}
			layout.clearAnimation();
			layout.setLayoutParams(params);
			return;
		}
		int height;
		if(barIndex == 4) {
			if(landscape) {
				(params = new RelativeLayout.LayoutParams(ElreVan_Api_Utility.dip2px(375.0f), ViewGroup.LayoutParams.MATCH_PARENT)).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins(0, ElreVan_Api_Utility.dip2px(44.0f), hide ? (-ElreVan_Api_Utility.dip2px(375.0f)) : 0, 0);
			}
			else {
				// The view mode panel has a fixed 328 dp height in portrait; hiding it sets its
				// bottom margin to -328 dp.
				height = ElreVan_Api_Utility.dip2px(328.0f);
				(params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.setMargins(0, 0, 0, hide ? (-height) : 0);
			}
			layout.clearAnimation();
			layout.setLayoutParams(params);
			return;
		}
		if(barIndex == 6) {
			// The export height comes from the toolbar's content and is used in portrait; the
			// landscape params do not use it.
			height = this.exportToolbar.getContentHeight();
			if(landscape) {
				(params = new RelativeLayout.LayoutParams(ElreVan_Api_Utility.dip2px(375.0f), ViewGroup.LayoutParams.MATCH_PARENT)).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins(0, ElreVan_Api_Utility.dip2px(44.0f), hide ? (-ElreVan_Api_Utility.dip2px(375.0f)) : 0, 0);
			}
			else {
				(params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.setMargins(0, 0, 0, hide ? (-height) : 0);
			}
			layout.clearAnimation();
			layout.setLayoutParams(params);
			return;
		}
		if(barIndex == 20) {
			if(landscape) {
				(params = new RelativeLayout.LayoutParams(ElreVan_Api_Utility.dip2px(375.0f), ViewGroup.LayoutParams.MATCH_PARENT)).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins(0, ElreVan_Api_Utility.dip2px(44.0f), hide ? (-ElreVan_Api_Utility.dip2px(375.0f)) : 0, 0);
			}
			else {
				// The line type panel uses the same portrait cap as bars 3 and 5.
				final int lineTypeHeight = Math.min(this.lineTypeToolbar.getContentHeight(), ElreVan_Api_Utility.sScreenHeight / 2 - this.containerHeight);
				(params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineTypeHeight)).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.setMargins(0, 0, 0, hide ? (-lineTypeHeight) : 0);
			}
			layout.clearAnimation();
			layout.setLayoutParams(params);
			return;
		}
		// Generic case (0, the other bars, 23): hiding sets the bottom margin to minus the view's
		// own layout height and showing sets it to 0; the left and top margins are kept and the
		// right margin is cleared.
		int bottomMargin = hide ? (-layoutParams.height) : 0;
		// Index 22 sits above the open bar. When shown, its bottom margin is the bar's height;
		// when hidden, it is minus its own height plus the bar's. With a 150 px panel and a 120 px
		// bar, that is 120 shown and -270 hidden.
		if(barIndex == 22) {
			final View barView = this.getToolbarView(this.selectedBar);
			if(barView != null) {
				final RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams)barView.getLayoutParams();
				bottomMargin = (hide ? (bottomMargin - barParams.height) : barParams.height);
			}
		}
		layout.clearAnimation();
		layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, 0, bottomMargin);
		layout.setLayoutParams(layoutParams);
	}

	/**
	 * Stores the mode and reapplies button visibility on containerLayout, which also queues
	 * requests to close the open bar and any unit panel.
	 */
	public void setFastViewMode(final boolean fastViewMode) {
		this.fastViewMode = fastViewMode;
		this.updateToolbarVisibility(null);
	}

	/**
	 * Passes insets only to the option toolbars 11 to 17 that have been created; no other toolbar
	 * receives them.
	 */
	public void applyWindowInsets(final WindowInsets insets) {
		if(this.moveOptionsToolbar != null) {
			this.moveOptionsToolbar.applyWindowInsets(insets);
		}
		if(this.copyOptionsToolbar != null) {
			this.copyOptionsToolbar.applyWindowInsets(insets);
		}
		if(this.rotateToolbar != null) {
			this.rotateToolbar.applyWindowInsets(insets);
		}
		if(this.scaleToolbar != null) {
			this.scaleToolbar.applyWindowInsets(insets);
		}
		if(this.arrayToolbar != null) {
			this.arrayToolbar.applyWindowInsets(insets);
		}
		if(this.mirrorToolbar != null) {
			this.mirrorToolbar.applyWindowInsets(insets);
		}
		if(this.alignToolbar != null) {
			this.alignToolbar.applyWindowInsets(insets);
		}
	}

	/**
	 * Asks the unit editor to suspend editing; does nothing when the editor has not been created
	 * or has been removed.
	 */
	public void cancelUnitEditor() {
		if(this.unitEditorToolbar != null) {
			this.unitEditorToolbar.suspendEditing();
		}
	}

	/**
	 * Removes both unit panel fragments in one transaction and nulls their fields. The next
	 * getToolbar(22) or getToolbar(23) then creates new ones and chooses the class again from the
	 * current value count.
	 */
	public void removeUnitFragments(final FragmentManager manager) {
		final FragmentTransaction transaction = manager.beginTransaction();
		if(this.unitViewToolbar != null) {
			transaction.remove(this.unitViewToolbar);
			this.unitViewToolbar = null;
		}
		if(this.unitEditorToolbar != null) {
			transaction.remove(this.unitEditorToolbar);
			this.unitEditorToolbar = null;
		}
		transaction.commit();
	}

	/**
	 * Shows the main container through a posted showPanel and, when no request is in flight,
	 * dispatches the queued requests.
	 */
	public void resumeBars() {
		this.suspended = false;
		// showBar(0, null) posts showPanel for the main container, and showPanel skips the null
		// callback.
		this.showBar(0, null);
		// A drain that is still running reaches the queued requests itself, so a new dispatch is
		// posted only when idle and there is something queued.
		if(!this.busy && !this.pendingRequests.isEmpty()) {
			this.dispatchRequest(null);
		}
	}

	/**
	 * Calls {@link ZWDrawToolsbarFragment#showAddButton()} when the draw toolbar is the current toolbar.
	 */
	public void refreshDrawToolbar() {
		if(this.currentToolbar != null && this.currentToolbar == this.drawToolbar) {
			this.drawToolbar.showAddButton();
		}
	}

	/**
	 * getToolbar(9) creates the mark fragment at once, before the queued request for 9 is handled.
	 */
	public void showMarkToolbar() {
		this.getToolbar(9);
		this.selectBar(9);
	}

	/**
	 * Queues a bar with a callback that does nothing; as with any callback, it matters only if
	 * this call starts the drain.
	 */
	public void requestBar(final int barIndex) {
		this.requestBarChange(barIndex, new ToolbarCallback() {
			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * Creates the mark fragment if needed, then enables touch recording on it without changing the
	 * open bar.
	 */
	public void showMarkBottomBar() {
		this.getToolbar(9);
		if(this.markToolbar != null) {
			this.markToolbar.enableRecordTouch();
		}
	}

	/**
	 * Queues the selection bar (10). The callback that updates the sub-buttons runs only if this
	 * call starts the drain, and then only when the whole queue is empty, not right after bar 10
	 * is shown.
	 */
	public void selectSelectionItem(final int item) {
		this.requestBarChange(10, new ToolbarCallback() {
			@Override
			public void onComplete() {
				ZWMainToolsbarFragment.this.selectionToolbar.updateSubButtonVisibility(item);
			}
		});
	}

	/**
	 * The category is commandId / 100, so 105 gives 1, the draw toolbar. The tool is reset and the
	 * command is logged as finished (true); selection commands (category 10) are not logged. Index
	 * 21 is queued last to close any unit panel.
	 */
	public void stopCommandAndLog(final int commandId) {
		switch(commandId / 100) {
			case 9: {
				if(this.annotationToolbar != null) {
					this.annotationToolbar.setSelectedTool(0);
				}
				ElreVan_Api_CollectInfo2.logFunctionEvent("annotation", commandId, true);
				break;
			}
			case 1: {
				if(this.drawToolbar != null) {
					this.drawToolbar.setSelectedTool(0);
				}
				ElreVan_Api_CollectInfo2.logFunctionEvent("draw", commandId, true);
				break;
			}
			case 2: {
				if(this.measureToolbar != null) {
					this.measureToolbar.selectButton(0);
				}
				ElreVan_Api_CollectInfo2.logFunctionEvent("measure", commandId, true);
				break;
			}
			case 3: {
				if(this.dimensionToolbar != null) {
					this.dimensionToolbar.setSelectedButton(0);
				}
				ElreVan_Api_CollectInfo2.logFunctionEvent("dimension", commandId, true);
				break;
			}
			case 10: {
				if(this.selectionToolbar != null) {
					this.selectionToolbar.setSelectedButton(0);
				}
				break;
			}
		}
		this.selectBar(21);
	}

	/**
	 * Resets the selected button of the toolbar for the command's category, logs the command with
	 * {@code false} and then requests bar index 21.
	 *
	 * @param commandId the command id; the category is {@code commandId / 100}
	 */
	public void cancelCommand(final int commandId) {
		switch(commandId / 100) {
			case 9: {
				if(this.annotationToolbar != null) {
					this.annotationToolbar.setSelectedTool(0);
				}
				break;
			}
			case 1: {
				if(this.drawToolbar != null) {
					this.drawToolbar.setSelectedTool(0);
				}
				break;
			}
			case 2: {
				if(this.measureToolbar != null) {
					this.measureToolbar.selectButton(0);
				}
				break;
			}
			case 3: {
				if(this.dimensionToolbar != null) {
					this.dimensionToolbar.setSelectedButton(0);
				}
				break;
			}
			case 10: {
				if(this.selectionToolbar != null) {
					this.selectionToolbar.setSelectedButton(0);
				}
				break;
			}
		}
		// A second pass over the category for logging; category 10 has no log entry here.
		switch(commandId / 100) {
			case 9: {
				ElreVan_Api_CollectInfo2.logFunctionEvent("annotation", commandId, false);
				break;
			}
			case 1: {
				ElreVan_Api_CollectInfo2.logFunctionEvent("draw", commandId, false);
				break;
			}
			case 2: {
				ElreVan_Api_CollectInfo2.logFunctionEvent("measure", commandId, false);
				break;
			}
			case 3: {
				ElreVan_Api_CollectInfo2.logFunctionEvent("dimension", commandId, false);
				break;
			}
		}
		this.selectBar(21);
	}

	/**
	 * Passes the command id to the toolbar of its category ({@code commandId / 100}).
	 * For category 6 the layer bar (index 3) is closed when it is selected.
	 *
	 * @param commandId the command id
	 */
	public void forwardCommandInput(final int commandId) {
		switch(commandId / 100) {
			case 9: {
				// These toolbar fields are used without a null check, so the fragment for the
				// command's category must already exist.
				this.annotationToolbar.handleCommand(commandId);
				break;
			}
			case 1: {
				this.drawToolbar.handleCommand(commandId);
				break;
			}
			case 2: {
				this.measureToolbar.handleCommand(commandId);
				break;
			}
			case 3: {
				this.dimensionToolbar.handleCommand(commandId);
				break;
			}
			case 10: {
				this.selectionToolbar.handleCommand(commandId);
				break;
			}
			case 6: {
				// Category 6 closes the layer bar when it is open; with any other bar open,
				// nothing happens.
				if(this.selectedBar == 3) {
					this.selectBar(0);
					break;
				}
				break;
			}
		}
	}

	/**
	 * Highlights a layer row in the layer list; skipped when the list has not been created.
	 */
	public void updateLayerItem(final int index) {
		if(this.layerListToolbar != null) {
			this.layerListToolbar.highlightLayer(index);
		}
	}

	/**
	 * Removes the highlight from a layer row; skipped when the list has not been created.
	 */
	public void removeLayerItem(final int index) {
		if(this.layerListToolbar != null) {
			this.layerListToolbar.unhighlightLayer(index);
		}
	}

	public int getCurrentBar() {
		return this.selectedBar;
	}

	/**
	 * Enables or disables the draw toolbar's OK button, but only while draw is the current
	 * toolbar.
	 */
	public void updateDrawOption(final boolean enabled) {
		if(this.currentToolbar != null && this.currentToolbar == this.drawToolbar) {
			this.drawToolbar.setOkButtonEnabled(enabled);
		}
	}

	/**
	 * Returns the {@link ZWToolsbarFragment} for the given bar index, creating and adding it to the
	 * activity's FragmentManager on first access, and attaches its container view.
	 * <p>
	 * Bar indices:
	 * <ul>
	 *   <li>1 — {@link ZWDrawToolsbarFragment}</li>
	 *   <li>2 — {@link ZWMeasureToolsbarFragment}</li>
	 *   <li>3 — {@link ZWLayerListToolsbarFragment}</li>
	 *   <li>4 — {@link ZWViewmodeToolsbarFragment}</li>
	 *   <li>5 — {@link ZWModelToolsbarFragment}</li>
	 *   <li>6 — {@link ZWExportToolsbarFragment}</li>
	 *   <li>7 — {@link ZWAnnotationToolsbarFragment}</li>
	 *   <li>8 — {@link ZWDimensionToolsbarFragment}</li>
	 *   <li>9 — {@link ZWMarkToolsBottombarFragment}</li>
	 *   <li>10 — {@link ZWSelectionToolsbarFragment}</li>
	 *   <li>11 — {@link ZWMoveAndCopyToolsbarFragment} move mode</li>
	 *   <li>12 — {@link ZWMoveAndCopyToolsbarFragment} copy mode</li>
	 *   <li>13 — {@link ZWArrayToolsbarFragment}</li>
	 *   <li>14 — {@link ZWRotateToolsbarFragment}</li>
	 *   <li>15 — {@link ZWScaleToolsbarFragment}</li>
	 *   <li>16 — {@link ZWMirrorToolsbarFragment}</li>
	 *   <li>17 — {@link ZWAlignToolsbarFragment}</li>
	 *   <li>18 — {@link ZWDimstyleToolsbarFragment}</li>
	 *   <li>19 — {@link ZWTextEditorToolsFragment}</li>
	 *   <li>20 — {@link ZWLineTypeToolsbarFragment}</li>
	 *   <li>22 — {@link ZWUnitToolsbarFragment}</li>
	 *   <li>23 — {@link ZWAbstractUnitEditorToolsbarFragment}</li>
	 * </ul>
	 * </p>
	 *
	 * @param barIndex the bar index identifying which toolbar fragment to return
	 * @return the corresponding fragment, or {@code null} if the index is unknown or no activity is available
	 */
	public ZWToolsbarFragment getToolbar(final int barIndex) {
		// The activity comes from the activity holder rather than getActivity(). With no activity
		// or fragment manager, the lookup returns null without creating anything.
		final Activity activity = ZWDwgViewerActivity.activityHolder.getActivity();
		if(activity == null) {
			return null;
		}
		final FragmentManager fragmentManager = activity.getFragmentManager();
		if(fragmentManager == null) {
			return null;
		}
		switch(barIndex) {
			case 1: {
				if(this.drawToolbar == null) {
					this.drawToolbar = new ZWDrawToolsbarFragment();
					// commit() is asynchronous, so the fragment is added later; attachFragmentView
					// below sets its container by id right away.
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					// The tag is the key restoreToolbars uses to find this fragment again.
					transaction.add(ZWDrawToolsbarFragment.drawToolsbarContainerId, this.drawToolbar, "DrawToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.drawToolbar, ZWDrawToolsbarFragment.drawToolsbarContainerId);
				return this.drawToolbar;
			}
			case 2: {
				if(this.measureToolbar == null) {
					this.measureToolbar = new ZWMeasureToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWMeasureToolsbarFragment.containerId, this.measureToolbar, "MeasureToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.measureToolbar, ZWMeasureToolsbarFragment.containerId);
				return this.measureToolbar;
			}
			case 3: {
				if(this.layerListToolbar == null) {
					this.layerListToolbar = new ZWLayerListToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(R.id.layerListContainer, this.layerListToolbar, "LayerListToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.layerListToolbar, R.id.layerListContainer);
				return this.layerListToolbar;
			}
			case 4: {
				if(this.viewModeToolbar == null) {
					this.viewModeToolbar = new ZWViewmodeToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWViewmodeToolsbarFragment.containerId, this.viewModeToolbar, "ViewModeToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.viewModeToolbar, ZWViewmodeToolsbarFragment.containerId);
				// The view mode toolbar is refreshed on every lookup, not only when it is created.
				this.viewModeToolbar.refresh();
				return this.viewModeToolbar;
			}
			case 5: {
				if(this.modelToolbar == null) {
					this.modelToolbar = new ZWModelToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWModelToolsbarFragment.modelToolsbarContainerId, this.modelToolbar, "ModelToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.modelToolbar, ZWModelToolsbarFragment.modelToolsbarContainerId);
				return this.modelToolbar;
			}
			case 6: {
				if(this.exportToolbar == null) {
					this.exportToolbar = new ZWExportToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWExportToolsbarFragment.exportToolsbarContainerId, this.exportToolbar, "ExportToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.exportToolbar, ZWExportToolsbarFragment.exportToolsbarContainerId);
				return this.exportToolbar;
			}
			case 7: {
				if(this.annotationToolbar == null) {
					this.annotationToolbar = new ZWAnnotationToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWAnnotationToolsbarFragment.containerId, this.annotationToolbar, "AnnotationToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.annotationToolbar, ZWAnnotationToolsbarFragment.containerId);
				return this.annotationToolbar;
			}
			case 8: {
				if(this.dimensionToolbar == null) {
					this.dimensionToolbar = new ZWDimensionToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWDimensionToolsbarFragment.toolsbarContainerId, this.dimensionToolbar, "DimensionToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.dimensionToolbar, ZWDimensionToolsbarFragment.toolsbarContainerId);
				return this.dimensionToolbar;
			}
			case 9: {
				if(this.markToolbar == null) {
					this.markToolbar = new ZWMarkToolsBottombarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWMarkToolsBottombarFragment.containerId, this.markToolbar, "MarkToolsBottombar");
					transaction.commit();
				}
				this.attachFragmentView(this.markToolbar, ZWMarkToolsBottombarFragment.containerId);
				return this.markToolbar;
			}
			case 10: {
				if(this.selectionToolbar == null) {
					this.selectionToolbar = new ZWSelectionToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWSelectionToolsbarFragment.selectionContainerId, this.selectionToolbar, "SelectionToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.selectionToolbar, ZWSelectionToolsbarFragment.selectionContainerId);
				return this.selectionToolbar;
			}
			case 11: {
				if(this.moveOptionsToolbar == null) {
					// Move (11) and copy (12) share one class; newInstance receives the index, and
					// each instance has its own tag and container.
					this.moveOptionsToolbar = ZWMoveAndCopyToolsbarFragment.newInstance(11);
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWMoveAndCopyToolsbarFragment.moveContainerId, this.moveOptionsToolbar, "MoveOptionsToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.moveOptionsToolbar, ZWMoveAndCopyToolsbarFragment.moveContainerId);
				return this.moveOptionsToolbar;
			}
			case 12: {
				if(this.copyOptionsToolbar == null) {
					this.copyOptionsToolbar = ZWMoveAndCopyToolsbarFragment.newInstance(12);
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWMoveAndCopyToolsbarFragment.copyContainerId, this.copyOptionsToolbar, "CopyOptionsToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.copyOptionsToolbar, ZWMoveAndCopyToolsbarFragment.copyContainerId);
				return this.copyOptionsToolbar;
			}
			case 13: {
				if(this.arrayToolbar == null) {
					this.arrayToolbar = new ZWArrayToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWArrayToolsbarFragment.CONTAINER_ID, this.arrayToolbar, "ZWArrayToolsbarFragment");
					transaction.commit();
				}
				this.attachFragmentView(this.arrayToolbar, ZWArrayToolsbarFragment.CONTAINER_ID);
				return this.arrayToolbar;
			}
			case 14: {
				if(this.rotateToolbar == null) {
					this.rotateToolbar = ZWRotateToolsbarFragment.newInstance();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWRotateToolsbarFragment.rotateContainerId, this.rotateToolbar, "RotateOptionsToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.rotateToolbar, ZWRotateToolsbarFragment.rotateContainerId);
				return this.rotateToolbar;
			}
			case 15: {
				if(this.scaleToolbar == null) {
					this.scaleToolbar = ZWScaleToolsbarFragment.newInstance();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWScaleToolsbarFragment.scaleOptionsContainerId, this.scaleToolbar, "ScaleOptionsToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.scaleToolbar, ZWScaleToolsbarFragment.scaleOptionsContainerId);
				return this.scaleToolbar;
			}
			case 16: {
				if(this.mirrorToolbar == null) {
					this.mirrorToolbar = new ZWMirrorToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWMirrorToolsbarFragment.containerId, this.mirrorToolbar, "MirrorOptionsToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.mirrorToolbar, ZWMirrorToolsbarFragment.containerId);
				return this.mirrorToolbar;
			}
			case 17: {
				if(this.alignToolbar == null) {
					this.alignToolbar = new ZWAlignToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWAlignToolsbarFragment.containerId, this.alignToolbar, "AlignOptionsToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.alignToolbar, ZWAlignToolsbarFragment.containerId);
				return this.alignToolbar;
			}
			case 18: {
				if(this.dimstyleToolbar == null) {
					this.dimstyleToolbar = new ZWDimstyleToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWDimstyleToolsbarFragment.containerId, this.dimstyleToolbar, "DimstyleToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.dimstyleToolbar, ZWDimstyleToolsbarFragment.containerId);
				return this.dimstyleToolbar;
			}
			case 19: {
				if(this.textEditorToolbar == null) {
					this.textEditorToolbar = new ZWTextEditorToolsFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWTextEditorToolsFragment.containerId, this.textEditorToolbar, "TextEditorToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.textEditorToolbar, ZWTextEditorToolsFragment.containerId);
				return this.textEditorToolbar;
			}
			case 20: {
				if(this.lineTypeToolbar == null) {
					this.lineTypeToolbar = new ZWLineTypeToolsbarFragment();
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWLineTypeToolsbarFragment.linetypeToolbarContainerId, this.lineTypeToolbar, "LineTypeToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.lineTypeToolbar, ZWLineTypeToolsbarFragment.linetypeToolbarContainerId);
				return this.lineTypeToolbar;
			}
			case 22: {
				if(this.unitViewToolbar == null) {
					// The value count chooses between the one-value and two-value classes only at
					// creation; removeUnitFragments or removeAllFragments must run before the
					// choice is made again.
					final int valueCount = ZWDwgJni.getValueCount();
					if(valueCount == 1) {
						this.unitViewToolbar = new ZWUnitViewToolsbarFragment();
					}
					else {
						this.unitViewToolbar = new ZWUnitViewTwoToolsbarFragment();
					}
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWUnitToolsbarFragment.containerId, this.unitViewToolbar, "UnitViewToolsbar");
					transaction.commit();
					// The panel container is sized for the value count. It is placed off-screen
					// below by its own height (a 150 px panel gets a -150 margin), or above the
					// main container when state is already 22. It is found through
					// containerLayout's parent, so containerLayout must already be set.
					final int panelHeight = this.unitViewToolbar.getPanelHeight(valueCount);
					final View panel = ((ViewGroup)this.containerLayout.getParent()).findViewById(ZWUnitToolsbarFragment.containerId);
					final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)panel.getLayoutParams();
					layoutParams.height = panelHeight;
					if(this.state == 22) {
						layoutParams.setMargins(0, 0, 0, this.containerHeight);
					}
					else {
						layoutParams.setMargins(0, 0, 0, -panelHeight);
					}
					panel.setLayoutParams(layoutParams);
				}
				// attachFragmentView runs on every lookup but sets the container only the first
				// time.
				this.attachFragmentView(this.unitViewToolbar, ZWUnitToolsbarFragment.containerId);
				return this.unitViewToolbar;
			}
			case 23: {
				if(this.unitEditorToolbar == null) {
					// The same value-count choice applies to the editor, without the container
					// sizing done for 22.
					if(ZWDwgJni.getValueCount() == 1) {
						this.unitEditorToolbar = new ZWUnitEditorToolsbarFragment();
					}
					else {
						this.unitEditorToolbar = new ZWUnitEditorTwoToolsbarFragment();
					}
					final FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(ZWAbstractUnitEditorToolsbarFragment.containerId, this.unitEditorToolbar, "UnitEditorToolsbar");
					transaction.commit();
				}
				this.attachFragmentView(this.unitEditorToolbar, ZWAbstractUnitEditorToolsbarFragment.containerId);
				return this.unitEditorToolbar;
			}
			// Indexes 0 and 21, and any unknown index, have no fragment.
			default: {
				return null;
			}
		}
	}

	/**
	 * Looks up the toolbar fragments by tag in the given {@link FragmentManager} and attaches the
	 * container view of each one found via {@link #attachFragmentView(ZWToolsbarFragment, int)}.
	 * <p>
	 * If {@link #selectedBar} is non-zero afterwards, it is reset to 0 and the previous bar is
	 * selected again via {@link #selectBar(int)}.
	 * </p>
	 *
	 * @param manager the {@link FragmentManager} holding the toolbar fragments
	 */
	public void restoreToolbars(final FragmentManager manager) {
		// Each field is reassigned from its tag, so a tag that is not found sets the field to
		// null.
		this.drawToolbar = (ZWDrawToolsbarFragment)manager.findFragmentByTag("DrawToolsbar");
		if(this.drawToolbar != null) {
			this.attachFragmentView(this.drawToolbar, ZWDrawToolsbarFragment.drawToolsbarContainerId);
		}
		this.measureToolbar = (ZWMeasureToolsbarFragment)manager.findFragmentByTag("MeasureToolsbar");
		if(this.measureToolbar != null) {
			this.attachFragmentView(this.measureToolbar, ZWMeasureToolsbarFragment.containerId);
		}
		this.dimensionToolbar = (ZWDimensionToolsbarFragment)manager.findFragmentByTag("DimensionToolsbar");
		if(this.dimensionToolbar != null) {
			this.attachFragmentView(this.dimensionToolbar, ZWDimensionToolsbarFragment.toolsbarContainerId);
		}
		this.layerListToolbar = (ZWLayerListToolsbarFragment)manager.findFragmentByTag("LayerListToolsbar");
		if(this.layerListToolbar != null) {
			this.attachFragmentView(this.layerListToolbar, ZWLayerListToolsbarFragment.layerListContainerId);
		}
		this.viewModeToolbar = (ZWViewmodeToolsbarFragment)manager.findFragmentByTag("ViewModeToolsbar");
		if(this.viewModeToolbar != null) {
			this.attachFragmentView(this.viewModeToolbar, ZWViewmodeToolsbarFragment.containerId);
		}
		this.modelToolbar = (ZWModelToolsbarFragment)manager.findFragmentByTag("ModelToolsbar");
		if(this.modelToolbar != null) {
			this.attachFragmentView(this.modelToolbar, ZWModelToolsbarFragment.modelToolsbarContainerId);
		}
		this.annotationToolbar = (ZWAnnotationToolsbarFragment)manager.findFragmentByTag("AnnotationToolsbar");
		if(this.annotationToolbar != null) {
			this.attachFragmentView(this.annotationToolbar, ZWAnnotationToolsbarFragment.containerId);
		}
		this.exportToolbar = (ZWExportToolsbarFragment)manager.findFragmentByTag("ExportToolsbar");
		if(this.exportToolbar != null) {
			this.attachFragmentView(this.exportToolbar, ZWExportToolsbarFragment.exportToolsbarContainerId);
		}
		this.markToolbar = (ZWMarkToolsBottombarFragment)manager.findFragmentByTag("MarkToolsBottombar");
		if(this.markToolbar != null) {
			this.attachFragmentView(this.markToolbar, ZWMarkToolsBottombarFragment.containerId);
		}
		this.selectionToolbar = (ZWSelectionToolsbarFragment)manager.findFragmentByTag("SelectionToolsbar");
		if(this.selectionToolbar != null) {
			this.attachFragmentView(this.selectionToolbar, ZWSelectionToolsbarFragment.selectionContainerId);
		}
		this.dimstyleToolbar = (ZWDimstyleToolsbarFragment)manager.findFragmentByTag("DimstyleToolsbar");
		if(this.dimstyleToolbar != null) {
			this.attachFragmentView(this.dimstyleToolbar, ZWDimstyleToolsbarFragment.containerId);
		}
		this.rotateToolbar = (ZWRotateToolsbarFragment)manager.findFragmentByTag("RotateOptionsToolsbar");
		if(this.rotateToolbar != null) {
			this.attachFragmentView(this.rotateToolbar, ZWRotateToolsbarFragment.rotateContainerId);
		}
		this.scaleToolbar = (ZWScaleToolsbarFragment)manager.findFragmentByTag("ScaleOptionsToolsbar");
		if(this.scaleToolbar != null) {
			this.attachFragmentView(this.scaleToolbar, ZWScaleToolsbarFragment.scaleOptionsContainerId);
		}
		this.moveOptionsToolbar = (ZWMoveAndCopyToolsbarFragment)manager.findFragmentByTag("MoveOptionsToolsbar");
		if(this.moveOptionsToolbar != null) {
			this.attachFragmentView(this.moveOptionsToolbar, ZWMoveAndCopyToolsbarFragment.moveContainerId);
		}
		this.copyOptionsToolbar = (ZWMoveAndCopyToolsbarFragment)manager.findFragmentByTag("CopyOptionsToolsbar");
		if(this.copyOptionsToolbar != null) {
			this.attachFragmentView(this.copyOptionsToolbar, ZWMoveAndCopyToolsbarFragment.copyContainerId);
		}
		this.arrayToolbar = (ZWArrayToolsbarFragment)manager.findFragmentByTag("ZWArrayToolsbarFragment");
		if(this.arrayToolbar != null) {
			this.attachFragmentView(this.arrayToolbar, ZWArrayToolsbarFragment.CONTAINER_ID);
		}
		this.mirrorToolbar = (ZWMirrorToolsbarFragment)manager.findFragmentByTag("MirrorOptionsToolsbar");
		if(this.mirrorToolbar != null) {
			this.attachFragmentView(this.mirrorToolbar, ZWMirrorToolsbarFragment.containerId);
		}
		this.alignToolbar = (ZWAlignToolsbarFragment)manager.findFragmentByTag("AlignOptionsToolsbar");
		if(this.alignToolbar != null) {
			this.attachFragmentView(this.alignToolbar, ZWAlignToolsbarFragment.containerId);
		}
		this.textEditorToolbar = (ZWTextEditorToolsFragment)manager.findFragmentByTag("TextEditorToolsbar");
		if(this.textEditorToolbar != null) {
			this.attachFragmentView(this.textEditorToolbar, ZWTextEditorToolsFragment.containerId);
		}
		this.lineTypeToolbar = (ZWLineTypeToolsbarFragment)manager.findFragmentByTag("LineTypeToolsbar");
		if(this.lineTypeToolbar != null) {
			this.attachFragmentView(this.lineTypeToolbar, ZWLineTypeToolsbarFragment.linetypeToolbarContainerId);
		}
		this.unitViewToolbar = (ZWUnitToolsbarFragment)manager.findFragmentByTag("UnitViewToolsbar");
		if(this.unitViewToolbar != null) {
			this.attachFragmentView(this.unitViewToolbar, ZWUnitToolsbarFragment.containerId);
		}
		this.unitEditorToolbar = (ZWAbstractUnitEditorToolsbarFragment)manager.findFragmentByTag("UnitEditorToolsbar");
		if(this.unitEditorToolbar != null) {
			this.attachFragmentView(this.unitEditorToolbar, ZWAbstractUnitEditorToolsbarFragment.containerId);
		}
		// selectedBar is zeroed before the request, so the queued switch hides the main container
		// instead of the old bar and then shows the old bar again.
		if(this.selectedBar != 0) {
			final int selectedBar = this.selectedBar;
			this.selectedBar = 0;
			this.selectBar(selectedBar);
		}
	}

	/**
	 * Queues a close when a bar from 1 to 20 is open and returns true; the close itself runs later
	 * through the queue. Returns false when no bar is open.
	 */
	public boolean closeActiveBar() {
		if(this.selectedBar > 0 && this.selectedBar < 21) {
			this.selectBar(0);
			return true;
		}
		return false;
	}

	/**
	 * Suspends the request queue and hides the shown unit panel, the selected bar and the main toolbar.
	 * <p>
	 * If a unit panel is shown ({@code state != 21}), it is finished first via {@link #finishPendingState};
	 * afterwards the selected bar, if any, is hidden via {@link #runBarTransition} and {@code selectedBar}
	 * is reset to 0 before the main toolbar (bar index 0) is hidden.
	 * </p>
	 */
	public void dismissToolbars() {
		// suspended is set first so a running drain stops at its next processNextRequest, and the
		// queue keeps its requests for resumeBars.
		this.suspended = true;
		if(this.state != 21) {
			this.finishPendingState(new ToolbarCallback() {
				@Override
				public void onComplete() {
					if(ZWMainToolsbarFragment.this.selectedBar != 0) {
						// If a bar is still open once the panel has closed, the bar is hidden
						// first and the main container second.
						ZWMainToolsbarFragment.this.runBarTransition(ZWMainToolsbarFragment.this.selectedBar, new ToolbarCallback() {
							@Override
							public void onComplete() {
								// selectedBar is cleared only after the bar's hide step has run,
								// and then the main container is hidden too.
								ZWMainToolsbarFragment.this.selectedBar = 0;
								ZWMainToolsbarFragment.this.runBarTransition(0, null);
							}
						});
					}
					else {
						ZWMainToolsbarFragment.this.runBarTransition(0, null);
					}
				}
			});
		}
		else if(this.selectedBar != 0) {
			this.runBarTransition(this.selectedBar, new ToolbarCallback() {
				@Override
				public void onComplete() {
					ZWMainToolsbarFragment.this.selectedBar = 0;
					ZWMainToolsbarFragment.this.runBarTransition(0, null);
				}
			});
		}
		else {
			this.runBarTransition(0, null);
		}
	}

	/**
	 * With the layer bar open, onClick(null) closes it, provided the engine is ready for a
	 * command.
	 */
	public void confirmLayerTool() {
		if(this.selectedBar == 3) {
			this.onClick(null);
		}
	}

	@Override
	public void showUnitEditor(final double[] values, final int[] types, final int index) {
		// getToolbar(23) comes first so unitEditorToolbar is set before applyValues. The editor is
		// queued after its values are applied, and a negative index marks the editor as not shown
		// in the activity.
		this.getToolbar(23);
		this.unitEditorToolbar.applyValues(values, types, index);
		this.selectBar(23);
		((ZWDwgViewerActivity)this.getActivity()).setUnitEditorShown(index >= 0);
	}

	/**
	 * Focus moved to a unit input. With values, the editor opens with them as in showUnitEditor;
	 * without, the editor keeps its values and the panel is shown again for the focused field.
	 */
	@Override
	public void onInputFocused(final double[] values, final int[] types, final int index) {
		if(values != null) {
			this.showUnitEditor(values, types, index);
			return;
		}
		this.getToolbar(23);
		this.unitEditorToolbar.updatePanelVisibility();
		this.selectBar(23);
		((ZWDwgViewerActivity)this.getActivity()).setUnitEditorShown(index >= 0);
	}

	public void removeBarFragment() {
		// The open bar is captured before the close is queued. Once the queue is empty, an option
		// bar from 11 to 20 has its fragment removed and its field nulled so getToolbar recreates
		// it, while bars 1 to 10 are kept. The callback runs only if this call starts the drain.
		final int barIndex = this.selectedBar;
		this.requestBarChange(0, new ToolbarCallback() {
			@Override
			public void onComplete() {
				// barIndex is the value captured before the close, not the current selectedBar,
				// which the close has set to 0.
				if(barIndex > 10) {
					final FragmentTransaction transaction = ZWMainToolsbarFragment.this.getActivity().getFragmentManager().beginTransaction();
					switch(barIndex) {
						case 11: {
							if(ZWMainToolsbarFragment.this.moveOptionsToolbar != null) {
								transaction.remove(ZWMainToolsbarFragment.this.moveOptionsToolbar);
								ZWMainToolsbarFragment.this.moveOptionsToolbar = null;
								break;
							}
							break;
						}
						case 12: {
							if(ZWMainToolsbarFragment.this.copyOptionsToolbar != null) {
								transaction.remove(ZWMainToolsbarFragment.this.copyOptionsToolbar);
								ZWMainToolsbarFragment.this.copyOptionsToolbar = null;
								break;
							}
							break;
						}
						case 13: {
							if(ZWMainToolsbarFragment.this.arrayToolbar != null) {
								transaction.remove(ZWMainToolsbarFragment.this.arrayToolbar);
								ZWMainToolsbarFragment.this.arrayToolbar = null;
								break;
							}
							break;
						}
						case 14: {
							if(ZWMainToolsbarFragment.this.rotateToolbar != null) {
								transaction.remove(ZWMainToolsbarFragment.this.rotateToolbar);
								ZWMainToolsbarFragment.this.rotateToolbar = null;
								break;
							}
							break;
						}
						case 15: {
							if(ZWMainToolsbarFragment.this.scaleToolbar != null) {
								transaction.remove(ZWMainToolsbarFragment.this.scaleToolbar);
								ZWMainToolsbarFragment.this.scaleToolbar = null;
								break;
							}
							break;
						}
						case 16: {
							if(ZWMainToolsbarFragment.this.mirrorToolbar != null) {
								transaction.remove(ZWMainToolsbarFragment.this.mirrorToolbar);
								ZWMainToolsbarFragment.this.mirrorToolbar = null;
								break;
							}
							break;
						}
						case 17: {
							if(ZWMainToolsbarFragment.this.alignToolbar != null) {
								transaction.remove(ZWMainToolsbarFragment.this.alignToolbar);
								ZWMainToolsbarFragment.this.alignToolbar = null;
								break;
							}
							break;
						}
						case 18: {
							if(ZWMainToolsbarFragment.this.dimstyleToolbar != null) {
								transaction.remove(ZWMainToolsbarFragment.this.dimstyleToolbar);
								ZWMainToolsbarFragment.this.dimstyleToolbar = null;
								break;
							}
							break;
						}
						case 19: {
							if(ZWMainToolsbarFragment.this.textEditorToolbar != null) {
								transaction.remove(ZWMainToolsbarFragment.this.textEditorToolbar);
								ZWMainToolsbarFragment.this.textEditorToolbar = null;
								break;
							}
							break;
						}
						case 20: {
							if(ZWMainToolsbarFragment.this.lineTypeToolbar != null) {
								transaction.remove(ZWMainToolsbarFragment.this.lineTypeToolbar);
								ZWMainToolsbarFragment.this.lineTypeToolbar = null;
								break;
							}
							break;
						}
					}
					transaction.commit();
				}
			}
		});
	}

	/**
	 * Public entry for a bar change: queues the index with no callback.
	 */
	@Override
	public void selectBar(final int barIndex) {
		this.requestBarChange(barIndex, null);
	}

	/**
	 * A bar change asked for by the viewer; the index goes through the request queue like a tap
	 * on a bar button (0 closes the bar, 21 the unit panel).
	 */
	public void handleToolbarAction(final int barIndex) {
		this.selectBar(barIndex);
	}

	/**
	 * Turns off touch recording on the mark toolbar if it exists, without changing the open bar.
	 */
	public void closeMarkBar() {
		if(this.markToolbar != null) {
			this.markToolbar.disableRecordTouch();
		}
	}

	/**
	 * Queues 21 to close the unit panel and clears the activity's editor flag at once, before the
	 * close runs.
	 */
	@Override
	public void closeUnitEditor() {
		this.selectBar(21);
		((ZWDwgViewerActivity)this.getActivity()).setUnitEditorShown(false);
	}

	/**
	 * Closes the selection bar only when it is open and the pick-first set is empty.
	 */
	public void clearSelectionBar() {
		if(ZWDwgJni.isPickFistEmpty() && this.selectedBar == 10) {
			this.selectBar(0);
		}
	}

	/**
	 * Queues 21, which closes a shown unit panel and leaves the open bar as it is.
	 */
	public void clearBarSelection() {
		this.selectBar(21);
	}

	/**
	 * Compares the layer list's maximum height before and after the change, and lays out the open
	 * layer bar again only in portrait and only when the height differs; the landscape layout has
	 * a fixed width and full height.
	 */
	public void updateLayerSize(final int count) {
		if(this.layerListToolbar != null) {
			final int oldHeight = this.layerListToolbar.computeMaxHeight();
			this.layerListToolbar.onLayerListChanged(count);
			if(oldHeight != this.layerListToolbar.computeMaxHeight() && this.selectedBar == 3 && !ElreVan_Api_Utility.isLandscape()) {
				this.layoutBarAnimated((RelativeLayout)this.getToolbarView(3), 3, false);
			}
		}
	}

	/**
	 * Refreshes the model list when the model toolbar exists.
	 */
	public void refreshModelBar() {
		if(this.modelToolbar != null) {
			this.modelToolbar.refreshList();
		}
	}

	/**
	 * For an open bar from 1 to 9, switches to the selection bar when a pick-first selection
	 * exists and closes the bar otherwise, then returns true. Returns false when no bar is open or
	 * the bar is 10 or higher.
	 */
	public boolean cancelBarPick() {
		if(this.selectedBar > 0 && this.selectedBar < 10) {
			if(!ZWDwgJni.isPickFistEmpty()) {
				this.selectBar(10);
			}
			else {
				this.selectBar(0);
			}
			return true;
		}
		return false;
	}

	/**
	 * Reapplies enabled states for the open bar and sets every created slide-in panel (3, 4, 5,
	 * 20, 6) to shown or hidden at once, outside the request queue. The unit view panel is placed
	 * again only while state is 22, and the editor is refreshed only while state is 23.
	 */
	public void updateBarVisibility() {
		if(this.selectedBar == 1 && this.drawToolbar != null) {
			this.drawToolbar.refresh();
		}
		if(this.selectedBar == 2 && this.measureToolbar != null) {
			this.measureToolbar.setToolsEnabled(this.fastViewMode);
		}
		if(this.selectedBar == 8 && this.dimensionToolbar != null) {
			this.dimensionToolbar.refreshEnabledState(this.fastViewMode);
		}
		if(this.selectedBar == 7 && this.annotationToolbar != null) {
			this.annotationToolbar.refresh();
		}
		if(this.selectedBar == 10 && this.selectionToolbar != null) {
			this.selectionToolbar.refresh();
		}
		if(this.layerListToolbar != null) {
			this.layoutBarAnimated(this.layerListToolbar.getContainer(), 3, this.selectedBar != 3);
		}
		if(this.viewModeToolbar != null) {
			this.layoutBarAnimated(this.viewModeToolbar.getContainer(), 4, this.selectedBar != 4);
		}
		if(this.modelToolbar != null) {
			this.layoutBarAnimated(this.modelToolbar.getContainer(), 5, this.selectedBar != 5);
		}
		if(this.lineTypeToolbar != null) {
			this.layoutBarAnimated(this.lineTypeToolbar.getContainer(), 20, this.selectedBar != 20);
		}
		if(this.exportToolbar != null) {
			this.layoutBarAnimated(this.exportToolbar.getContainer(), 6, this.selectedBar != 6);
		}
		if(this.unitViewToolbar != null && this.state == 22) {
			this.animateUnitPanels(false);
			this.unitViewToolbar.refresh();
		}
		if(this.unitEditorToolbar != null && this.state == 23) {
			this.unitEditorToolbar.refresh();
		}
	}

	@Override
	public void onClick(final View view) {
		// Taps are ignored while the engine is not ready for a command.
		if(!ZWDwgJni.readyForCommand()) {
			return;
		}
		if(view != null) {
			final int buttonIndex = this.mapButtonToIndex(view.getId());
			switch(buttonIndex) {
				case 1: {
					ElreVan_Api_CollectInfo2.logClickEvent("dwg_draw");
					break;
				}
				case 2: {
					ElreVan_Api_CollectInfo2.logClickEvent("dwg_measure");
					break;
				}
				case 3: {
					ElreVan_Api_CollectInfo2.logClickEvent("dwg_layers");
					break;
				}
				case 4: {
					ElreVan_Api_CollectInfo2.logClickEvent("dwg_view");
					break;
				}
				case 5: {
					ElreVan_Api_CollectInfo2.logClickEvent("dwg_layout");
					break;
				}
				case 6: {
					ElreVan_Api_CollectInfo2.logClickEvent("dwg_export");
					break;
				}
				case 7: {
					ElreVan_Api_CollectInfo2.logClickEvent("dwg_annotation");
					break;
				}
				case 8: {
					ElreVan_Api_CollectInfo2.logClickEvent("dwg_dimension");
					break;
				}
			}
			// The selection runs after the tip is dismissed, and the fragment is looked up by its
			// MainToolsbar tag at that moment instead of using this instance.
			ActionTipHelper.dismissTipAndRun(view, new Runnable() {
				@Override
				public void run() {
					final ZWMainToolsbarFragment fragment = (ZWMainToolsbarFragment)((ZWDwgViewerActivity)ZWDwgViewerActivity.activityHolder.getActivity()).getFragmentManager().findFragmentByTag("MainToolsbar");
					if(fragment != null) {
						fragment.handleBarSelection(view, buttonIndex);
					}
				}
			});
		}
		else {
			// A null view, as passed by confirmLayerTool, goes straight to a close request.
			this.handleBarSelection(null, 0);
		}
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// The retained instance keeps the queue and the toolbar fields across configuration
		// changes; the Bundle restores the open bar and the command flag.
		this.setRetainInstance(true);
		if(bundle != null) {
			this.selectedBar = bundle.getInt("SelectedBarIndex", this.selectedBar);
			this.inCommand = bundle.getBoolean("InCommand", this.inCommand);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup group, final Bundle bundle) {
		// Without a parent container no view is created.
		if(group == null) {
			return null;
		}
		// setContainer runs before inflating, so containerLayout and containerHeight come from the
		// parent group, whose layout params must already be set.
		this.setContainer((RelativeLayout)group);
		final View view = layoutInflater.inflate(R.layout.maintoolslayout, group, false);
		view.findViewById(R.id.DrawBtn).setOnClickListener(this);
		view.findViewById(R.id.MeasureBtn).setOnClickListener(this);
		view.findViewById(R.id.LayerBtn).setOnClickListener(this);
		view.findViewById(R.id.ViewModeBtn).setOnClickListener(this);
		view.findViewById(R.id.ModelBtn).setOnClickListener(this);
		view.findViewById(R.id.ExportBtn).setOnClickListener(this);
		view.findViewById(R.id.AnnotationBtn).setOnClickListener(this);
		view.findViewById(R.id.DimensionBtn).setOnClickListener(this);
		if(this.inCommand) {
			view.findViewById(R.id.LayerBtn).setEnabled(false);
		}
		if(ZWDwgJni.isDwfFile()) {
			view.findViewById(R.id.ExportBtn).setEnabled(false);
		}
		ActionTipHelper.attachTip(this.getActivity(), view, R.id.AnnotationBtn, "MarkTools");
		ActionTipHelper.attachTip(this.getActivity(), view, R.id.MeasureBtn, "MeasureTools");
		ActionTipHelper.attachTip(this.getActivity(), view, R.id.LayerBtn, "LayerTools");
		ActionTipHelper.attachTip(this.getActivity(), view, R.id.ExportBtn, "ExportTools");
		ActionTipHelper.attachTip(this.getActivity(), view, R.id.DimensionBtn, "DimensionTools");
		// DWF files force fast view mode whatever the preference says.
		this.fastViewMode = (PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean(this.getResources().getString(R.string.ZWFastViewKey), true) || ZWDwgJni.isDwfFile());
		// The inflated view is passed in because it is not yet attached under containerLayout.
		this.updateToolbarVisibility(view);
		final ZWDwgViewerActivity activity = (ZWDwgViewerActivity)this.getActivity();
		// resumeBars clears suspended and posts the show of the main container, but it is called
		// only when no requests are queued.
		if(this.pendingRequests.size() == 0) {
			this.resumeBars();
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only selectedBar and inCommand are saved, and onCreate reads them back.
		outState.putInt("SelectedBarIndex", this.selectedBar);
		outState.putBoolean("InCommand", this.inCommand);
	}

	/**
	 * Appends the index and posts a drain unless one is running. busy is set only once the posted
	 * drain runs, so calls made before then each post their own dispatch with their own callback.
	 */
	public void requestBarChange(final int barIndex, final ToolbarCallback callback) {
		this.lastRequest = barIndex;
		this.pendingRequests.add(barIndex);
		if(!this.busy) {
			this.dispatchRequest(callback);
		}
	}

	/**
	 * The layer button's enabled state follows the command flag. Before containerLayout is set
	 * only the flag is stored, and onCreateView applies it later.
	 */
	public void setInCommand(final boolean inCommand) {
		this.inCommand = inCommand;
		if(this.containerLayout != null) {
			this.containerLayout.findViewById(R.id.LayerBtn).setEnabled(!inCommand);
		}
	}

	/**
	 * Refreshes the undo button of the current toolbar when that toolbar is draw, measure or
	 * dimension.
	 */
	public void refreshActiveBar() {
		if(this.currentToolbar != null) {
			if(this.currentToolbar == this.drawToolbar) {
				this.drawToolbar.updateUndoButton();
			}
			else if(this.currentToolbar == this.measureToolbar) {
				this.measureToolbar.updateUndoButton();
			}
			else if(this.currentToolbar == this.dimensionToolbar) {
				this.dimensionToolbar.updateUndoButton();
			}
		}
	}

	/**
	 * Queues the selection bar when layers are open and a pick-first set exists, and queues the
	 * unit view panel when no unit panel is shown. It then writes the value into whichever unit
	 * fragments exist right away, before the queued requests run.
	 */
	public void onUnitValueChanged(final double value, final int index) {
		if(this.selectedBar == 3 && !ZWDwgJni.isPickFistEmpty()) {
			this.selectBar(10);
		}
		if(this.state != 22 && this.state != 23) {
			this.selectBar(22);
		}
		if(this.unitViewToolbar != null) {
			this.unitViewToolbar.setValue(value, index);
		}
		if(this.unitEditorToolbar != null) {
			this.unitEditorToolbar.setValue(value, index);
		}
	}

	/**
	 * Removes all sub-toolbar fragments in a single {@link android.app.FragmentTransaction} and clears
	 * their references. {@link #currentToolbar} and {@link #pendingToolbar} are nulled first.
	 */
	public void removeAllFragments() {
		// The current and pending references are cleared first, so no field keeps pointing at a
		// removed fragment.
		this.currentToolbar = null;
		this.pendingToolbar = null;
		final FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		if(this.drawToolbar != null) {
			transaction.remove(this.drawToolbar);
			this.drawToolbar = null;
		}
		if(this.measureToolbar != null) {
			transaction.remove(this.measureToolbar);
			this.measureToolbar = null;
		}
		if(this.dimensionToolbar != null) {
			transaction.remove(this.dimensionToolbar);
			this.dimensionToolbar = null;
		}
		if(this.layerListToolbar != null) {
			transaction.remove(this.layerListToolbar);
			this.layerListToolbar = null;
		}
		if(this.viewModeToolbar != null) {
			transaction.remove(this.viewModeToolbar);
			this.viewModeToolbar = null;
		}
		if(this.modelToolbar != null) {
			transaction.remove(this.modelToolbar);
			this.modelToolbar = null;
		}
		if(this.exportToolbar != null) {
			transaction.remove(this.exportToolbar);
			this.exportToolbar = null;
		}
		if(this.markToolbar != null) {
			transaction.remove(this.markToolbar);
			this.markToolbar = null;
		}
		if(this.selectionToolbar != null) {
			transaction.remove(this.selectionToolbar);
			this.selectionToolbar = null;
		}
		if(this.dimstyleToolbar != null) {
			transaction.remove(this.dimstyleToolbar);
			this.dimstyleToolbar = null;
		}
		if(this.rotateToolbar != null) {
			transaction.remove(this.rotateToolbar);
			this.rotateToolbar = null;
		}
		if(this.scaleToolbar != null) {
			transaction.remove(this.scaleToolbar);
			this.scaleToolbar = null;
		}
		if(this.moveOptionsToolbar != null) {
			transaction.remove(this.moveOptionsToolbar);
			this.moveOptionsToolbar = null;
		}
		if(this.copyOptionsToolbar != null) {
			transaction.remove(this.copyOptionsToolbar);
			this.copyOptionsToolbar = null;
		}
		if(this.arrayToolbar != null) {
			transaction.remove(this.arrayToolbar);
			this.arrayToolbar = null;
		}
		if(this.mirrorToolbar != null) {
			transaction.remove(this.mirrorToolbar);
			this.mirrorToolbar = null;
		}
		if(this.alignToolbar != null) {
			transaction.remove(this.alignToolbar);
			this.alignToolbar = null;
		}
		if(this.textEditorToolbar != null) {
			transaction.remove(this.textEditorToolbar);
			this.textEditorToolbar = null;
		}
		if(this.annotationToolbar != null) {
			transaction.remove(this.annotationToolbar);
			this.annotationToolbar = null;
		}
		if(this.lineTypeToolbar != null) {
			transaction.remove(this.lineTypeToolbar);
			this.lineTypeToolbar = null;
		}
		if(this.unitViewToolbar != null) {
			transaction.remove(this.unitViewToolbar);
			this.unitViewToolbar = null;
		}
		if(this.unitEditorToolbar != null) {
			transaction.remove(this.unitEditorToolbar);
			this.unitEditorToolbar = null;
		}
		// A single commit removes everything, and a later getToolbar recreates fragments as
		// needed.
		transaction.commit();
	}

	public void setContainer(final RelativeLayout containerLayout) {
		this.containerLayout = containerLayout;
		// containerHeight is the params height as set, which is the pixel height for a fixed-size
		// container.
		this.containerHeight = containerLayout.getLayoutParams().height;
	}

	/**
	 * A null view means containerLayout; a view without the draw button returns before anything
	 * changes.
	 */
	public void updateToolbarVisibility(View view) {
		if(view == null) {
			view = this.containerLayout;
		}
		if(view.findViewById(R.id.DrawBtn) == null) {
			return;
		}
		// In fast view mode the draw, annotation and dimension buttons are GONE and export is
		// VISIBLE; otherwise the reverse.
		view.findViewById(R.id.DrawBtn).setVisibility(this.fastViewMode ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.AnnotationBtn).setVisibility(this.fastViewMode ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.DimensionBtn).setVisibility(this.fastViewMode ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.ExportBtn).setVisibility(this.fastViewMode ? View.VISIBLE : View.GONE);
		// The mode is also passed to the native engine.
		ZWDwgJni.setFastViewMode(this.fastViewMode);
		if(this.layerListToolbar != null) {
			this.layerListToolbar.refreshLayers(this.fastViewMode);
		}
		if(this.measureToolbar != null) {
			this.measureToolbar.setToolsEnabled(this.fastViewMode);
		}
		if(this.dimensionToolbar != null) {
			this.dimensionToolbar.refreshEnabledState(this.fastViewMode);
		}
		// A mode change queues 21 to close any unit panel and 0 to close any open bar.
		if(this.state != 21) {
			this.selectBar(21);
		}
		if(this.selectedBar != 0) {
			this.selectBar(0);
		}
	}

	/**
	 * Continuation for the request chain: onComplete is called when a hide, show or activate step
	 * finishes, and processNextRequest calls the drain's callback once the queue is empty.
	 */
	interface ToolbarCallback
	{
		void onComplete();
	}
}
