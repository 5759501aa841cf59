/*
 * Runs the annotation toolbar: six tool buttons, plus OK and Cancel that end the active tool. A
 * click first logs an analytics name, then ActionTipHelper.runAfterClick runs runToolCommand on
 * the fragment tagged "AnnotationToolsbar". runToolCommand starts a native command or the
 * permission screen and logs a usage event. The native side reports the running command through
 * handleCommand, which maps command ids back to buttons; setSelectedTool highlights that button
 * and shows OK/Cancel. refresh enables the tools only in view mode 0 and never for DWF files.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;

import app.error.EventTracker;
import app.error.PermissionHelper;

import tips.ActionTipHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code ZWAnnotationToolsbarFragment} class is the toolbar used in DWG Viewer application to do annotation operations.
 */
public class ZWAnnotationToolsbarFragment extends ZWToolsbarFragment implements OnClickListener{
	/**
	 * Container ID for this toolbar.
	 */
    public static final int containerId = R.id.annotationToolsbarContainer;
    /**
     * View id of the highlighted tool, or 0 when none is active. OK and Cancel only call into
     * native code while this is nonzero.
     */
    private int selectedToolId = 0;

    private View okButton, cancelButton;

    @Override
	public void refresh() {
		super.refresh();
		// toolButtons is null until onCreateView has run.
		if(toolButtons == null) return;
		
		// Only view mode 0 enables the tools, matching runToolCommand, which refuses every other
		// mode with a toast.
		boolean allEnabled = (ZWDwgJni.getCurrentViewMode() == 0);
		
		for(View item: toolButtons) {
			// A DWF file disables every tool whatever the view mode.
			if(ZWDwgJni.isDwfFile()) {
				item.setEnabled(false);
			}
			else{
				item.setEnabled(allEnabled);
			}
		}
	}

    @Override
	public void onClick(View v) {
		if(null == v) return;
		final int id = v.getId();
		
		// Only the six tool ids get an analytics name; any other id skips logging but is still
		// passed on below.
		if(id ==R.id.ArrowBtn){
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_ann_arrow");
		}else if(id == R.id.RevCloudBtn){
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_ann_cloud");
		}else if(id == R.id.FreelineBtn){
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_ann_line");
		}else if(id == R.id.MTextBtn){
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_ann_text");
		}else if(id == R.id.AnnotationImageBtn){
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_ann_pic");
		}else if(id == R.id.SmartVoiceBtn){
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_ann_voice");
        }

        // The command runs on whichever fragment is registered under "AnnotationToolsbar" in the
        // held activity. If none is found, the click is only logged.
        ActionTipHelper.runAfterClick(v, new Runnable() {

            @Override
            public void run() {
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
                ZWAnnotationToolsbarFragment fragment = (ZWAnnotationToolsbarFragment) activity.getFragmentManager().findFragmentByTag("AnnotationToolsbar");
                if (fragment != null) {
		            fragment.runToolCommand(id);
                }
            }
        });
	}

