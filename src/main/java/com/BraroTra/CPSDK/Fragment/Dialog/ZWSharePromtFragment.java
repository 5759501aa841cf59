/*
 * Asks whether to save before sharing, with Save and Share, Share Without Save and Cancel, all
 * coloured blue. Both share choices hand off to native code. Save and Share first marks the
 * document path on the viewer activity, then saves, then shares; Share Without Save only shares.
 * The host must be a ZWDwgViewerActivity for the save-and-share path.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.view.View;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds.ColorRes;
import com.BraroTra.CPSDK.ResourceIds.StringRes;

public final class ZWSharePromtFragment extends ZWBaseNormal2DialogFragment {

    @Override
    protected View createContentView() {
        View view = super.createContentView();
        titleText.setText(StringRes.Share);
        messageText.setText(StringRes.ShareUnSavePromt);
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(StringRes.SaveAndShare);
        neutralButton.setTextColor(getResources().getColor(ColorRes.zw_blue));
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                ((ZWDwgViewerActivity) getActivity()).markDocumentPath();
                ZWDwgJni.save();
                ZWDwgJni.cmdShare();
            }
        });
        okButton.setText(StringRes.ShareWithoutSave);
        okButton.setTextColor(getResources().getColor(ColorRes.zw_blue));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                // Shares the drawing in its current state, without saving first.
                ZWDwgJni.cmdShare();
            }
        });
        cancelButton.setText(StringRes.Cancel);
        cancelButton.setTextColor(getResources().getColor(ColorRes.zw_blue));
        // Cancel only closes the dialog, and neither native command runs.
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                }
        );

        return view;
    }
}
