/*
 * Hosts the edit toolbar shown for a selection. Each tool button goes through onClick, which logs
 * a click event and hands off to ActionTipHelper; its callback finds the fragment tagged
 * SelectionToolsbar and calls executeCommand. executeCommand highlights the button and then either
 * starts the matching command in ZWDwgJni or opens the color or palette picker. It then reports
 * the use to EventTracker and ElreVan_Api_CollectInfo2. Picker results come back through
 * onActivityResult by request code: 1052 for color and 1058 for palettes. A bit flag decides which
 * optional buttons show; it is kept in featureFlag, saved with the instance state and reapplied
 * each time the view is built.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ElreVan.Api.Activity.ZWColorPickerActivity;
import com.ElreVan.Api.Activity.ZWDwgOperationActivity;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.Utilities.ZcPaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;

import app.error.EventTracker;
import app.error.ToastHelper;

import java.util.ArrayList;

import tips.ActionTipHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZWSelectionToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {
    public static final int selectionContainerId = R.id.selectionToolsbarContainer;
    /**
     * Id of the highlighted tool button, or 0 when no button is highlighted.
     */
    private int selectedButtonId = 0;
    /**
     * Last flag given to updateSubButtonVisibility. It is kept so it can be applied when the view
     * is built after the flag arrives, and restored after recreation.
     */
    private int featureFlag = 0;
    /**
     * The five optional buttons stay null until onCreateView assigns them.
     */
    private View blockInsertButton;
    private View editTextButton;
    private View editBlockButton;
    private View editDimStyleButton;
    private View changeLtypeButton;
    
    /**
     * Maps a command code to its button and highlights it. The codes are the ones executeCommand
     * passes to ZWDwgJni.excuteCmd; for example, 1005 highlights ScaleBtn. 1011, 1012, 1015 and
     * unknown codes change nothing, and 1016 reaches setSelectedButton, which ignores the line
     * type button.
     */
    public void handleCommand(int layerCmd) {
        switch (layerCmd) {
        case 1001:
            setSelectedButton(R.id.MoveBtn);
            break;
            
        case 1002:
            setSelectedButton(R.id.CopyBtn);
            break;
            
        case 1003:
            setSelectedButton(R.id.ArrayBtn);
            break;
            
        case 1004:
            setSelectedButton(R.id.RotateBtn);
            break;
            
        case 1005:
            setSelectedButton(R.id.ScaleBtn);
            break;
            
        case 1006:
            setSelectedButton(R.id.EraseBtn);
            break;
            
        case 1007:
            setSelectedButton(R.id.MirrorBtn);
            break;
            
        case 1008:
            setSelectedButton(R.id.MirrorHorBtn);
            break;
            
        case 1009:
            setSelectedButton(R.id.MirrorVerBtn);
            break;
            
        case 1010:
            setSelectedButton(R.id.AlignBtn);
            break;
            
        case 1013:
            setSelectedButton(R.id.EditBlockBtn);
            break;
            
        case 1014:
            setSelectedButton(R.id.EditTextBtn);
            break;
            
        case 1016:
            setSelectedButton(R.id.ChangeLtypeBtn);
            break;
            
        default:
            break;
        }
    }
    
    // Flag bits: 1 edit text, 2 block insert, 4 block edit, 8 dim style, 0x10 line type.
    public void updateSubButtonVisibility(int flag) {
        
        // The flag is stored before the null check, so a flag given before onCreateView is still
        // applied there. Example: flag 0x05 shows the edit text and edit block buttons and hides
        // the other three.
        featureFlag = flag;
        
        // editTextButton is assigned in onCreateView, so null here means the view is not built
        // yet.
        if (editTextButton == null) {
            return;
        }
        
        if (editTextButton != null) {
            if ((flag & 1) != 0) {
                editTextButton.setVisibility(View.VISIBLE);
            } else {
                editTextButton.setVisibility(View.GONE);
            }
        }
        
        // Block insert also needs the viewer bridge to support a block palette; when it does not,
        // the button is hidden whatever bit 2 says.
        if (blockInsertButton != null && ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().supportBlockPalette()) {
            if ((flag & 2) != 0) {
                blockInsertButton.setVisibility(View.VISIBLE);
            } else {
                blockInsertButton.setVisibility(View.GONE);
            }
        } else {
            blockInsertButton.setVisibility(View.GONE);
        }
        
        if (editBlockButton != null) {
            if ((flag & 4) != 0) {
                editBlockButton.setVisibility(View.VISIBLE);
            } else {
                editBlockButton.setVisibility(View.GONE);
            }
        }
        
        if (editDimStyleButton != null) {
            if ((flag & 8) != 0) {
                editDimStyleButton.setVisibility(View.VISIBLE);
            } else {
                editDimStyleButton.setVisibility(View.GONE);
            }
        }
        
        if (changeLtypeButton != null) {
            if ((flag & 0x10) != 0) {
                changeLtypeButton.setVisibility(View.VISIBLE);
            } else {
                changeLtypeButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Keeps at most one button selected, clearing the old one before setting the new one. Passing
     * 0 clears the highlight. The layer, color and line type ids are never highlighted and leave
     * the current highlight as it is. getView must be non-null whenever a change is made.
     */
    public void setSelectedButton(int btnId) {
        if (btnId == selectedButtonId) {
            return;
        }
        
        if (btnId == R.id.ChangeLayerBtn || btnId == R.id.ChangeColorBtn || btnId == R.id.ChangeLtypeBtn) {
            return;
        }
        
        if (selectedButtonId != 0) {
            getView().findViewById(selectedButtonId).setSelected(false);
        }
        
        selectedButtonId = btnId;
        
        if (selectedButtonId != 0) {
            getView().findViewById(selectedButtonId).setSelected(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1058 is the palette list opened by the block insert button; the bar is switched with
        // selectBar(21) whatever the result code is.
        if (requestCode == 1058) {
            toolsbarListener.selectBar(21);
            if (resultCode == Activity.RESULT_OK) {
                int optionIndex = data.getIntExtra("OptionIndex", -1);
                
                // Palette options were sent as 1000 plus the palette position, so 1002 selects the
                // third palette name. The default -1 and any other value below 1000 do nothing.
                if (optionIndex >= 1000) {
                    final String paletteName = ZcPaletteManager.getInstance().getPaletteNames().get(optionIndex - 1000);
                    
                    ZcPaletteManager.getInstance().insertBlock(paletteName, new ZcPaletteManager.OperationCallback() {

                        @Override
                        public void onCompelete(boolean success) {
                            if (success ) {
                                String showMsg = String.format(getString(R.string.BlockCreated), paletteName); 
                                ToastHelper.showMessage2(showMsg);
                            } else {
                                ToastHelper.showMessageById(R.string.CreateBlockFailed);
                            }
                        }
                    });
                }
            }
        } else if (requestCode == 1052) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                int color = b.getInt("PickedColor");
                
                ZWDwgJni.switchCeColorByIndex(color);
            }
        }
    }
    
    /**
     * Highlights the button first; array, block insert and dim style clear the highlight again
     * with setSelectedButton(0). logId feeds ElreVan_Api_CollectInfo2. It stays 0 for array, edit
     * text, block insert, edit block and dim style, so those are logged only through EventTracker.
     */
    private void executeCommand(int commandId) {
        setSelectedButton(commandId);
        
        String optionString = null;
        int logId = 0;
        
        if (commandId == R.id.MoveBtn) {
            logId = 1001;
            ZWDwgJni.excuteCmd(logId);
            optionString = "Move";
        } else if (commandId == R.id.CopyBtn) {
            logId = 1002;
            ZWDwgJni.excuteCmd(logId);
            optionString = "Copy";
        } else if (commandId == R.id.ArrayBtn) {
            setSelectedButton(0);
            ZWDwgJni.excuteCmd(1003);
        } else if (commandId == R.id.RotateBtn) {
            logId = 1004;
            ZWDwgJni.excuteCmd(logId);
            optionString = "Rotate";
        } else if (commandId == R.id.ScaleBtn) {
            logId = 1005;
            ZWDwgJni.excuteCmd(logId);
            optionString = "Scale";
        } else if (commandId == R.id.EraseBtn) {
            logId = 1006;
            ZWDwgJni.excuteCmd(logId);
            optionString = "Erase";
        } else if (commandId == R.id.MirrorBtn) {
            logId = 1007;
            ZWDwgJni.excuteCmd(logId);
            optionString = "Mirror";
        } else if (commandId == R.id.MirrorHorBtn) {
            logId = 1008;
            ZWDwgJni.excuteCmd(logId);
            optionString = "MirrorHor";
        } else if (commandId == R.id.MirrorVerBtn) {
            logId = 1009;
            ZWDwgJni.excuteCmd(logId);
            optionString = "MirrorVer";
        } else if (commandId == R.id.AlignBtn) {
            logId = 1010;
            ZWDwgJni.excuteCmd(logId);
            optionString = "Align";
        } else if (commandId == R.id.ChangeLayerBtn) {
            // Layer change runs no command here: it switches the bar to 3 and is only logged.
            toolsbarListener.selectBar(3);
            logId = 1011;
        } else if (commandId == R.id.ChangeColorBtn) {
            logId = 1012;
            // A return of -1 means there is no index color, so the RGB value is sent instead and
            // IsIndexColor is false. The picker's result comes back under request code 1052.
            long pickedColor = ZWDwgJni.getPickFirstColorIndex();
            boolean isIndex = true;
            
            if (pickedColor == -1) {
                pickedColor = ZWDwgJni.getPickFirstColorRGB();
                isIndex = false;
            }
            
            Intent i = new Intent(getActivity(), ZWColorPickerActivity.class);
            
            i.putExtra("PickForEntity", true);
            i.putExtra("Color", pickedColor);
            i.putExtra("IsIndexColor", isIndex);
            getActivity().startActivityForResult(i, 1052);
        } else if (commandId == R.id.EditTextBtn) {
            ZWDwgJni.excuteCmd(1014);
            optionString = "Edit Text";
        } else if (commandId == R.id.BlockInsertBtn) {
            setSelectedButton(0);
            
            // The palette list opens only through checkBindFeatureAndRun with feature 3, and the
            // runnable does nothing when getActivity is null.
            ElreVan_Api_User.shareInstance().checkBindFeatureAndRun(getActivity(), 3, new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null)  {
                        Intent i = new Intent(getActivity(), ZWDwgOperationActivity.class);
                        ArrayList<Integer> idxs = new ArrayList<Integer>();
                        // Each palette gets option index 1000 plus its position; for example,
                        // three palettes give 1000, 1001 and 1002. onActivityResult subtracts 1000
                        // to get the name back.
                        for (int k = 0; k < ZcPaletteManager.getInstance().getPaletteNames().size(); ++k) {
                            idxs.add(1000 + k);
                        }
                        
                        i.putIntegerArrayListExtra("OptionIndexArray", idxs);
                        i.putExtra("PaletteList", true);
                        i.putExtra("OptionStyle", 2);
                        getActivity().startActivityForResult(i, 1058);
                    }
                }
            }, null, null);
            
            optionString = "Add Block to Palette";
        } else if (commandId == R.id.EditBlockBtn) {
            ZWDwgJni.excuteCmd(1013);
            optionString = "Block Attribute Edit";
        } else if (commandId == R.id.EditDimStyleBtn) {
            setSelectedButton(0);
            ZWDwgJni.excuteCmd(1015);
        } else if (commandId == R.id.ChangeLtypeBtn) {
            logId = 1016;
            ZWDwgJni.excuteCmd(logId);
        }
        
        // params stays null for actions with no optionString, such as array, layer, color, dim
        // style, line type or an unknown id. The event is still logged, just with null params.
        JSONObject params = null;
        
        if (optionString != null) {
            try {
                String itemName = "Editing Tools";
                
                params = new JSONObject();
                params.put(itemName, optionString);
            } catch (JSONException e) {
            }
        }
        
        EventTracker.logEventWithParams("App-Use Editing Tools", params);
        if (logId > 0) {
            ElreVan_Api_CollectInfo2.logFunctionEvent(ElreVan_Api_CollectInfo2.sButtonClick, logId);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Logs the click event for the button first; the command itself runs afterwards through
        // ActionTipHelper.performAction.
        if (v == null) {
            return;
        }
        
        int id = v.getId();
        
        if (id == R.id.MoveBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_move");
        } else if (id == R.id.CopyBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_copy");
        } else if (id == R.id.RotateBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_rotate");
        } else if (id == R.id.ScaleBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_zoom");
        } else if (id == R.id.EraseBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_delete");
        } else if (id == R.id.MirrorBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_mirror");
        } else if (id == R.id.MirrorHorBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_horizontalflip");
        } else if (id == R.id.MirrorVerBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_verticalflip");
        } else if (id == R.id.AlignBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_align");
        } else if (id == R.id.EditTextBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_text");
        } else if (id == R.id.BlockInsertBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_add");
        } else if (id == R.id.EditBlockBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_attributes");
        } else if (id == R.id.EditDimStyleBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_dimstyle");
        } else if (id == R.id.ChangeLayerBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_layers");
        } else if (id == R.id.ChangeColorBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_color");
        } else if (id == R.id.ChangeLtypeBtn) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit_linetype");
        }
        
        ActionTipHelper.performAction(v, new Runnable() {
            @Override
            public void run() {
                // The command runs on the fragment found under the SelectionToolsbar tag in the
                // viewer activity, not on this instance; if no such fragment is found, nothing
                // runs.
                ZWDwgViewerActivity viewerAcitivity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
                
                ZWSelectionToolsbarFragment fragment = (ZWSelectionToolsbarFragment) viewerAcitivity.getFragmentManager().findFragmentByTag("SelectionToolsbar");
                
                if (fragment != null) {
                    fragment.executeCommand(id);
                }
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag saved by onSaveInstanceState so that onCreateView can reapply it.
        if (savedInstanceState != null) {
            featureFlag = savedInstanceState.getInt("FeatureFlag", 0);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View view = inflater.inflate(R.layout.selectiontoolslayout, container, false);
        int id;
        
        // Every button gets this fragment as its click listener and is added to the inherited
        // toolButtons list. The five optional buttons are also kept in fields for
        // updateSubButtonVisibility.
        toolButtons = new ArrayList<View>();
        
        id = R.id.MoveBtn;
        
        View moveView = view.findViewById(id);
        moveView.setOnClickListener(this);
        toolButtons.add(moveView);
        
        id = R.id.CopyBtn;
        
        View copyView = view.findViewById(id);
        copyView.setOnClickListener(this);
        toolButtons.add(copyView);
        
        id = R.id.ArrayBtn;
        
        View arrayView = view.findViewById(id);
        arrayView.setOnClickListener(this);
        toolButtons.add(arrayView);
        
        id = R.id.RotateBtn;
        
        View rotateView = view.findViewById(id);
        rotateView.setOnClickListener(this);
        toolButtons.add(rotateView);
        
        id = R.id.ScaleBtn;
        
        View scaleView = view.findViewById(id);
        scaleView.setOnClickListener(this);
        toolButtons.add(scaleView);
        
        id = R.id.EraseBtn;
        
        View eraseView = view.findViewById(id);
        eraseView.setOnClickListener(this);
        toolButtons.add(eraseView);
        
        id = R.id.MirrorBtn;
        
        View mirrorView = view.findViewById(id);
        mirrorView.setOnClickListener(this);
        toolButtons.add(mirrorView);
        
        id = R.id.MirrorHorBtn;
        
        View mirrorHorView = view.findViewById(id);
        mirrorHorView.setOnClickListener(this);
        toolButtons.add(mirrorHorView);
        
        id = R.id.MirrorVerBtn;
        
        View mirrorVerView = view.findViewById(id);
        mirrorVerView.setOnClickListener(this);
        toolButtons.add(mirrorVerView);
        
        id = R.id.AlignBtn;
        
        View alignView = view.findViewById(id);
        alignView.setOnClickListener(this);
        toolButtons.add(alignView);
        
        id = R.id.ChangeLayerBtn;
        
        View changeLayerView = view.findViewById(id);
        changeLayerView.setOnClickListener(this);
        toolButtons.add(changeLayerView);
        
        id = R.id.ChangeColorBtn;
        
        View changeColorView = view.findViewById(id);
        changeColorView.setOnClickListener(this);
        toolButtons.add(changeColorView);
        
        id = R.id.EditTextBtn;
        editTextButton = view.findViewById(id);
        editTextButton.setOnClickListener(this);
        toolButtons.add(editTextButton);
        
        id = R.id.BlockInsertBtn;
        
        blockInsertButton = view.findViewById(id);
        blockInsertButton.setOnClickListener(this);
        toolButtons.add(blockInsertButton);
        
        id = R.id.EditBlockBtn;
        
        editBlockButton = view.findViewById(id);
        editBlockButton.setOnClickListener(this);
        toolButtons.add(editBlockButton);
        
        id = R.id.EditDimStyleBtn;
        editDimStyleButton = view.findViewById(id);
        editDimStyleButton.setOnClickListener(this);
        toolButtons.add(editDimStyleButton);
        
        changeLtypeButton = view.findViewById(R.id.ChangeLtypeBtn);
        changeLtypeButton.setOnClickListener(this);
        toolButtons.add(changeLtypeButton);
        
        // Each button id is registered with ActionTipHelper under its own tip key.
        ActionTipHelper.registerTip(getActivity(), view, R.id.MoveBtn, "Edit_Move");
        ActionTipHelper.registerTip(getActivity(), view, R.id.CopyBtn, "Edit_Copy");
        ActionTipHelper.registerTip(getActivity(), view, R.id.ArrayBtn, "Edit_Array");
        ActionTipHelper.registerTip(getActivity(), view, R.id.RotateBtn, "Edit_Rotate");
        ActionTipHelper.registerTip(getActivity(), view, R.id.ScaleBtn, "Edit_Scale");
        ActionTipHelper.registerTip(getActivity(), view, R.id.EraseBtn, "Edit_Erase");
        ActionTipHelper.registerTip(getActivity(), view, R.id.MirrorBtn, "Edit_Mirror");
        ActionTipHelper.registerTip(getActivity(), view, R.id.MirrorHorBtn, "Edit_HMirror");
        ActionTipHelper.registerTip(getActivity(), view, R.id.MirrorVerBtn, "Edit_VMirror");
        ActionTipHelper.registerTip(getActivity(), view, R.id.AlignBtn, "Edit_Align");
        ActionTipHelper.registerTip(getActivity(), view, R.id.ChangeLayerBtn, "Edit_Layer");
        ActionTipHelper.registerTip(getActivity(), view, R.id.ChangeColorBtn, "Edit_Color");
        ActionTipHelper.registerTip(getActivity(), view, R.id.EditTextBtn, "Edit_EditText");
        ActionTipHelper.registerTip(getActivity(), view, R.id.BlockInsertBtn, "Edit_BlockInsert");
        ActionTipHelper.registerTip(getActivity(), view, R.id.EditBlockBtn, "Edit_EditBlock");
        ActionTipHelper.registerTip(getActivity(), view, R.id.EditDimStyleBtn, "Edit_DimStyle");
        ActionTipHelper.registerTip(getActivity(), view, R.id.ChangeLtypeBtn, "Edit_LineType");
        
        // The optional buttons exist only from this point, so the stored flag is applied now.
        updateSubButtonVisibility(featureFlag);
        refreshValues();
        
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag that onCreate reads back after recreation.
        outState.putInt("FeatureFlag", featureFlag);
    }
}
