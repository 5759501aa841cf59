/*
 * Hosts the main drawing toolbar and drives the secondary bars that slide in above or beside it.
 * Toolbar clicks become numeric bar requests, and other code reaches the same path through the
 * public methods and the ToolsbarHost calls. Each request is appended to pendingRequests and
 * handled one at a time by processQueue, which chains hide, show and layout steps through
 * ToolsbarCallback continuations before it takes the next request. Two fields shape every step:
 * currentMode names the open mode bar (0 when only the main bar shows), and functionBarIndex names
 * the open command bar (20 when none, 21 to 23 otherwise). Sub-bar fragments are created lazily by
 * getToolsbar, cached in fields, and found again by tag in restoreFragments; layoutPanel and
 * layoutUnitBars show or hide a bar only by rewriting its RelativeLayout margins.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity.MainThreadHelper;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds.ZWIdRes;
import com.BraroTra.CPSDK.ResourceIds.ZWLayoutRes;
import com.BraroTra.CPSDK.ResourceIds.ZWStringRes;
import com.BraroTra.CPSDK.Utilities.Analytics;
import com.BraroTra.CPSDK.Utilities.ZWScreenUtils;

import java.util.ArrayList;

/**
 * Bar numbers used throughout: 1 to 11 are mode bars that replace one another; 4, 5 and 9 are
 * buttons that onClick handles without opening a bar; 0 closes the mode bar; 20 closes the command
 * bar; 21, 22 and 23 are command bars layered over the current mode.
 */
public final class ZWMainToolsbarFragment extends Fragment implements View.OnClickListener, ToolsbarHost {

    /**
     * Id of the main bar's container view; attachToolsbar looks it up in the activity when
     * setContainer has not yet supplied the container.
     */
    public static final int mainToolsbarContainer = ZWIdRes.MainToolsbarContainer;

    /**
     * Parent of the main bar, taken from onCreateView's container. getBarView returns it for mode
     * 0, so the main bar is shown and hidden through the same path as any sub-bar.
     */
    private RelativeLayout toolsbarContainer;

    // Sub-bar fragments
    private ZWDrawToolsbarFragment drawToolsbar;
    private ZWMeasureToolsbarFragment measureToolsbar;
    private ZWLayerListToolsbarFragment layerListToolsbar;
    private ZWViewmodeToolsbarFragment viewModeToolsbar;
    private ZWModelToolsbarFragment modelToolsbar;
    private ZWColorToolsbarFragment colorToolsbar;
    private ZWSearchOptionToolsbarFragment searchOptionToolsbar;
    private ZWMarkToolsBottombarFragment markToolsbar;
    private ZWSelectionToolsbarFragment selectionToolsbar;
    /**
     * Either the one-value or the two-value unit view, picked from ZWDwgJni.getValueCount when
     * first created; removeUnitFragments drops it so the next creation picks again.
     */
    private ZWUnitToolsbarFragment unitViewToolsbar;
    /**
     * Either the one-value or the two-value unit editor, chosen the same way as the unit view and
     * dropped the same way by removeUnitFragments.
     */
    private ZWAbstractUnitEditorToolsbarFragment unitEditorToolsbar;
    private ZWBlockPickerFragment blockPickerFragment;

    // State
    private boolean awaitingFirstScroll = true;
    /**
     * Layout height of the main bar container, read in setContainer; it caps the phone layer list
     * to half the screen and offsets the unit view above the main bar.
     */
    private int containerHeight;
    /**
     * Layer list height including the main bar, computed in restoreFragments as min(list height,
     * screenHeight / 2 - containerHeight) + containerHeight.
     */
    private int layerListHeight;
    private int lastRequestedBar = -1;

    /**
     * Fragment of the bar named by currentMode, set in applyMode; layoutUnitBars, updateUndoRedo,
     * commitDraw and setDrawOption compare or read it. Returning to mode 0 leaves it unchanged.
     */
    private ZWToolsbarFragment currentToolsbar;
    /**
     * Fragment of the open command bar (21, 22 or 23), set by enterBar and cleared by exitBar;
     * exitBar reads its layout to hide bars 22 and 23.
     */
    private ZWToolsbarFragment pendingToolsbar;
    /**
     * Open mode bar, 0 when only the main bar shows; written only by applyMode and by the
     * callbacks in suspend.
     */
    private int currentMode = 0;
    /**
     * Open command bar, 20 meaning none; written by enterBar and exitBar and saved across
     * recreation so a restored unit view can be placed correctly in getToolsbar.
     */
    private int functionBarIndex = 20;
    /**
     * True while a command runs; the layer and color buttons stay disabled while it holds, both
     * when set through setToolsEnabled and when the view is rebuilt.
     */
    private boolean inCommand = false;

    private View undoButton;
    private View redoButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, with its cached sub-bars and request queue, is kept across
        // configuration changes; the bundle values read below apply when the instance itself was
        // recreated.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            // Falls back to 20, no command bar, when the key is missing.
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
        // Caches the parent container and its height before any button wiring; every later layout
        // step measures against this container.
        setContainer((RelativeLayout) container);
        View view = inflater.inflate(ZWLayoutRes.maintoolslayout, container, false);

        view.findViewById(ZWIdRes.DrawBtn).setOnClickListener(this);
        view.findViewById(ZWIdRes.MeasureBtn).setOnClickListener(this);
        view.findViewById(ZWIdRes.LayerBtn).setOnClickListener(this);
        undoButton = view.findViewById(ZWIdRes.UndoBtn);
        undoButton.setOnClickListener(this);
        redoButton = view.findViewById(ZWIdRes.RedoBtn);
        redoButton.setOnClickListener(this);
        view.findViewById(ZWIdRes.ViewModeBtn).setOnClickListener(this);
        view.findViewById(ZWIdRes.ModelBtn).setOnClickListener(this);
        view.findViewById(ZWIdRes.ColorBtn).setOnClickListener(this);

        // Reapplies the disabled state that setToolsEnabled set before the view was rebuilt.
        if (inCommand) {
            view.findViewById(ZWIdRes.LayerBtn).setEnabled(false);
            view.findViewById(ZWIdRes.ColorBtn).setEnabled(false);
        }

