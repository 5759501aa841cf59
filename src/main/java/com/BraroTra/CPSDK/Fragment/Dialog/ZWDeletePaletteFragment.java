/*
 * Confirms the deletion of a palette. On ok, it passes the "deletePaletteIndex" argument back to
 * the target fragment as an Intent extra with RESULT_OK; cancel only dismisses, through the base
 * handler.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.BraroTra.CPSDK.ResourceIds;

public final class ZWDeletePaletteFragment extends ZWBaseNormal1DialogFragment {
    @Override
    protected View createContentView() {
        View alertDialogView = super.createDefaultView();
        messageText.setText(ResourceIds.StringRes.DeletePalette);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller must set this argument, because getInt returns 0 when the key is
                // absent and index 0 would then be reported.
                bundle.putInt("deletePaletteIndex", getArguments().getInt("deletePaletteIndex"));
                intent.putExtras(bundle);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        });
        return alertDialogView;
    }
}
