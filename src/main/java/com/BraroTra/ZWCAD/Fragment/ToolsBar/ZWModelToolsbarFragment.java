/*
 * Dialog fragment that lists the drawing's layouts from the native engine as single-choice rows,
 * with the current layout checked, and switches to the tapped one. Tapping a row logs an analytics
 * event, passes the row index to the native switch and dismisses the dialog. Back or a touch
 * outside cancels without switching.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.BraroTra.ZWCAD.Fragment.Dialog.ZWBaseDialogFragment;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.Analytics;

public final class ZWModelToolsbarFragment extends ZWBaseDialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Row positions go straight to switchLayoutToIndex, so the list order must match the
        // engine's layout indices.
        String[] layouts = (String[]) ZWDwgJni.getLayoutList();
        ArrayAdapter<String> layoutAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, layouts);
        int currentLayout = ZWDwgJni.getOldAcivityLayoutIndex();

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.SwitchLayout)
                .setSingleChoiceItems(layoutAdapter, currentLayout, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Analytics.trackEvent("Use Modeling Tools");
                        ZWDwgJni.switchLayoutToIndex(which);
                        dialogInterface.dismiss();
                    }

                })
                .create();

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }
}
