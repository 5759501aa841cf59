/*
 * Confirms deleting one block definition held by the palette manager, showing its name in the
 * message. On OK it returns the block's index to the target fragment as the deleteBlockIndex
 * extra. newInstance stores the index in the arguments and onCreateDialog reads it back; Cancel
 * closes with no result.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ElreVan.Api.Utilities.ZcPaletteManager;
import com.BraroTra.ZWCAD.R;

public final class ZWDeleteBlockFragment extends ZWBaseDialogFragment {
    public static ZWDeleteBlockFragment newInstance(int blockIndex) {
        ZWDeleteBlockFragment f = new ZWDeleteBlockFragment();
        Bundle args = new Bundle();
        args.putInt("deleteBlockIndex", blockIndex);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // getArguments must be non-null here, so instances must come from newInstance. The index
        // is final so that the OK listener can capture it.
        final int blockIndex = bundle.getInt("deleteBlockIndex");
        String blockName = ZcPaletteManager.getInstance().getBlockDefName(blockIndex);
        // For example, a block named Door gives the Delete string, a space, Door and a question
        // mark.
        String message = String.format("%s %s?", getResources().getString(R.string.Delete), blockName);

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("deleteBlockIndex", blockIndex);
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