        // DWF drawings get the draw, model and color buttons disabled.
        if (ZWDwgJni.isDwfFile()) {
            view.findViewById(ZWIdRes.DrawBtn).setEnabled(false);
            view.findViewById(ZWIdRes.ModelBtn).setEnabled(false);
            view.findViewById(ZWIdRes.ColorBtn).setEnabled(false);
        }

        view.findViewById(ZWIdRes.SearchBtn).setOnClickListener(this);

        com.readystatesoftware.viewbadger.a_2.a(getActivity(), view, ZWIdRes.SearchBtn, "SearchTools");

        // Sets the undo and redo buttons from the engine's history right away instead of waiting
        // for the first change.
        updateUndoRedo();

        // When the activity reports its toolbar hidden, resume restarts the request queue and
        // moves the main bar to its shown position.
        if (!((ZWDwgViewerActivity) getActivity()).isToolbarShowing()) {
            resume();
        }

        // Attach scroll touch listener
        ((HorizontalScrollView) view.findViewById(ZWIdRes.ScrollViewContainer))
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the first drag on the button strip hides the magnifier tip;
                        // returning false lets the scroll view still handle the event.
                        if (MotionEvent.ACTION_MOVE == event.getAction() && awaitingFirstScroll) {
                            awaitingFirstScroll = false;
                            ((ZWDwgViewerActivity) getActivity()).hideMagnifierTip();
                        }
                        return false;
                    }
                });

        return view;
    }

    @Override
    public void onClick(View target) {
        // Clicks are ignored while the engine cannot take a command, so no bar changes then.
        if (!ZWDwgJni.readyForCommand()) {
            return;
        }

        ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
        activity.collapseMarkMenu();

        // A null target, as sent by reapplyColorTool and reapplyLayerTool, leaves barIndex at 0
        // and falls through to requestFunctionBar(0) below.
        int barIndex = 0;
        if (target != null) {
            barIndex = toIndex(target.getId());
            if (com.readystatesoftware.viewbadger.a_2.a(target)) {
                return;
            }
        }

        // Undo and redo act at once and open no bar; the draw and measure bars, when they exist,
        // then each receive onClick(null).
        if (barIndex == 4) {
            ZWDwgJni.cmdUndo();
            if (drawToolsbar != null) {
                drawToolsbar.onClick(null);
            }
            if (measureToolsbar != null) {
                measureToolsbar.onClick(null);
            }
            return;
        }
        if (barIndex == 5) {
            ZWDwgJni.cmdRedo();
            if (drawToolsbar != null) {
                drawToolsbar.onClick(null);
            }
            if (measureToolsbar != null) {
                measureToolsbar.onClick(null);
            }
            return;
        }
        // Search is handed to the activity here; the search option bar itself opens through
        // startSearch.
        if (barIndex == 9) {
            Analytics.trackEvent("App-Search Text");
            activity.openSearchOptions("");
            return;
        }

        // Pressing the button of the bar already open, or a null target, requests 0 and closes it,
        // so each bar button toggles. Example: with currentMode 3, a LayerBtn click maps to 3,
        // equals currentMode, and requests 0.
        if (target != null && barIndex != currentMode) {
            requestFunctionBar(barIndex);
            if (barIndex == 3) {
                Analytics.trackEvent("App-Use Layering Tools");
            } else if (barIndex == 6) {
                Analytics.trackEvent("App-Set View Mode");
            } else if (barIndex == 7) {
                Analytics.trackEvent("App-Use Modeling Tools");
            } else if (barIndex == 8) {
                Analytics.trackEvent("App-Use Coloring Tools");
            }
        } else {
            requestFunctionBar(0);
        }
    }

    /**
     * Maps the nine toolbar buttons to bar numbers 1 to 9; any other id is returned as is and
     * onClick then treats it as a bar number.
     */
    private int toIndex(int id) {
        if (id == ZWIdRes.DrawBtn) return 1;
        if (id == ZWIdRes.MeasureBtn) return 2;
        if (id == ZWIdRes.LayerBtn) return 3;
        if (id == ZWIdRes.UndoBtn) return 4;
        if (id == ZWIdRes.RedoBtn) return 5;
        if (id == ZWIdRes.ViewModeBtn) return 6;
        if (id == ZWIdRes.ModelBtn) return 7;
        if (id == ZWIdRes.ColorBtn) return 8;
        if (id == ZWIdRes.SearchBtn) return 9;
        return id;
    }

    /**
     * Binds a fragment to its panel view once; the panel is looked up from the root view of the
     * main container, not inside the fragment, and later calls return early once the layout is
     * set.
     */
    private void attachToolsbar(ZWToolsbarFragment toolsbar, int containerId) {
        if (toolsbar.getToolsbarLayout() == null) {
            if (toolsbarContainer == null) {
                toolsbarContainer = (RelativeLayout) getActivity().findViewById(mainToolsbarContainer);
            }
            toolsbar.setToolsbarLayout((RelativeLayout) toolsbarContainer.getRootView().findViewById(containerId));
        }
    }

    /**
     * Returns the cached fragment for a bar number, creating it and committing an add transaction
     * on first use. Returns null with no current activity or fragment manager, and for numbers
     * with no bar, such as 0, 4, 5 and 20.
     */
    private ZWToolsbarFragment getToolsbar(int index) {
        Activity context = MainThreadHelper.getCurrentActivity();
        if (context == null) {
            return null;
        }
        FragmentManager fm = context.getFragmentManager();
        if (fm == null) {
            return null;
        }

        switch (index) {
            case 1:
                if (drawToolsbar == null) {
                    drawToolsbar = new ZWDrawToolsbarFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWDrawToolsbarFragment.drawToolsbarContainerId, drawToolsbar, "DrawToolsbar");
                    // The transaction is committed asynchronously, so attachToolsbar below finds
                    // the panel through the activity's view tree rather than through the new
                    // fragment's views.
                    ft.commit();
                }
                attachToolsbar(drawToolsbar, ZWDrawToolsbarFragment.drawToolsbarContainerId);
                return drawToolsbar;
            case 2:
                if (measureToolsbar == null) {
                    measureToolsbar = new ZWMeasureToolsbarFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWMeasureToolsbarFragment.measureContainerId, measureToolsbar, "MeasureToolsbar");
                    ft.commit();
                }
                attachToolsbar(measureToolsbar, ZWMeasureToolsbarFragment.measureContainerId);
                return measureToolsbar;
            case 3:
                if (layerListToolsbar == null) {
                    layerListToolsbar = new ZWLayerListToolsbarFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWIdRes.layerListContainer, layerListToolsbar, "LayerListToolsbar");
                    ft.commit();
                }
                attachToolsbar(layerListToolsbar, ZWIdRes.layerListContainer);
                return layerListToolsbar;
            case 6:
                if (viewModeToolsbar == null) {
                    viewModeToolsbar = new ZWViewmodeToolsbarFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWViewmodeToolsbarFragment.containerId, viewModeToolsbar, "ViewModeToolsbar");
                    ft.commit();
                }
                attachToolsbar(viewModeToolsbar, ZWViewmodeToolsbarFragment.containerId);
                // The view-mode bar re-reads its state on every lookup, not only on creation.
                viewModeToolsbar.refreshToolbarState();
                return viewModeToolsbar;
            case 7:
                if (modelToolsbar == null) {
                    modelToolsbar = new ZWModelToolsbarFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWModelToolsbarFragment.modelToolsbarContainerId, modelToolsbar, "ModelToolsbar");
                    ft.commit();
                }
                attachToolsbar(modelToolsbar, ZWModelToolsbarFragment.modelToolsbarContainerId);
                return modelToolsbar;
            case 8:
                if (colorToolsbar == null) {
                    colorToolsbar = new ZWColorToolsbarFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWColorToolsbarFragment.colorContainerId, colorToolsbar, "ColorToolsbar");
                    ft.commit();
                }
                attachToolsbar(colorToolsbar, ZWColorToolsbarFragment.colorContainerId);
                return colorToolsbar;
            case 9:
                if (searchOptionToolsbar == null) {
                    searchOptionToolsbar = new ZWSearchOptionToolsbarFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWSearchOptionToolsbarFragment.searchOptionContainerId, searchOptionToolsbar, "SearchOptionView");
                    ft.commit();
                }
                attachToolsbar(searchOptionToolsbar, ZWSearchOptionToolsbarFragment.searchOptionContainerId);
                return searchOptionToolsbar;
            case 10:
                if (markToolsbar == null) {
                    markToolsbar = new ZWMarkToolsBottombarFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWMarkToolsBottombarFragment.containerId, markToolsbar, "MarkToolsBottombar");
                    ft.commit();
                }
                attachToolsbar(markToolsbar, ZWMarkToolsBottombarFragment.containerId);
                return markToolsbar;
            case 11:
                if (selectionToolsbar == null) {
                    selectionToolsbar = new ZWSelectionToolsbarFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWSelectionToolsbarFragment.selectionToolsbarContainerId, selectionToolsbar, "SelectionToolsbar");
                    ft.commit();
                }
                attachToolsbar(selectionToolsbar, ZWSelectionToolsbarFragment.selectionToolsbarContainerId);
                return selectionToolsbar;
            case 21:
                if (unitViewToolsbar == null) {
                    // A value count of 1 picks the single-field variant; any other count picks the
                    // two-field one.
                    int valueCount = ZWDwgJni.getValueCount();
                    if (valueCount == 1) {
                        unitViewToolsbar = new ZWUnitViewToolsbarFragment();
                    } else {
                        unitViewToolsbar = new ZWUnitViewTwoToolsbarFragment();
                    }

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWUnitToolsbarFragment.unitViewContainerId, unitViewToolsbar, "UnitViewToolsbar");
                    ft.commit();

                    int height = unitViewToolsbar.getToolsbarHeight(valueCount);
                    final View container = ((ViewGroup) toolsbarContainer.getParent()).findViewById(ZWUnitToolsbarFragment.unitViewContainerId);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    params.height = height;
                    // If the unit view is already the open command bar, as after a restore, a
                    // bottom margin of containerHeight places it above the main bar; otherwise a
                    // margin of minus its own height parks it below the edge. Example: a 150 px
                    // bar gets a margin of -150.
                    if (functionBarIndex == 21) {
                        params.setMargins(0, 0, 0, containerHeight);
                    } else {
                        params.setMargins(0, 0, 0, -height);
                    }
                    container.setLayoutParams(params);
                }
                attachToolsbar(unitViewToolsbar, ZWUnitToolsbarFragment.unitViewContainerId);
                return unitViewToolsbar;
            case 22:
                if (unitEditorToolsbar == null) {
                    int valueCount = ZWDwgJni.getValueCount();
                    if (valueCount == 1) {
                        unitEditorToolsbar = new ZWUnitEditorToolsbarFragment();
                    } else {
                        unitEditorToolsbar = new ZWUnitEditorTwoToolsbarFragment();
                    }

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWAbstractUnitEditorToolsbarFragment.editorToolsbarContainerId, unitEditorToolsbar, "UnitEditorToolsbar");
                    ft.commit();

                    // The editor container only gets its height here; its margins are set by
                    // layoutPanel when the bar is entered.
                    int height = unitEditorToolsbar.getToolbarHeight(valueCount);
                    final View container = ((ViewGroup) toolsbarContainer.getParent()).findViewById(ZWAbstractUnitEditorToolsbarFragment.editorToolsbarContainerId);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    params.height = height;
                    container.setLayoutParams(params);
                }
                attachToolsbar(unitEditorToolsbar, ZWAbstractUnitEditorToolsbarFragment.editorToolsbarContainerId);
                return unitEditorToolsbar;
            case 23:
                if (blockPickerFragment == null) {
                    blockPickerFragment = new ZWBlockPickerFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(ZWBlockPickerFragment.blockPickerContainerId, blockPickerFragment, "BlockPickerView");
                    ft.commit();
                }
                attachToolsbar(blockPickerFragment, ZWBlockPickerFragment.blockPickerContainerId);
                return blockPickerFragment;
            default:
                break;
        }
        return null;
    }

    /**
     * Replaces the main container and re-reads its height from its layout params, the value every
     * later size calculation uses.
     */
    public void setContainer(RelativeLayout container) {
        toolsbarContainer = container;
        containerHeight = toolsbarContainer.getLayoutParams().height;
    }

    /**
     * Reapplies panel geometry for the current state: the layer and view-mode panels are laid out
     * shown only when they are the current mode and hidden otherwise. When the unit view is the
     * open command bar, it goes through layoutUnitBars(true) and its own refreshLayout.
     */
    public void relayout() {
        if (layerListToolsbar != null) {
            layoutPanel((RelativeLayout) layerListToolsbar.getToolsbarLayout(), 3, currentMode != 3);
        }
        if (viewModeToolsbar != null) {
            layoutPanel((RelativeLayout) viewModeToolsbar.getToolsbarLayout(), 6, !(currentMode == 6));
        }
        if (unitViewToolsbar != null && functionBarIndex == 21) {
            layoutUnitBars(true);
            unitViewToolsbar.refreshLayout();
        }
    }

    /**
     * Rebinds each cached field to the fragment the manager recreated under the tag getToolsbar
     * used; a field with no match becomes null, so getToolsbar creates that bar again on demand.
     */
    public void restoreFragments(FragmentManager fm) {
        drawToolsbar = (ZWDrawToolsbarFragment) fm.findFragmentByTag("DrawToolsbar");
        if (drawToolsbar != null) {
            attachToolsbar(drawToolsbar, ZWDrawToolsbarFragment.drawToolsbarContainerId);
        }
        measureToolsbar = (ZWMeasureToolsbarFragment) fm.findFragmentByTag("MeasureToolsbar");
        if (measureToolsbar != null) {
            attachToolsbar(measureToolsbar, ZWMeasureToolsbarFragment.measureContainerId);
        }
        layerListToolsbar = (ZWLayerListToolsbarFragment) fm.findFragmentByTag("LayerListToolsbar");
        if (layerListToolsbar != null) {
            attachToolsbar(layerListToolsbar, ZWLayerListToolsbarFragment.layerListContainerId);
            // Example: screenHeight 1920 and containerHeight 160 give a limit of 800; a list
            // needing 1000 px yields layerListHeight 800 + 160 = 960.
            int limit = ZWScreenUtils.screenHeight / 2 - containerHeight;
            layerListHeight = Math.min(layerListToolsbar.calculateListHeight(), limit) + containerHeight;
        }
        colorToolsbar = (ZWColorToolsbarFragment) fm.findFragmentByTag("ColorToolsbar");
        if (colorToolsbar != null) {
            attachToolsbar(colorToolsbar, ZWColorToolsbarFragment.colorContainerId);
        }
        viewModeToolsbar = (ZWViewmodeToolsbarFragment) fm.findFragmentByTag("ViewModeToolsbar");
        if (viewModeToolsbar != null) {
            attachToolsbar(viewModeToolsbar, ZWViewmodeToolsbarFragment.containerId);
        }
        modelToolsbar = (ZWModelToolsbarFragment) fm.findFragmentByTag("ModelToolsbar");
        if (modelToolsbar != null) {
            attachToolsbar(modelToolsbar, ZWModelToolsbarFragment.modelToolsbarContainerId);
        }
        searchOptionToolsbar = (ZWSearchOptionToolsbarFragment) fm.findFragmentByTag("SearchOptionView");
        if (searchOptionToolsbar != null) {
            attachToolsbar(searchOptionToolsbar, ZWSearchOptionToolsbarFragment.searchOptionContainerId);
        }
        markToolsbar = (ZWMarkToolsBottombarFragment) fm.findFragmentByTag("MarkToolsBottombar");
        if (markToolsbar != null) {
            attachToolsbar(markToolsbar, ZWMarkToolsBottombarFragment.containerId);
        }
        selectionToolsbar = (ZWSelectionToolsbarFragment) fm.findFragmentByTag("SelectionToolsbar");
        if (selectionToolsbar != null) {
            attachToolsbar(selectionToolsbar, ZWSelectionToolsbarFragment.selectionToolsbarContainerId);
        }
        unitViewToolsbar = (ZWUnitToolsbarFragment) fm.findFragmentByTag("UnitViewToolsbar");
        if (unitViewToolsbar != null) {
            attachToolsbar(unitViewToolsbar, ZWUnitToolsbarFragment.unitViewContainerId);
        }
        unitEditorToolsbar = (ZWAbstractUnitEditorToolsbarFragment) fm.findFragmentByTag("UnitEditorToolsbar");
        if (unitEditorToolsbar != null) {
            attachToolsbar(unitEditorToolsbar, ZWAbstractUnitEditorToolsbarFragment.editorToolsbarContainerId);
        }
        blockPickerFragment = (ZWBlockPickerFragment) fm.findFragmentByTag("BlockPickerView");
        if (blockPickerFragment != null) {
            attachToolsbar(blockPickerFragment, ZWBlockPickerFragment.blockPickerContainerId);
        }
    }

    // -- Layer list callbacks --

    public void setLayerListValue(int value) {
        if (layerListToolsbar != null) {
            layerListToolsbar.onLayersChanged(value);
        }
    }

    public void setLayerListMode(int value) {
        if (layerListToolsbar != null) {
            layerListToolsbar.clearRowHighlight(value);
        }
    }

    public void setLayerListFlag(int layerIndex) {
        if (layerListToolsbar != null) {
            layerListToolsbar.highlightCurrentRow(layerIndex);
        }
    }

    /**
     * With no layer list to open a color picker on, ZWDwgJni.done() is called instead.
     */
    public void finishLayerList(int layerId) {
        if (layerListToolsbar != null) {
            layerListToolsbar.openColorPicker(layerId);
        } else {
            ZWDwgJni.done();
        }
    }

    // -- Cancel command (returns true if mode was cancelled) --

    public boolean cancelCommand() {
        // Only mode bars 1 to 10 can be cancelled; 0 and 11 or above return false and change
        // nothing. Cancelling the search bar (9) also calls done() on the engine before closing.
        if (currentMode <= 0 || currentMode >= 11) {
            return false;
        }
        if (currentMode == 9) {
            ZWDwgJni.done();
        }
        requestFunctionBar(0);
        return true;
    }

    // -- Search --

    public void startSearch(String text) {
        // Creating the fragment first means searchOptionToolsbar exists for setSearchText; the bar
        // itself shows later, when the queue reaches request 9.
        getToolsbar(9);
        requestFunctionBar(9);
        if (searchOptionToolsbar != null) {
            searchOptionToolsbar.setSearchText(text);
        }
    }

    // -- Unit editor --

    public void removeUnitFragments(FragmentManager fm) {
        // Removing both unit fragments and nulling their fields makes getToolsbar create them
        // again, picking the variant from the value count at that time.
        FragmentTransaction ft = fm.beginTransaction();
        if (unitViewToolsbar != null) {
            ft.remove(unitViewToolsbar);
            unitViewToolsbar = null;
        }
        if (unitEditorToolsbar != null) {
            ft.remove(unitEditorToolsbar);
            unitEditorToolsbar = null;
        }
        ft.commit();
    }

    public void updateUnitValue(double value, int subValue) {
        // Opens the unit view only when no unit bar is up; because the request is only queued, the
        // values below reach just the unit bars that exist at this call.
        if (functionBarIndex != 21 && functionBarIndex != 22) {
            requestFunctionBar(21);
        }
        if (unitViewToolsbar != null) {
            unitViewToolsbar.setValue(value, subValue);
        }
        if (unitEditorToolsbar != null) {
            unitEditorToolsbar.setValue(value, subValue);
        }
    }

    public void commitUnitEditor() {
        if (unitEditorToolsbar != null) {
            unitEditorToolsbar.deactivatePositionField();
        }
    }

    public void resetFunctionBar() {
        requestFunctionBar(20);
    }

    // -- Selection toolbar --

    public void startSelection(int mode) {
        // getToolsbar(11) sets selectionToolsbar before applyFeatureFlags runs; the bar itself
        // shows when the queue reaches request 11.
        getToolsbar(11);
        requestFunctionBar(11);
        selectionToolsbar.applyFeatureFlags(mode);
    }

    public void clearFunctionBar() {
        requestFunctionBar(0);
    }

    // -- Mark toolsbar --

    public void startMarkBar() {
        // Creates and attaches the mark bar without queuing a request, so touch recording is bound
        // without moving any bar.
        getToolsbar(10);
        if (markToolsbar != null) {
            markToolsbar.bindRecordTouch();
        }
    }

    public void endMark() {
        if (markToolsbar != null) {
            markToolsbar.unbindRecordTouch();
        }
    }

    // -- Undo/Redo --

    public void updateUndoRedo() {
        // The open draw or measure bar refreshes its own undo control; the main bar's buttons
        // follow the engine's hasUndo and hasRedo.
        if (currentToolsbar != null) {
            if (currentToolsbar == drawToolsbar) {
                drawToolsbar.updateUndoVisibility();
            } else if (currentToolsbar == measureToolsbar) {
                measureToolsbar.refreshUndoButton();
            }
        }
        if (undoButton != null) {
            undoButton.setEnabled(ZWDwgJni.hasUndo());
        }
        if (redoButton != null) {
            redoButton.setEnabled(ZWDwgJni.hasRedo());
        }
    }

    // -- Color --

    public void refreshColorPanel() {
        if (colorToolsbar != null && getActivity() != null) {
            colorToolsbar.refreshColors(getActivity());
        }
    }

    /**
     * Closes the color bar when it is the open mode: onClick(null) ends in requestFunctionBar(0),
     * provided the engine is ready for a command.
     */
    public void reapplyColorTool() {
        if (currentMode == 8) {
            onClick(null);
        }
    }

    /**
     * Closes the layer list the same way when it is the open mode.
     */
    public void reapplyLayerTool() {
        if (currentMode == 3) {
            onClick(null);
        }
    }

    // -- Tools enabled --

    public void setToolsEnabled(boolean inCommand) {
        // The flag is stored even with no view, and onCreateView applies it when the view is next
        // built.
        this.inCommand = inCommand;
        if (toolsbarContainer != null) {
            toolsbarContainer.findViewById(ZWIdRes.LayerBtn).setEnabled(!inCommand);
            toolsbarContainer.findViewById(ZWIdRes.ColorBtn).setEnabled(!inCommand);
        }
    }

    // -- endFunction --

    public void endFunction(int mode) {
        // Resets the finished mode's bar to its first tool, leaves any command bar, and closes the
        // finished mode one second later if it is still open. Example: endFunction(1) with
        // currentMode 1 queues 20 now and 0 after 1000 ms.
        switch (mode) {
            case 1:
                if (drawToolsbar != null) {
                    drawToolsbar.selectTool(0);
                }
                break;
            case 2:
                if (measureToolsbar != null) {
                    measureToolsbar.selectTool(0);
                }
                break;
            case 11:
                if (selectionToolsbar != null) {
                    selectionToolsbar.selectCommand(0);
                }
                break;
        }
        requestFunctionBar(20);
        if (mode == currentMode) {
            toolsbarContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFunctionBar(0);
                }
            }, 1000L);
        }
    }

    public void stopFunction(int mode) {
        // Unlike endFunction, the tool reset happens only for a mode that is not the open one, and
        // the open bar closes only when both the stopped and the open mode are the mark bar (10).
        if (mode != currentMode) {
            switch (mode) {
                case 1:
                    if (drawToolsbar != null) {
                        drawToolsbar.selectTool(0);
                    }
                    break;
                case 2:
                    if (measureToolsbar != null) {
                        measureToolsbar.selectTool(0);
                    }
                    break;
                case 11:
                    if (selectionToolsbar != null) {
                        selectionToolsbar.selectCommand(0);
                    }
                    break;
            }
        }
        requestFunctionBar(20);
        if (mode == 10 && currentMode == 10) {
            requestFunctionBar(0);
        }
    }

    public void commitDraw() {
        if (currentToolsbar != null && currentToolsbar == drawToolsbar) {
            drawToolsbar.showAddButton();
        }
    }

    public void setDrawOption(boolean enabled) {
        if (currentToolsbar != null && currentToolsbar == drawToolsbar) {
            drawToolsbar.setOkEnabled(enabled);
        }
    }

    // -- Abort command --

    public boolean abortCommand() {
        // Only command bars (21 to 23) can be aborted; with none open this returns false. The
        // block picker cancels the engine command and runs endFunction(1); the others queue
        // request 0, which leaves the command bar before closing the mode bar.
        if (functionBarIndex <= 20) {
            return false;
        }
        if (functionBarIndex == 23) {
            ZWDwgJni.cancel();
            endFunction(1);
        } else {
            requestFunctionBar(0);
        }
        return true;
    }

    // -- ToolsbarHost interface --

    private ArrayList<Integer> pendingRequests = new ArrayList<>();
    private boolean dispatching;
    private boolean suspended;

    @Override
    public void requestFunctionBar(int target) {
        // Each request is queued, none are merged or dropped here, and processQueue takes them in
        // arrival order; a pump is posted only when no dispatch is under way.
        lastRequestedBar = target;
        pendingRequests.add(Integer.valueOf(target));
        if (!dispatching) {
            requestQueuePump();
        }
    }

    @Override
    public void showMarkToolbar(int mode) {
        // Creating the fragment first lets setMode reach it; the bar shows when the queue reaches
        // request 10.
        getToolsbar(10);
        requestFunctionBar(10);
        if (markToolsbar != null) {
            markToolsbar.setMode(mode);
        }
    }

    @Override
    public void showUnitEditor(double[] values, int[] units, int focusIndex) {
        // getToolsbar(22) creates the editor so setValues lands before the bar is entered; a
        // non-negative focusIndex turns the activity's relative mode on.
        getToolsbar(22);
        unitEditorToolsbar.setValues(values, units, focusIndex);
        requestFunctionBar(22);
        ((ZWDwgViewerActivity) getActivity()).setRelativeMode(focusIndex >= 0);
    }

    @Override
    public void hideCommandBar() {
        // Relative mode is turned off at once, before the queued exit of the command bar has run.
        requestFunctionBar(20);
        ((ZWDwgViewerActivity) getActivity()).setRelativeMode(false);
    }

    @Override
    public int getFunctionBarIndex() {
        return functionBarIndex;
    }

    // -- Lifecycle --

    public void resume() {
        // Clears the suspension, restarts dispatch if it had stopped, and moves the main bar (mode
        // 0) back to its shown position; requests queued while suspended are taken then.
        suspended = false;
        if (!dispatching) {
            dispatching = true;
            requestQueuePump();
        }
        switchToolbar(0, null);
    }

    public void suspend() {
        // Setting suspended first makes processQueue stop taking requests at its next step. The
        // command bar is then left, the mode bar hidden and currentMode reset to 0, and the main
        // bar hidden last, each step waiting for the previous callback.
        suspended = true;
        if (functionBarIndex != 20) {
            exitBar(new ToolsbarCallback() {
                @Override
                public void onDone() {
                    if (currentMode != 0) {
                        hideToolbar(currentMode, new ToolsbarCallback() {
                            @Override
                            public void onDone() {
                                currentMode = 0;
                                hideToolbar(0, null);
                            }
                        });
                    } else {
                        hideToolbar(0, null);
                    }
                }
            });
        } else if (currentMode != 0) {
            hideToolbar(currentMode, new ToolsbarCallback() {
                @Override
                public void onDone() {
                    currentMode = 0;
                    hideToolbar(0, null);
                }
            });
        } else {
            hideToolbar(0, null);
        }
    }

    // -- Block picker --

    public boolean isBlockPickerShown() {
        // True from the moment enterBar sets index 23 until exitBar resets it.
        return functionBarIndex == 23;
    }

    public void setBlockPreview(Integer index, Bitmap preview) {
        if (blockPickerFragment != null) {
            // index is unboxed here, so it must not be null.
            blockPickerFragment.setBlockPreview(index.intValue(), preview);
        }
    }

    public void showBlockPicker() {
        if (blockPickerFragment != null) {
            blockPickerFragment.showProgress();
        }
    }

    public void setBlockFilter(String text) {
        if (blockPickerFragment != null) {
            blockPickerFragment.setProgressText(text);
        }
    }

    public void finishBlockPicker() {
        if (blockPickerFragment != null) {
            blockPickerFragment.hideProgress();
        }
    }

    // -- Internal state management --

    private void applyMode(int mode) {
        // Called when a transition finishes. Mode 0 only reinitialises the activity's mark tools
        // menu and returns, leaving currentToolsbar on the last mode bar.
        currentMode = mode;
        ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
        if (currentMode == 0) {
            if (activity != null) {
                activity.initMarkToolsMenu();
            }
            return;
        }
        if (activity != null) {
            activity.hideMarkToolsMenu();
        }
        // getToolsbar fetches the fragment for the new mode and creates it if needed.
        currentToolsbar = getToolsbar(mode);

        switch (currentMode) {
            case 1:
                drawToolsbar.updateToolsEnabled();
                break;
            case 2:
                measureToolsbar.refreshToolStates();
                break;
        }

        // For draw and measure, a non-zero view mode from the engine shows a short toast near the
        // bottom; the bar stays open.
        if (currentMode == 1 || currentMode == 2) {
            if (!ZWDwgJni.readyForCommand()) {
                return;
            }
            boolean is3d = ZWDwgJni.getCurrentViewMode() != 0;
            if (is3d) {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), ZWStringRes.Tools3dLimitPromt, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ZWScreenUtils.dp(102.0f));
                toast.show();
            }
        }
    }

    /**
     * Dispatch is handed to MainThreadHelper.post rather than run in the caller's frame.
     */
    private void requestQueuePump() {
        MainThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                processQueue(null);
            }
        });
    }

    /**
     * Takes the head request, runs its transition and passes a continuation that calls
     * processQueue again; dispatching stays true until the queue is empty or suspended.
     */
    private void processQueue(final ToolsbarCallback callback) {
        if (suspended) {
            dispatching = false;
            return;
        }
        if (pendingRequests.isEmpty()) {
            dispatching = false;
            return;
        }
        dispatching = true;

        final int nextId = pendingRequests.get(0).intValue();
        pendingRequests.remove(0);

        // Request 0: leave any command bar, hide the open mode bar, show the main bar and record
        // mode 0. With no mode bar open, the request ends without moving anything.
        if (nextId == 0) {
            ToolsbarCallback switchTo = new ToolsbarCallback() {
                @Override
                public void onDone() {
                    final ToolsbarCallback inner = new ToolsbarCallback() {
                        @Override
                        public void onDone() {
                            applyMode(nextId);
                            processQueue(callback);
                        }
                    };
                    if (currentMode > 0) {
                        hideToolbar(currentMode, new ToolsbarCallback() {
                            @Override
                            public void onDone() {
                                // Mode 0's view is the main container, so this moves the main bar
                                // back to its shown position before applyMode records mode 0.
                                switchToolbar(0, inner);
                            }
                        });
                    } else {
                        processQueue(callback);
                    }
                }
            };
            if (functionBarIndex > 20) {
                exitBar(switchTo);
            } else if (currentMode > 0) {
                switchTo.onDone();
            } else {
                processQueue(callback);
            }
        } else if (nextId < 20) {
            ToolsbarCallback switchTo = new ToolsbarCallback() {
                @Override
                public void onDone() {
                    ToolsbarCallback showNext = new ToolsbarCallback() {
                        @Override
                        public void onDone() {
                            switchToolbar(nextId, new ToolsbarCallback() {
                                @Override
                                public void onDone() {
                                    applyMode(nextId);
                                    processQueue(callback);
                                }
                            });
                        }
                    };
                    if (currentMode == 0) {
                        hideToolbar(0, showNext);
                    } else {
                        hideToolbar(currentMode, showNext);
                    }
                }
            };
            if (functionBarIndex > 20) {
                exitBar(switchTo);
            } else {
                switchTo.onDone();
            }
        } else if (nextId == 20) {
            if (functionBarIndex > 20) {
                exitBar(new ToolsbarCallback() {
                    @Override
                    public void onDone() {
                        processQueue(callback);
                    }
                });
            } else {
                processQueue(callback);
            }
        } else {
            ToolsbarCallback switchTo = new ToolsbarCallback() {
                @Override
                public void onDone() {
                    enterBar(nextId, new ToolsbarCallback() {
                        @Override
                        public void onDone() {
                            processQueue(callback);
                        }
                    });
                }
            };
            if (functionBarIndex == 20 || functionBarIndex == nextId) {
                switchTo.onDone();
            } else {
                exitBar(switchTo);
            }
        }
    }

    /**
     * Shows the bar for mode. The layer and view-mode panels are reloaded and placed at their
     * hidden position first, so they start off-screen; the color panel refreshes its colors. The
     * posted animateIn then puts the bar in place and calls back.
     */
    private void switchToolbar(final int mode, final ToolsbarCallback callback) {
        final View bar = getBarView(mode);
        if (bar == null) {
            return;
        }
        if (mode == 3) {
            layerListToolsbar.reloadLayers();
            layoutPanel((RelativeLayout) bar, mode, true);
        } else if (mode == 6) {
            layoutPanel((RelativeLayout) bar, mode, true);
        }
        if (mode == 8) {
            ((ZWColorToolsbarFragment) getToolsbar(8)).refreshColors(getActivity());
        }
        MainThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                animateIn(bar, mode, callback);
            }
        });
    }

    /**
     * Hides the bar for mode by posting animateOut, which moves it to its hidden margins and calls
     * back.
     */
    private void hideToolbar(final int mode, final ToolsbarCallback callback) {
        final View bar = getBarView(mode);
        if (bar == null) {
            return;
        }
        MainThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                animateOut(bar, mode, callback);
            }
        });
    }

    /**
     * Sets the index before any bar moves, so getFunctionBarIndex and isBlockPickerShown report
     * the new bar during the transition. 21 is laid out next to the mode bar at once; 22 and 23
     * first hide the mode bar, or the main bar when currentMode is 0, and then show in its place.
     */
    private void enterBar(final int target, final ToolsbarCallback callback) {
        pendingToolsbar = getToolsbar(target);
        functionBarIndex = target;
        if (target == 21) {
            showUnitView(callback);
        } else if (target == 22 || target == 23) {
            hideToolbar(currentMode, new ToolsbarCallback() {
                @Override
                public void onDone() {
                    if (target == 23) {
                        // The block picker starts at its hidden side position so animateIn moves
                        // it into view.
                        layoutPanel((RelativeLayout) pendingToolsbar.getToolsbarLayout(), target, true);
                    }
                    animateIn(pendingToolsbar.getToolsbarLayout(), target, callback);
                }
            });
        }
    }

    /**
     * Reverses enterBar for the open command bar; the index returns to 20 only after the bars have
     * moved, and the caller's callback runs last.
     */
    private void exitBar(final ToolsbarCallback callback) {
        if (functionBarIndex == 21) {
            hideUnitView(new ToolsbarCallback() {
                @Override
                public void onDone() {
                    pendingToolsbar = null;
                    functionBarIndex = 20;
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            });
        } else if (functionBarIndex == 22 || functionBarIndex == 23) {
            animateOut(pendingToolsbar.getToolsbarLayout(), functionBarIndex, new ToolsbarCallback() {
                @Override
                public void onDone() {
                    switchToolbar(currentMode, new ToolsbarCallback() {
                        @Override
                        public void onDone() {
                            // This check must come before the reset to 20 below; only the unit
                            // editor reports unitEditorDone to the engine.
                            if (functionBarIndex == 22) {
                                ZWDwgJni.unitEditorDone();
                            }
                            pendingToolsbar = null;
                            functionBarIndex = 20;
                            if (callback != null) {
                                callback.onDone();
                            }
                        }
                    });
                }
            });
        }
    }

    private void showUnitView(ToolsbarCallback callback) {
        // getToolsbar(21) makes sure the unit view exists and is attached before layoutUnitBars
        // reads its layout; the returned layout itself is not used.
        getToolsbar(21).getToolsbarLayout();
        layoutUnitBars(false);
        if (callback != null) {
            callback.onDone();
        }
    }

    private void hideUnitView(ToolsbarCallback callback) {
        // Same creation step as showUnitView, then layoutUnitBars(true) moves the unit bar to its
        // hidden position.
        getToolsbar(21).getToolsbarLayout();
        layoutUnitBars(true);
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Moves the panel to its shown position in one layout change and calls back synchronously.
     */
    private void animateIn(final View view, final int mode, final ToolsbarCallback callback) {
        if (view == null) {
            return;
        }
        RelativeLayout panel = (RelativeLayout) view;
        int count = pendingRequests.size();
        layoutPanel(panel, mode, false);
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Moves the panel to its hidden position in one layout change and calls back synchronously.
     */
    private void animateOut(final View view, final int mode, final ToolsbarCallback callback) {
        if (view == null) {
            return;
        }
        RelativeLayout panel = (RelativeLayout) view;
        int count = pendingRequests.size();
        layoutPanel(panel, mode, true);
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Positions a bar shown or hidden through layout params only; a hidden bar sits just outside
     * the parent through a negative margin equal to its size. Rule 11 is
     * RelativeLayout.ALIGN_PARENT_RIGHT, 12 is ALIGN_PARENT_BOTTOM, and -1 is MATCH_PARENT.
     */
    private void layoutPanel(RelativeLayout panel, int mode, boolean hide) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        boolean tablet = ZWScreenUtils.isTablet();

        if (mode == 3) {
            // On tablets the layer list is a 375 dp side panel below a 44 dp top inset, and hiding
            // shifts it right by its full width.
            if (tablet) {
                params = new RelativeLayout.LayoutParams(ZWScreenUtils.dp(375.0f), -1);
                params.addRule(11);
                params.setMargins(0, ZWScreenUtils.dp(44.0f), hide ? -ZWScreenUtils.dp(375.0f) : 0, 0);
            } else {
                // On phones the layer list hangs from the bottom, capped at half the screen minus
                // the main bar. Example: screenHeight 1280 and containerHeight 120 cap it at 520;
                // a 300 px list keeps 300 and hides at bottom margin -300.
                int listHeight = ZWScreenUtils.screenHeight / 2 - containerHeight;
                int barHeight = Math.min(layerListToolsbar.calculateListHeight(), listHeight);
                params = new RelativeLayout.LayoutParams(-1, barHeight);
                params.addRule(12);
                params.setMargins(0, 0, 0, hide ? -barHeight : 0);
            }
            panel.clearAnimation();
            panel.setLayoutParams(params);
        } else if (mode == 6) {
            if (tablet) {
                params = new RelativeLayout.LayoutParams(ZWScreenUtils.dp(375.0f), -1);
                params.addRule(11);
                params.setMargins(0, ZWScreenUtils.dp(44.0f), hide ? -ZWScreenUtils.dp(375.0f) : 0, 0);
            } else {
                // The phone view-mode panel has a fixed height of 402 dp.
                int panelHeight = ZWScreenUtils.dp(402.0f);
                params = new RelativeLayout.LayoutParams(-1, panelHeight);
                params.addRule(12);
                params.setMargins(0, 0, 0, hide ? -panelHeight : 0);
            }
            panel.clearAnimation();
            panel.setLayoutParams(params);
        } else if (mode == 23) {
            // The block picker is 375 dp wide in landscape and the full screen width in portrait;
            // it is always right-aligned and pushed off the right edge when hidden.
            int w;
            if (ZWScreenUtils.isLandscape()) {
                w = ZWScreenUtils.dp(375.0f);
            } else {
                w = ZWScreenUtils.screenWidth;
            }
            params = new RelativeLayout.LayoutParams(w, -1);
            params.addRule(11);
            params.setMargins(0, ZWScreenUtils.isLandscape() ? ZWScreenUtils.dp(44.0f) : 0, hide ? -w : 0, 0);
            panel.clearAnimation();
            panel.setLayoutParams(params);
        } else {
            // Every other bar keeps its existing size and only changes its bottom margin.
            int margin = hide ? -params.height : 0;
            // The unit bar stacks on the current mode bar: when shown, its bottom margin is that
            // bar's height; when hidden, it drops below by both heights. Example: a 100 px unit
            // bar over a 120 px mode bar gets 120 shown and -220 hidden.
            if (mode == 21) {
                View current = getBarView(currentMode);
                if (current != null) {
                    RelativeLayout.LayoutParams curParams = (RelativeLayout.LayoutParams) current.getLayoutParams();
                    if (hide) {
                        margin -= curParams.height;
                    } else {
                        margin = curParams.height;
                    }
                }
            }
            panel.clearAnimation();
            // The right margin is set to 0, clearing any side offset from an earlier layout.
            params.setMargins(params.leftMargin, params.topMargin, 0, margin);
            panel.setLayoutParams(params);
        }
    }

    /**
     * Places the unit bar against the current mode bar, so currentToolsbar and unitViewToolsbar
     * must both be set. On tablets the 280 by 100 dp unit bar sits bottom-left (rule 9 is
     * ALIGN_PARENT_LEFT), and the mode bar moves right by 280 dp while it shows. On phones the 50
     * dp strip sits on the mode bar and the mode bar keeps zero margins.
     */
    private void layoutUnitBars(boolean hide) {
        View unitBar = unitViewToolsbar.getToolsbarLayout();
        View modeBar = currentToolsbar.getToolsbarLayout();
        RelativeLayout.LayoutParams modeParams = (RelativeLayout.LayoutParams) modeBar.getLayoutParams();
        RelativeLayout.LayoutParams unitParams;
        if (ZWScreenUtils.isTablet()) {
            int unitWidth = ZWScreenUtils.dp(280.0f);
            unitParams = new RelativeLayout.LayoutParams(unitWidth, ZWScreenUtils.dp(100.0f));
            unitParams.addRule(9);
            unitParams.addRule(12);
            unitParams.setMargins(hide ? -unitWidth : 0, 0, 0, 0);
            modeParams.setMargins(hide ? 0 : unitWidth, 0, 0, 0);
        } else {
            unitParams = new RelativeLayout.LayoutParams(-1, ZWScreenUtils.dp(50.0f));
            unitParams.addRule(12);
            unitParams.setMargins(0, 0, 0, hide ? -ZWScreenUtils.dp(50.0f) : modeParams.height);
            modeParams.setMargins(0, 0, 0, 0);
        }
        unitBar.clearAnimation();
        unitBar.setLayoutParams(unitParams);
        modeBar.clearAnimation();
        modeBar.setLayoutParams(modeParams);
    }

    /**
     * Mode 0 resolves to the main container itself; other modes go through getToolsbar, so asking
     * for a bar's view also creates its fragment.
     */
    private View getBarView(int mode) {
        if (mode == 0) {
            return toolsbarContainer;
        }
        ZWToolsbarFragment bar = getToolsbar(mode);
        if (bar == null) {
            return null;
        }
        return bar.getToolsbarLayout();
    }

    // -- Callback interface --

    private interface ToolsbarCallback {
        void onDone();
    }
}
