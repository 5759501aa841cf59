/*
 * Asks whether to delete a palette and, on OK, sends the index given to newInstance back to the
 * target fragment as the deletePaletteIndex extra. The message is a fixed string, so the index is
 * never shown, and Cancel sends nothing.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;

public final class ZWDeletePaletteFragment extends ZWBaseDialogFragment {
    /**
     * The arguments and the result Intent use the same key, deletePaletteIndex.
     */
    public static ZWDeletePaletteFragment newInstance(int paletteIndex) {
        ZWDeletePaletteFragment f = new ZWDeletePaletteFragment();
        Bundle args = new Bundle();
        args.putInt("deletePaletteIndex", paletteIndex);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.DeletePalette)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Reads the index when OK is clicked rather than when the dialog is built;
                        // if the key is missing, Bundle.getInt returns 0.
                        intent.putExtra("deletePaletteIndex", getArguments().getInt("deletePaletteIndex"));
                        int requestCode = getTargetRequestCode();
                        Fragment targetFragment = getTargetFragment();
                        targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, intent);
                    }
                })
                .setNegativeButton(R.string.Cancel, null).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
