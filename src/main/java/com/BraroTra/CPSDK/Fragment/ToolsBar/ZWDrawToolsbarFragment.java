/*
 * Drives a drawing toolbar in which each tool button starts a native drawing command through
 * ZWDwgJni, marks itself as selected and logs an analytics event naming the tool. The selected
 * tool is kept as a view id in selectedToolId, where 0 means none. Cancel, ok, add and undo act on
 * whichever command that id says is running. Cancel and ok end the command, clear the selection
 * and switch the main toolbar back with switchToolsbar(0), except that ok on the image tool hands
 * off to the viewer activity instead. The public methods let other code refresh which tools are
 * enabled, the undo button and the ok state.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds.IdRes;
import com.BraroTra.CPSDK.ResourceIds.LayoutRes;
import com.BraroTra.CPSDK.ResourceIds.StringRes;
import com.BraroTra.CPSDK.Utilities.Analytics;
import com.BraroTra.CPSDK.Utilities.LocaleManager;
import com.BraroTra.CPSDK.Utilities.ZcPaletteManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZWDrawToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {
    public final static int drawToolsbarContainerId = IdRes.drawToolsbarContainer;

    /**
     * Holds the view id of the selected tool button and also says which native command is active.
     * A value of 0 means no tool, so every check compares view ids.
     */
    private int selectedToolId = 0;
    /**
     * Holds only the nine tool buttons so updateToolsEnabled can toggle them together. Cancel, ok,
     * undo and add are left out and stay usable in any view mode.
     */
    private ArrayList<View> toolButtons;
    private View imageButton;
    private View insertBlockButton;
    private View okButton;
    private View undoButton;
    private View addButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutRes.drawtoolslayout, container, false);

        toolButtons = new ArrayList<View>();
        View button = view.findViewById(IdRes.CircleBtn);
        button.setOnClickListener(this);
        toolButtons.add(button);

        button = view.findViewById(IdRes.PolylineBtn);
        button.setOnClickListener(this);
        toolButtons.add(button);

        button = view.findViewById(IdRes.LineBtn);
        button.setOnClickListener(this);
        toolButtons.add(button);

        button = view.findViewById(IdRes.RectangleBtn);
        button.setOnClickListener(this);
        toolButtons.add(button);

        button = view.findViewById(IdRes.ArcBtn);
        button.setOnClickListener(this);
        toolButtons.add(button);

        insertBlockButton = view.findViewById(IdRes.InsertBlockBtn);
        insertBlockButton.setOnClickListener(this);
        toolButtons.add(insertBlockButton);

        button = view.findViewById(IdRes.TextBtn);
        button.setOnClickListener(this);
        toolButtons.add(button);

        button = view.findViewById(IdRes.SmartPenBtn);
        button.setOnClickListener(this);
        toolButtons.add(button);

        imageButton = view.findViewById(IdRes.ImageBtn);
        imageButton.setOnClickListener(this);
        toolButtons.add(imageButton);

        // Cancel needs no field because only its click matters, and onClick tells buttons apart by
        // id.
        view.findViewById(IdRes.cancelBtn).setOnClickListener(this);

        okButton = view.findViewById(IdRes.okBtn);
        okButton.setOnClickListener(this);

        undoButton = view.findViewById(IdRes.undoBtn);
        undoButton.setOnClickListener(this);

        addButton = view.findViewById(IdRes.addBtn);
        addButton.setOnClickListener(this);

        com.readystatesoftware.viewbadger.a_2.a(getActivity(), view, IdRes.InsertBlockBtn, "DrawTools_InsertBlock");

        // Runs after toolButtons is filled so the first enabled state matches the current native
        // view mode.
        updateToolsEnabled();

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();

        // The control buttons are handled first and return, so they never change the selection or
        // log analytics.
        if (id == IdRes.cancelBtn) {
            cancelCommand();
            return;
        }
        else if (id == IdRes.okBtn) {
            finishCommand();
            return;
        }
        else if (id == IdRes.addBtn) {
            // Add acts on the current tool. For insert block it adds a block reference, for the
            // image tool it posts an image refresh to the main thread, and for any other tool it
            // does nothing.
            if (selectedToolId == IdRes.InsertBlockBtn) {
                ZWDwgJni.addBlockRef();
            }
            else if (selectedToolId == IdRes.ImageBtn) {
                ZWDwgViewerActivity.mainThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.mainThreadHelper.getActivity();
                        activity.refreshInsertImage();
                    }
                });
            }
            return;
        }
        else if (id == IdRes.undoBtn) {
            ZWDwgJni.cmdUndo();
            return;
        }

        if (com.readystatesoftware.viewbadger.a_2.a(v)) {
            return;
        }

        // The selection is updated before the native command starts, and for insert block it may
        // be cleared again below.
        selectTool(id);
        // Start the native drawing command for the chosen tool
        String toolName = null;
        if (id == IdRes.CircleBtn) {
            toolName = "Circle";
            ZWDwgJni.excuteCmd(101);
        }
        else if (id == IdRes.PolylineBtn) {
            toolName = "Polyline";
            ZWDwgJni.excuteCmd(102);
        }
        else if (id == IdRes.LineBtn) {
            toolName = "Line";
            ZWDwgJni.excuteCmd(103);
        }
        else if (id == IdRes.RectangleBtn) {
            toolName = "Rectangle";
            ZWDwgJni.excuteCmd(104);
        }
        else if (id == IdRes.ArcBtn) {
            toolName = "Arc";
            ZWDwgJni.excuteCmd(105);
        }
        else if (id == IdRes.TextBtn) {
            toolName = "Text";
            ZWDwgJni.excuteCmd(107);
        }
        else if (id == IdRes.InsertBlockBtn) {
            // When the palette server reports available, the block command is not started. The
            // selection made above is cleared, a syncing message is shown, and the early return
            // skips analytics.
            if (ZcPaletteManager.getInstance().isServerAvailable()) {
                selectTool(0);
                LocaleManager.showMessage(StringRes.Syncing);
                return;
            }
            toolName = "Insert Block";
            ZWDwgJni.excuteCmd(106);
        }
        else if (id == IdRes.SmartPenBtn) {
            toolName = "SmartPen";
            ZWDwgJni.excuteCmd(108);
        }
        else if (id == IdRes.ImageBtn) {
            toolName = "Image";
            ZWDwgJni.excuteCmd(109);
        }

        // attributes stays null if the id matched no tool or if building the JSON failed, and the
        // event is still logged without the tool name.
        JSONObject attributes = null;
        if (toolName != null) {
            try {
                JSONObject toolAttributes = new JSONObject();
                toolAttributes.put("Drawing Tools", toolName);
                attributes = toolAttributes;
            } catch (JSONException e) {

            }
        }
        Analytics.logEvent("App-Use Drawing Tools", attributes);
    }

    public void selectTool(int toolId) {
        // Choosing the tool that is already selected does nothing, so selectTool(0) with nothing
        // selected also skips hiding undo and add.
        if (toolId == selectedToolId)
            return;

        // Clearing the selection resets the command controls: undo and add are hidden and ok is
        // enabled again. Nothing here shows them for a new tool; that is left to
        // updateUndoVisibility and showAddButton.
        if (toolId == 0) {
            undoButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            okButton.setEnabled(true);

        }

        // The old button is deselected before the new id is stored. Because this uses getView(),
        // it must only run while the fragment's view exists.
        if (selectedToolId != 0)
            getView().findViewById(selectedToolId).setSelected(false);
        selectedToolId = toolId;

        if (selectedToolId != 0)
            getView().findViewById(selectedToolId).setSelected(true);
    }

    private void cancelCommand() {
        // An image insertion is rolled back with undo, not cancel. selectedToolId is then cleared
        // through selectTool.
        if (selectedToolId == IdRes.ImageBtn) {
            ZWDwgJni.cmdUndo();

            selectTool(0);
            mainToolsbar.switchToolsbar(0);
        }
        else {
            // The native cancel runs only when a command was started, but the selection is cleared
            // and the toolbar switches back either way.
            if (selectedToolId != 0) {
                ZWDwgJni.cancel();
            }

            selectTool(0);
            mainToolsbar.switchToolsbar(0);
        }
    }

    private void finishCommand() {
        // For the image tool, ok only posts insertImageEdit to the main thread and leaves the
        // selection and toolbar as they are.
        if (selectedToolId == IdRes.ImageBtn) {
            ZWDwgViewerActivity.mainThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.mainThreadHelper.getActivity();
                    activity.insertImageEdit();
                }
            });
        }
        else {
            // The native done runs only when a command is active, and then the main toolbar is
            // shown again.
            if (selectedToolId != 0) {
                ZWDwgJni.done();
            }

            selectTool(0);
            mainToolsbar.switchToolsbar(0);
        }
    }
    public void updateToolsEnabled() {
        // Guards against calls made before onCreateView has built the buttons.
        if (toolButtons == null) {
            return;
        }
        // Tools are enabled only when the native view mode is 0, and any other mode disables all
        // nine together.
        boolean enabled = ZWDwgJni.getCurrentViewMode() == 0;
        for (View button : toolButtons) {
            button.setEnabled(enabled);
        }
    }

    public void updateUndoVisibility() {
        // Undo is shown only while the running command supports undo, and is enabled only when
        // there is something to undo, so it can be visible but disabled.
        if (ZWDwgJni.canUndoInCommand()) {
            undoButton.setVisibility(View.VISIBLE);
            undoButton.setEnabled(ZWDwgJni.hasUndoInCommand());
        } else {
            undoButton.setVisibility(View.GONE);
        }
    }

    public void showAddButton() {
        // This class shows add only here, and selectTool(0) hides it again.
        addButton.setVisibility(View.VISIBLE);
    }

    public void setOkEnabled(boolean enabled) {
        // selectTool(0) enables ok again whatever was set here.
        okButton.setEnabled(enabled);
    }
}
