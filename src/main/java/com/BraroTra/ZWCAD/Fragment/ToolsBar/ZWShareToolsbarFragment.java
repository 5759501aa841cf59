/*
 * Offers two output actions: sharing the drawing and opening the export screen. Sharing is logged,
 * then refused when offline, sent straight to the native share when the drawing is unchanged, or
 * routed through a prompt dialog whose result code decides whether to save first. The share button
 * is enabled from the activity's shouldModifyFile each time updateShareButton runs.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWSharePromtFragment;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.Analytics;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZWShareToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {
    private View shareButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.sharetoolslayout, container, false);
        shareButton = v.findViewById(R.id.ShareDrawingBtn);
        shareButton.setOnClickListener(this);
        v.findViewById(R.id.ExportDrawingBtn).setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because it needs the activity.
        updateShareButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ShareDrawingBtn:
                JSONObject args = null;
                try {
                    args = new JSONObject();
                    args.put("Output Tools", "Share");
                } catch (JSONException e) {
                    args = null;
                }

                Analytics.trackEvent("Use Output Tools", args);

                shareDrawing();
                break;
            case R.id.ExportDrawingBtn:
                ((ZWDwgViewerActivity) getActivity()).startExportActivity();
                break;
        }
        // Both buttons report the clicked id to the main toolbar after their action starts.
        mainToolbar.onTertiaryDismissed(v.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Result 1 has the activity record a pending state, saves the drawing and then shares;
            // result 2 shares without saving; any other result does nothing.
            if (resultCode == 1) {
                ((ZWDwgViewerActivity) getActivity()).rememberPending();

                ZWDwgJni.save();
                ZWDwgJni.cmdShare();
            } else if (resultCode == 2)
                ZWDwgJni.cmdShare();
        }
    }

    public void updateShareButton() {
        // Guarded so it can be called before the view exists or after the fragment leaves its
        // activity.
        if (shareButton != null && getActivity() != null)
            shareButton.setEnabled(((ZWDwgViewerActivity) getActivity()).shouldModifyFile());
    }

    private void shareDrawing() {
        if (!DeviceUtils.isOnline()) {
            ToastUtils.showToast(R.string.OffineExecuteError);
            return;
        }

        // Unsaved changes go through the prompt, whose answer arrives in onActivityResult with
        // request code 1.
        if (ZWDwgJni.isModified()) {
            ZWSharePromtFragment prompt = new ZWSharePromtFragment();
            prompt.setTargetFragment(this, 1);
            prompt.show(getActivity().getFragmentManager(), null);
        } else
            ZWDwgJni.cmdShare();
    }
}
