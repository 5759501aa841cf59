/*
 * Tells the user that an image export succeeded. OK passes the exported file to the shared
 * application context's shareFile, and Cancel only closes the dialog.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.R;

public final class ZWSaveSnapshotFragment extends ZWBaseDialogFragment {
    public static final String sFileUrl = "FileUrl";

    /**
     * Stores the path in the arguments bundle rather than a field, so it survives when the
     * fragment is recreated. onCreateDialog reads it back under the sFileUrl key.
     */
    public static ZWSaveSnapshotFragment newInstance(String fileUrl) {
        ZWSaveSnapshotFragment f = new ZWSaveSnapshotFragment();

        Bundle args = new Bundle();
        args.putString(sFileUrl, fileUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.ExportImageSuccessful)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The path is read at click time from the arguments set by newInstance.
                        ElreVan_Api_ApplicationContext.getInstance().shareFile(getActivity(), getArguments().getString(sFileUrl), -1);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
        // Both calls together stop Back and outside taps from closing the dialog, so the user must
        // press OK or Cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
