/*
 * Runs a toolbar of six dimension tools for the drawing viewer. Each button maps to a native
 * command code from 301 to 306, and one button at a time is marked as selected. A tap logs a
 * click. After ActionTipHelper's post-click step, startDimensionCommand marks the button, calls
 * ZWDwgJni.excuteCmd and logs a usage event. handleCommand works the other way, marking the button
 * for a code that arrives from elsewhere. The selected id, where 0 means none, is shared state
 * that OK and Cancel reset. onCreateView must run before any selection or undo update, because
 * those methods use the views it looks up.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;

import app.error.EventTracker;

import java.util.ArrayList;

import tips.ActionTipHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZWDimensionToolsbarFragment  extends ZWToolsbarFragment implements OnClickListener
{
    public static final int                 toolsbarContainerId  = R.id.dimensionToolsbarContainer;
    /**
     * Holds the id of the highlighted tool button, or 0 when no dimension command is active.
     */
    private int	                    	selectedButtonId;
    private View                    	okButton;
    private View                    	cancelButton;
    private View                    	undoButton;
    /**
     * Stores the last value given to refreshEnabledState, so onCreateView can pass it back once
     * the buttons exist.
     */
    private boolean                     refreshFlag;
    public ZWDimensionToolsbarFragment(){
    	selectedButtonId = 0;
    }
    /**
     * Selects the button before the command runs, so a repeat call with the same id does not touch
     * the views again. Codes 301 to 306 must stay in step with handleCommand.
     */
    public void startDimensionCommand(final int p_int)
    {
     // Selects the button first, so the ordinate branch below can undo that selection by setting
     // it back to 0.
     this.setSelectedButton(p_int);      
     String fileUsage = null;
     if (p_int == R.id.AlignBtn) {
         ZWDwgJni.excuteCmd(301);
         fileUsage = "Aligned Dimension";
     }
     else if (p_int == R.id.RadialBtn) {
         ZWDwgJni.excuteCmd(302);
         fileUsage = "Radial Dimension";
     }
     else if (p_int == R.id.AngularBtn) {
         ZWDwgJni.excuteCmd(303);
         fileUsage = "Angular Dimension";
     }
     else if (p_int == R.id.LinearBtn) {
         ZWDwgJni.excuteCmd(304);
         fileUsage = "Linear Dimension";
     }
     else if (p_int == R.id.ArcBtn) {
         ZWDwgJni.excuteCmd(305);
         fileUsage = "Arc Length Dimension";
     }
     else if (p_int == R.id.OrdinateBtn) {
         // When this application-context check returns true, the ordinate tool is refused. The
         // selection is cleared and the method returns before any command runs or any event is
         // logged.
         if (ElreVan_Api_ApplicationContext.isHuaweiPreInsVersion()) {
             this.setSelectedButton(0);
             return;
         }
         ZWDwgJni.excuteCmd(306);
         fileUsage = "Ordinate Dimension";
     }
     // params stays null when the id matches none of the six buttons, yet the event is still
     // logged.
     JSONObject params = null;
     if (fileUsage != null) {
         try {
             final JSONObject built = new JSONObject();
             built.put("Dimension Tools", fileUsage);
             params = built;
         }
         catch (JSONException ex) {}
     }
     EventTracker.logEventWithParams("App-Use Dimension Tools", params);
    }
    public void refreshEnabledState(final boolean b)
    {
    	super.refresh();
        this.refreshFlag = b;
        // Before onCreateView builds the button list, only the flag is stored.
        if (this.toolButtons == null) {
            return;
        }
        // A button is enabled only when the current view mode is 0 and the file is not DWF. For
        // example, mode 0 with a DWF file disables all six buttons.
        final boolean viewMode = ZWDwgJni.getCurrentViewMode() == 0;
        for (final View view : this.toolButtons) {
            if (ZWDwgJni.isDwfFile()) {
                view.setEnabled(false);
            }
            else {
                view.setEnabled(viewMode);
            }
        }
    }
    public void updateUndoButton()
    {
        // The undo button is shown only while the native command allows undo. It stays visible but
        // disabled when there is nothing to undo yet.
        if (ZWDwgJni.canUndoInCommand()) {
            this.undoButton.setVisibility(View.VISIBLE);
            this.undoButton.setEnabled(ZWDwgJni.hasUndoInCommand());
        }
        else {
            this.undoButton.setVisibility(View.GONE);
        }
    }
    public void handleCommand(final int commandId)
    {
        // Only syncs the highlight to a command that is already running. Codes outside 301 to 306
        // are ignored.
        switch (commandId) {
            case 301: {
                this.setSelectedButton(R.id.AlignBtn);
                return;
            }
            case 302: {
                this.setSelectedButton(R.id.RadialBtn);
                return;
            }
            case 303: {
                this.setSelectedButton(R.id.AngularBtn);
                return;
            }
            case 304: {
                this.setSelectedButton(R.id.LinearBtn);
                return;
            }
            case 305: {
                this.setSelectedButton(R.id.ArcBtn);
                return;
            }
            case 306: {
                this.setSelectedButton(R.id.OrdinateBtn);
                return;
            }
        }
    }
    public void setSelectedButton(final int selectedButtonId)
    {
        // Returning early on the same id keeps a repeat call from toggling the highlight or the OK
        // and Cancel visibility.
        if (selectedButtonId == this.selectedButtonId) {
            return;
        }
        // Clearing to 0 hides undo, OK and Cancel. Selecting a tool shows only OK and Cancel,
        // because undo visibility is left to updateUndoButton.
        if (selectedButtonId == 0) {
            this.undoButton.setVisibility(View.GONE);
            this.okButton.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
        }
        // Trace from AlignBtn to RadialBtn: AlignBtn is deselected, the field becomes RadialBtn,
        // RadialBtn is selected, and OK and Cancel stay visible.
        if (this.selectedButtonId != 0) {
            this.getView().findViewById(this.selectedButtonId).setSelected(false);
        }
        if ((this.selectedButtonId = selectedButtonId) != 0) {
            this.getView().findViewById(this.selectedButtonId).setSelected(true);
        }
        if (selectedButtonId != 0) {
            this.okButton.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
        }
    }
    public void onClick(final View view)
    {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.AlignBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_dimension_align");
        }
        else if (id == R.id.RadialBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_dimension_radius");
        }
        else if (id == R.id.AngularBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_dimension_angle");
        }
        else if (id == R.id.LinearBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_dimension_linear");
        }
        else if (id == R.id.ArcBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_dimension_arc");
        }
        else if (id == R.id.OrdinateBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_dimension_coordinate");
        }
        // The id is captured as final so the deferred runnable can use it after the click returns.
        ActionTipHelper.runAfterClick(view, new Runnable() {
            @Override
            public void run() {
                // Looks up the fragment registered under the tag DimensionToolsbar through the
                // viewer activity, instead of using this instance. If no fragment is found, the
                // command is skipped.
                final ZWDimensionToolsbarFragment tf = (ZWDimensionToolsbarFragment)((ZWDwgViewerActivity)ZWDwgViewerActivity.activityHolder.getActivity()).getFragmentManager().findFragmentByTag("DimensionToolsbar");
                if (tf != null) {
                    tf.startDimensionCommand(id);
                }
            }
        });
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	super.onCreateView(inflater, container, savedInstanceState);
        final View contentView = inflater.inflate(R.layout.dimensiontoolslayout, container, false);
        View v = contentView.findViewById(R.id.dimensionToolsTitle);
        ActionTipHelper.bindTitleTip(this.getActivity(), v, "DimensionTools");
        // The list order matches the button order in the layout, and refreshEnabledState walks
        // this list.
        this.toolButtons = new ArrayList<View>();
        v = contentView.findViewById(R.id.AlignBtn);
        v.setOnClickListener(this);
        this.toolButtons.add(v);
        ActionTipHelper.bindButtonTip(this.getActivity(), contentView, R.id.AlignBtn, "DimensionTools_Algin");
        v = contentView.findViewById(R.id.RadialBtn);
        v.setOnClickListener(this);
        this.toolButtons.add(v);
        ActionTipHelper.bindButtonTip(this.getActivity(), contentView, R.id.RadialBtn, "DimensionTools_Radial");
        v = contentView.findViewById(R.id.AngularBtn);
        v.setOnClickListener(this);
        this.toolButtons.add(v);
        ActionTipHelper.bindButtonTip(this.getActivity(), contentView, R.id.AngularBtn, "DimensionTools_Angular");
        v = contentView.findViewById(R.id.LinearBtn);
        v.setOnClickListener(this);
        this.toolButtons.add(v);
        ActionTipHelper.bindButtonTip(this.getActivity(), contentView, R.id.LinearBtn, "DimensionTools_Linear");
        v = contentView.findViewById(R.id.ArcBtn);
        v.setOnClickListener(this);
        this.toolButtons.add(v);
        ActionTipHelper.bindButtonTip(this.getActivity(), contentView, R.id.ArcBtn, "DimensionTools_Arc");
        v = contentView.findViewById(R.id.OrdinateBtn);
        v.setOnClickListener(this);
        this.toolButtons.add(v);
        ActionTipHelper.bindButtonTip(this.getActivity(), contentView, R.id.OrdinateBtn, "DimensionTools_Ordinate");
        this.undoButton = contentView.findViewById(R.id.undoBtn);
        this.undoButton.setOnClickListener(new OnClickListener() {
            public void onClick(final View view) {
                ZWDwgJni.cmdUndo();
            }
        });
        this.okButton = contentView.findViewById(R.id.okBtn);
        this.okButton.setOnClickListener(new OnClickListener() {
            public void onClick(final View view) {
                // The native done call is sent only while a tool is active. The selection is reset
                // to 0 in either case.
                if (ZWDimensionToolsbarFragment.this.selectedButtonId != 0) {
                    ZWDwgJni.done();
                }
                ZWDimensionToolsbarFragment.this.setSelectedButton(0);
            }
        });
        this.cancelButton = contentView.findViewById(R.id.cancelBtn);
        this.cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(final View view) {
                // Follows the OK pattern, but cancels the native command instead of completing it.
                if (ZWDimensionToolsbarFragment.this.selectedButtonId != 0) {
                    ZWDwgJni.cancel();
                }
                ZWDimensionToolsbarFragment.this.setSelectedButton(0);
            }
        });
        // Reruns the enable pass now that toolButtons is filled, applying the state recorded
        // before the view existed.
        this.refreshEnabledState(this.refreshFlag);
        return contentView;
    }
}
