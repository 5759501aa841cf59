/*
 * Shows the editing commands for a selection and starts them in the native drawing layer. Every
 * command button shares onClick, which highlights the button through selectCommand, runs a
 * numbered command through ZWDwgJni or switches the main toolbar mode, and logs the tool name
 * through Analytics. OK and Cancel end the highlighted command, or call clearAllCurrentCommand
 * when none is highlighted, and then return the toolbar to mode 0. featureFlags decide which
 * optional buttons show; they survive re-creation through the saved state and are reapplied each
 * time the view is built. Block insertion goes through a palette picker dialog whose result comes
 * back in onActivityResult.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.CPSDK.Fragment.Dialog.ZWPalettelistFragment;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.R;
import com.BraroTra.CPSDK.Utilities.Analytics;
import com.BraroTra.CPSDK.Utilities.LocaleManager;
import com.BraroTra.CPSDK.Utilities.ZcPaletteManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZWSelectionToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {
    public static final int selectionToolsbarContainerId = R.id.selectionToolsbarContainer;

    /**
     * View id of the highlighted command button, or 0 when none is highlighted.
     */
    private int selectedCommandId = 0;

    private View editTextButton;
    private View blockInsertButton;
    private View editBlockButton;

    private View editTextSpace;
    private View blockInsertSpace;
    private View editBlockSpace;

    /**
     * Bit mask read by applyFeatureFlags; 0 hides all three optional buttons.
     */
    private int featureFlags = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the mask that onSaveInstanceState writes under the same key, with 0 as the
            // default.
            featureFlags = savedInstanceState.getInt("FeatureFlag", 0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.selectiontoolslayout, container, false);
        view.findViewById(R.id.MoveBtn).setOnClickListener(this);
        view.findViewById(R.id.CopyBtn).setOnClickListener(this);
        view.findViewById(R.id.RotateBtn).setOnClickListener(this);
        view.findViewById(R.id.ScaleBtn).setOnClickListener(this);
        view.findViewById(R.id.EraseBtn).setOnClickListener(this);
        view.findViewById(R.id.MirrorBtn).setOnClickListener(this);
        view.findViewById(R.id.MirrorHorBtn).setOnClickListener(this);
        view.findViewById(R.id.MirrorVerBtn).setOnClickListener(this);
        view.findViewById(R.id.AlignBtn).setOnClickListener(this);
        view.findViewById(R.id.ChangeLayerBtn).setOnClickListener(this);
        view.findViewById(R.id.ChangeColorBtn).setOnClickListener(this);

        editTextButton = view.findViewById(R.id.EditTextBtn);
        editTextButton.setOnClickListener(this);
        editTextSpace = view.findViewById(R.id.EditTextSpace);

        blockInsertButton = view.findViewById(R.id.BlockInsertBtn);
        blockInsertButton.setOnClickListener(this);
        blockInsertSpace = view.findViewById(R.id.BlockInsertSpace);

        editBlockButton = view.findViewById(R.id.EditBlockBtn);
        editBlockButton.setOnClickListener(this);
        editBlockSpace = view.findViewById(R.id.EditBlockSpace);

        com.readystatesoftware.viewbadger.a_2.a(getActivity(), view, R.id.BlockInsertBtn, "BlockInsert");
        com.readystatesoftware.viewbadger.a_2.a(getActivity(), view, R.id.EditBlockBtn, "EditBlock");

        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A highlighted command is finished with done; with nothing highlighted,
                // clearAllCurrentCommand is called instead.
                if (selectedCommandId != 0) {
                    ZWDwgJni.done();
                } else {
                    ZWDwgJni.clearAllCurrentCommand();
                }
                selectCommand(0);
                mainToolsbar.applyMode(0);
            }
        });

        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same branching as OK, except that a highlighted command is cancelled rather than
                // finished.
                if (selectedCommandId != 0) {
                    ZWDwgJni.cancel();
                } else {
                    ZWDwgJni.clearAllCurrentCommand();
                }
                selectCommand(0);
                mainToolsbar.applyMode(0);
            }
        });

        // Applied here because flags set before the view existed were only stored, since the
        // button fields were still null.
        applyFeatureFlags(featureFlags);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("FeatureFlag", featureFlags);
    }

    @Override
    public void onClick(View v) {
        // When this call returns true for the clicked view, the click goes no further, so there is
        // no highlight, command or log entry.
        if (v != null && com.readystatesoftware.viewbadger.a_2.a(v)) {
            return;
        }

        if (v == null)
            return;

        String name = null;
        int id = v.getId();
        // Highlights the button before dispatch. The branches that open a dialog or change mode
        // clear the highlight again with selectCommand(0).
        selectCommand(id);
        if (id == R.id.MoveBtn) {
            name = "Move";
            ZWDwgJni.excuteCmd(1101);
        } else if (id == R.id.CopyBtn) {
            name = "Copy";
            ZWDwgJni.excuteCmd(1102);
        } else if (id == R.id.RotateBtn) {
            name = "Rotate";
            ZWDwgJni.excuteCmd(1103);
        } else if (id == R.id.ScaleBtn) {
            name = "Scale";
            ZWDwgJni.excuteCmd(1104);
        } else if (id == R.id.EraseBtn) {
            name = "Erase";
            ZWDwgJni.excuteCmd(1105);
        } else if (id == R.id.MirrorBtn) {
            name = "Mirror";
            ZWDwgJni.excuteCmd(1106);
        } else if (id == R.id.MirrorHorBtn) {
            name = "MirrorHor";
            ZWDwgJni.excuteCmd(1107);
        } else if (id == R.id.MirrorVerBtn) {
            name = "MirrorVer";
            ZWDwgJni.excuteCmd(1108);
        } else if (id == R.id.AlignBtn) {
            name = "Align";
            ZWDwgJni.excuteCmd(1109);
        } else if (id == R.id.EditTextBtn) {
            name = "Edit Text";
            ZWDwgJni.excuteCmd(1111);
        } else if (id == R.id.BlockInsertBtn) {
            name = "Add Block to Palette";
            // Opens the palette picker with request code 1, which onActivityResult matches; no
            // native command starts here.
            selectCommand(0);
            ZWPalettelistFragment palettelistFragment = new ZWPalettelistFragment();
            palettelistFragment.setTargetFragment(this, 1);
            palettelistFragment.show(getActivity().getFragmentManager(), null);
        } else if (id == R.id.EditBlockBtn) {
            name = "Block Attribute Edit";
            ZWDwgJni.excuteCmd(1110);
        } else if (id == R.id.ChangeLayerBtn) {
            // Layer and colour changes only switch the toolbar mode and return early, so they are
            // never logged.
            selectCommand(0);
            mainToolsbar.applyMode(3);
            return;
        } else if (id == R.id.ChangeColorBtn) {
            selectCommand(0);
            mainToolsbar.applyMode(8);
            return;
        }

        // A click that sets no name, such as an unmatched id, still logs the event, with null
        // parameters.
        JSONObject params = null;
        if (name != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("Editing Tools", name);
                params = json;
            } catch (JSONException ignored) {
            }
        }
        Analytics.logEvent("App-Use Editing Tools", params);
    }

    /**
     * Stores the mask and, once the view exists, shows or hides each optional button together with
     * its spacer. The edit-text button is toggled itself, while the two block buttons are toggled
     * through their parent group. Example: flags 5 shows edit text and block edit and hides block
     * insert.
     */
    public void applyFeatureFlags(int flags) {
        featureFlags = flags;
        // bit 1: edit text, bit 2: block insert, bit 4: block edit
        if (editTextButton != null) {
            if ((flags & 1) != 0) {
                editTextButton.setVisibility(View.VISIBLE);
                editTextSpace.setVisibility(View.VISIBLE);
            } else {
                editTextButton.setVisibility(View.GONE);
                editTextSpace.setVisibility(View.GONE);
            }
        }

        if (blockInsertButton != null) {
            if ((flags & 2) != 0) {
                ((ViewGroup) blockInsertButton.getParent()).setVisibility(View.VISIBLE);
                blockInsertSpace.setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup) blockInsertButton.getParent()).setVisibility(View.GONE);
                blockInsertSpace.setVisibility(View.GONE);
            }
        }

        if (editBlockButton != null) {
            if ((flags & 4) != 0) {
                ((ViewGroup) editBlockButton.getParent()).setVisibility(View.VISIBLE);
                editBlockSpace.setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup) editBlockButton.getParent()).setVisibility(View.GONE);
                editBlockSpace.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 belongs to the palette picker opened for block insert. The toolbar
        // switches to mode 20 whatever the result. Only RESULT_OK reads the chosen palette index
        // and inserts the block, and a toast then reports success with the palette name, or
        // failure.
        if (requestCode == 1) {
            mainToolsbar.applyMode(20);
            if (resultCode == Activity.RESULT_OK) {
                int index = data.getExtras().getInt("selectPaletteIndex");
                final String paletteName = ZcPaletteManager.getInstance().getPaletteName(index);
                ZcPaletteManager.getInstance().insertBlock(paletteName, new ZcPaletteManager.PaletteCallback() {

                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            LocaleManager.showToast(String.format(getString(R.string.BlockCreated), paletteName));
                        } else {
                            LocaleManager.showToast(R.string.CreateBlockFailed);
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs the view to exist and commandId to be 0 or a view id inside it. Repeating the current
     * id does nothing; otherwise the old button loses its highlight before the new one gets it.
     */
    public void selectCommand(int commandId) {
        if (commandId == selectedCommandId)
            return;

        if (selectedCommandId != 0)
            getView().findViewById(selectedCommandId).setSelected(false);

        selectedCommandId = commandId;

        if (selectedCommandId != 0)
            getView().findViewById(selectedCommandId).setSelected(true);
    }
}
