/*
 * Shows the editing tools for a selection: each button starts a native edit command or, for block
 * insert, opens a palette dialog, then highlights its background, logs an analytics event and
 * tells the main toolbar. Three optional panels are shown or hidden from bits of featureFlags,
 * which survives saved state through onSaveInstanceState and onCreate and is applied once the view
 * exists. The palette dialog's choice returns through onActivityResult with request code 1, where
 * a block is created under the chosen palette's name.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.BraroTra.ZWCAD.CPSDK.Utilities.ZcPaletteManager;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWPalettelistFragment;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.Analytics;
import com.BraroTra.ZWCAD.Utilities.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZWSelectionToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {
    /**
     * Id of the highlighted background view, or 0 when none is highlighted.
     */
    private int selectedButtonId = 0;
    /**
     * Bit mask: 1 shows the Edit Text panel, 2 the Block Insert panel, 4 the Edit Block panel.
     */
    private int featureFlags = 0;
    private View editTextPanel;
    private View blockInsertPanel;
    private View editBlockPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores flags written by onSaveInstanceState; without saved state the current value
            // stays.
            featureFlags = savedInstanceState.getInt("FeatureFlag", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.selectiontoolslayout, container, false);

        v.findViewById(R.id.MoveBtn).setOnClickListener(this);
        v.findViewById(R.id.CopyBtn).setOnClickListener(this);
        v.findViewById(R.id.RotateBtn).setOnClickListener(this);
        v.findViewById(R.id.ScaleBtn).setOnClickListener(this);
        v.findViewById(R.id.EraseBtn).setOnClickListener(this);
        v.findViewById(R.id.MirrorBtn).setOnClickListener(this);
        v.findViewById(R.id.AlignBtn).setOnClickListener(this);
        v.findViewById(R.id.EditTextBtn).setOnClickListener(this);
        v.findViewById(R.id.BlockInsertBtn).setOnClickListener(this);
        v.findViewById(R.id.EditBlockBtn).setOnClickListener(this);

        editTextPanel = (RelativeLayout) v.findViewById(R.id.EditText);
        blockInsertPanel = (RelativeLayout) v.findViewById(R.id.BlockInsert);
        editBlockPanel = (RelativeLayout) v.findViewById(R.id.EditBlock);

        com.readystatesoftware.viewbadger.a.a(getActivity(), v, R.id.BlockInsertBtn, "BlockInsert");
        com.readystatesoftware.viewbadger.a.a(getActivity(),v,R.id.EditBlockBtn,"EditBlock");

        // Flags may have been set by applyFeatureFlags before these panels existed; applying them
        // here brings the new view in line.
        applyFeatureFlags(featureFlags);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("FeatureFlag", featureFlags);
    }

    @Override
    public void onClick(View v) {
        if (v != null && com.readystatesoftware.viewbadger.a.a(v))
            return;

        // Clears the previous highlight first so at most one background is visible; a null view
        // therefore only clears the highlight.
        if (selectedButtonId != 0) {
            container.findViewById(selectedButtonId).setVisibility(View.INVISIBLE);
            selectedButtonId = 0;
        }

        if (v == null)
            return;

        String feature = null;

        int buttonId = v.getId();
        // A button not listed in getButtonBackgroundId maps to its own id, so that view's
        // visibility is the one changed below.
        selectedButtonId = getButtonBackgroundId(buttonId);
        switch (buttonId) {
            case R.id.MoveBtn:
                ZWDwgJni.cmdMove();
                feature = "Move";
                break;
            case R.id.CopyBtn:
                ZWDwgJni.cmdCopy();
                feature = "Copy";
                break;
            case R.id.RotateBtn:
                ZWDwgJni.cmdRotate();
                feature = "Rotate";
                break;
            case R.id.ScaleBtn:
                ZWDwgJni.cmdScale();
                feature = "Scale";
                break;
            case R.id.EraseBtn:
                ZWDwgJni.cmdErase();
                feature = "Erase";
                break;
            case R.id.MirrorBtn:
                ZWDwgJni.cmdMirror();
                feature = "Mirror";
                break;
            case R.id.AlignBtn:
                ZWDwgJni.cmdAlign();
                feature = "Align";
                break;
            case R.id.EditTextBtn:
                ZWDwgJni.cmdEditText();
                feature = "Edit Text";
                break;
            case R.id.BlockInsertBtn: {
                // Block insert runs no native command here; the dialog reports back through
                // onActivityResult with request code 1.
                feature = "Block Definitaion";
                ZWPalettelistFragment paletteFragment = ZWPalettelistFragment.newInstance(false);
                paletteFragment.setTargetFragment(this, 1);

                paletteFragment.show(getFragmentManager(), null);
            }
                break;
            case R.id.EditBlockBtn:
                feature = "Block Attribute Edit";
                ZWDwgJni.cmdEditBlock();
                break;
        }
        // Shown after the switch for every non-null click, the block insert dialog case included.
        container.findViewById(selectedButtonId).setVisibility(View.VISIBLE);


        JSONObject args = null;

        // A click with no feature name still logs the event, with null arguments.
        if (feature != null) {
            try {
                JSONObject event = new JSONObject();
                event.put("Editing Tools", feature);
                args = event;
            } catch (JSONException ignored) {
            }
        }

        Analytics.trackEvent("Use Editing Tools", args);

        // mainToolbar is looked up in the base class's onActivityCreated, so it is null before
        // that or when no fragment has its tag.
        if (mainToolbar != null)
            mainToolbar.onSelectionDone(v.getId());
    }

    public void applyFeatureFlags(int flags) {
        // Stored even when the view does not exist yet, and each panel check skips a null view.
        // For example flags 5 (1 | 4) show Edit Text and Edit Block and hide Block Insert.
        featureFlags = flags;

        if (editTextPanel != null) {
            if ((flags & 1) != 0)
                editTextPanel.setVisibility(View.VISIBLE);
            else
                editTextPanel.setVisibility(View.GONE);
        }

        if (blockInsertPanel != null) {
            if ((flags & 2) != 0)
                blockInsertPanel.setVisibility(View.VISIBLE);
            else
                blockInsertPanel.setVisibility(View.GONE);
        }

        if (editBlockPanel != null) {
            if ((flags & 4) != 0)
                editBlockPanel.setVisibility(View.VISIBLE);
            else
                editBlockPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the palette dialog's OK result is handled; the index extra picks the palette whose
        // name becomes the new block's name.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int index = data.getExtras().getInt("selectPaletteIndex");
            final String name = ZcPaletteManager.getInstance().getPaletteName(index);


            // Creation reports through the callback, which toasts the name on success or a failure
            // message otherwise.
            ZcPaletteManager.getInstance().createBlock(name, new ZcPaletteManager.BlockCreateCallback() {
                @Override
                public void onBlockCreated(boolean success) {
                    if (success)
                        ToastUtils.showToast(String.format(getString(R.string.BlockCreated), name));
                    else
                        ToastUtils.showToast(R.string.CreateBlockFailed);
                }
            });

        }
    }

    /**
     * Maps each tool button to the background view highlighted while that tool is selected.
     */
    private int getButtonBackgroundId(int buttonId) {
        switch (buttonId) {
            case R.id.MoveBtn:
                return R.id.MoveBtnBg;
            case R.id.CopyBtn:
                return R.id.CopyBtnBg;
            case R.id.RotateBtn:
                return R.id.RotateBtnBg;
            case R.id.ScaleBtn:
                return R.id.ScaleBtnBg;
            case R.id.EraseBtn:
                return R.id.EraseBtnBg;
            case R.id.MirrorBtn:
                return R.id.MirrorBtnBg;
            case R.id.AlignBtn:
                return R.id.AlignBtnBg;
            case R.id.EditTextBtn:
                return R.id.EditTextBtnBg;
            case R.id.BlockInsertBtn:
                return R.id.BlockInsertBtnBg;
            case R.id.EditBlockBtn:
                return R.id.EditBlockBtnBg;
            default:
                return buttonId;
        }
    }
}