    /**
     * Runs the specified tool.
     * @param toolId the identifier of the tool to run.
     */
    public void runToolCommand(int toolId) {
        int dwgViewingMode = ZWDwgJni.getCurrentViewMode();
        // Any view mode other than 0 shows a toast and returns before the usage event is logged.
        if (dwgViewingMode != 0) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Tools3dLimitPromt, Toast.LENGTH_LONG).show();
            return;
        }
        // Stays null for an unrecognised id; the usage event is then logged with null parameters.
        String toolNameToLog = null;
        if (toolId == R.id.MTextBtn) {
            // Command ids here must stay in step with handleCommand, which maps them back
            // to buttons.
            ZWDwgJni.excuteCmd(902);
            toolNameToLog = "Text";
        } else if (toolId == R.id.RevCloudBtn) {
            ZWDwgJni.excuteCmd(904);
            toolNameToLog = "Cloud";
        } else if (toolId == R.id.ArrowBtn) {
            ZWDwgJni.excuteCmd(905);
            toolNameToLog = "Arrow";
        } else if (toolId == R.id.FreelineBtn) {
            ZWDwgJni.excuteCmd(903);
            toolNameToLog = "Brush";
        } else if (toolId == R.id.AnnotationImageBtn) {
            // The image preference defaults to true when unset. When it is off, a toast is shown
            // and the method returns without logging.
            SharedPreferences permission = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            boolean showImage = permission.getBoolean(getResources().getString(R.string.ZWAnnotationImageKey), true);
            if (showImage) {
                ZWDwgJni.excuteCmd(901);
                toolNameToLog = "Multi-image";
            } else {
                Toast.makeText(getActivity().getApplicationContext(), R.string.EnableAnnotationImage, Toast.LENGTH_LONG).show();
                return;
            }
        } else if (toolId == R.id.SmartVoiceBtn) {
            // SmartVoice runs no native command here; handleCommand still maps 900 to this button
            // if the native side reports it.
            PermissionHelper.startPermissionActivity(getActivity(), 0x2711, false);
            toolNameToLog = "SmartVoice";

        }
        JSONObject eventParams = null;
        if (toolNameToLog != null) {
            try {
                eventParams = new JSONObject();
                eventParams.put("Annotating Tools", toolNameToLog);
            } catch (JSONException ex) {
                // log the event without parameters
                eventParams = null;
            }
        }
        EventTracker.logEventWithParams("App-Use Annotating Tools", eventParams);
    }

    /**
	 * Creates this toolbar's view hierarchy. This method inflates the layout annotationtoolslayout.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    View mainView = inflater.inflate(R.layout.annotationtoolslayout, container, false);
	
	    // Each button gets this fragment as its click listener, goes into toolButtons for refresh,
	    // and has a tooltip key bound to its id.
	    toolButtons = new ArrayList<View>();
	    // add click listener
	    View annotationToolButton;
	    final int arrowButtonId = R.id.ArrowBtn;
	    annotationToolButton = mainView.findViewById(arrowButtonId);
	    annotationToolButton.setOnClickListener(this);
	    toolButtons.add(annotationToolButton);
	    ActionTipHelper.bindToolTip(this.getActivity(), mainView, arrowButtonId, "MarkTools_Arrow");
        
        final int cloudButtonId = R.id.RevCloudBtn;
        annotationToolButton = mainView.findViewById(cloudButtonId);
        annotationToolButton.setOnClickListener(this);
        toolButtons.add(annotationToolButton);
        ActionTipHelper.bindToolTip(this.getActivity(), mainView, cloudButtonId, "MarkTools_Cloud");
        
        final int textButtonId = R.id.MTextBtn;
        annotationToolButton = mainView.findViewById(textButtonId);
        annotationToolButton.setOnClickListener(this);
        toolButtons.add(annotationToolButton);
        ActionTipHelper.bindToolTip(this.getActivity(), mainView, textButtonId, "MarkTools_Text");

        final int freehandButtonId = R.id.FreelineBtn;
        annotationToolButton = mainView.findViewById(freehandButtonId);
        annotationToolButton.setOnClickListener(this);
	    toolButtons.add(annotationToolButton);
	    ActionTipHelper.bindToolTip(this.getActivity(), mainView, freehandButtonId, "MarkTools_Freeline");
	
	    final int imageButtonId = R.id.AnnotationImageBtn;
	    annotationToolButton = mainView.findViewById(imageButtonId);
	    annotationToolButton.setOnClickListener(this);
	    toolButtons.add(annotationToolButton);
	    ActionTipHelper.bindToolTip(this.getActivity(), mainView, imageButtonId, "MarkTools_AnnotationImage");

        final int smartVoiceId = R.id.SmartVoiceBtn;
        annotationToolButton = mainView.findViewById(smartVoiceId);
        annotationToolButton.setOnClickListener(this);
        toolButtons.add(annotationToolButton);
        ActionTipHelper.bindToolTip(this.getActivity(), mainView, smartVoiceId, "MarkTools_SmartVoice");

		okButton = mainView.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // With no active tool, OK only clears the selection; setSelectedTool(0) also hides
                // OK and Cancel.
                if (selectedToolId != 0) {
                    ZWDwgJni.done();
                }
                setSelectedTool(0);
			}
		});
		
		cancelButton = mainView.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (selectedToolId != 0) {
                    ZWDwgJni.cancel();
                }
                setSelectedTool(0);
			}
		});
        // enable the tools.
        refresh();

	    return mainView;
	}

    /**
     * Ids 900 to 905 select the matching button; any other id is ignored and the selection stays
     * as it is.
     */
    public void handleCommand(int commandId) {
        switch (commandId) {
            case 902:
                setSelectedTool(R.id.MTextBtn);
                break;
            case 905:
                setSelectedTool(R.id.ArrowBtn);
                break;
            case 904:
                setSelectedTool(R.id.RevCloudBtn);
                break;
            case 903:
                setSelectedTool(R.id.FreelineBtn);
                break;
            case 901:
                setSelectedTool(R.id.AnnotationImageBtn);
                break;
            case 900:
                setSelectedTool(R.id.SmartVoiceBtn);
                break;
        }

    }

    /**
     * Uses getView(), so it must not be called before onCreateView. Passing the current id does
     * nothing. Switching from one tool to another deselects the old button, selects the new one
     * and keeps OK/Cancel visible. Passing 0 hides OK/Cancel and clears the highlight.
     */
    public void setSelectedTool(int toolBtnId) {
        if (toolBtnId == selectedToolId) {
            return;
        }
        if (toolBtnId == 0) {
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        if (selectedToolId != 0) {
            getView().findViewById(selectedToolId).setSelected(false);
        }
        selectedToolId = toolBtnId;
        if (selectedToolId != 0) {
            getView().findViewById(selectedToolId).setSelected(true);
        }

        if (toolBtnId != 0) {
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }
}
