/*
 * Shows a list dialog of file operations for the file held in the static sMeta and reports the
 * chosen operation to the target fragment. onCreateDialog fills two parallel structures, the
 * visible labels and operationArray, so a list position maps to one of the operation codes. The
 * click handler sends that code as the result code to the target fragment's onActivityResult,
 * using the target request code. sMeta and a target fragment must both be set before the dialog is
 * shown.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Meta.ZWSyncType;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWFileTypeManager;
import com.BraroTra.ZWCAD.Utilities.ZWString;

import java.util.ArrayList;

public final class ZWOperateFileFragment extends ZWBaseDialogFragment {
    public static final int OPEN = 0;
    public static final int SAVEASCOPY = 1;
    public static final int RENAME = 2;
    public static final int SHARE = 3;
    public static final int DELETE = 4;

    /**
     * Shared by every instance. It supplies the title, the file type and the sync state, and is
     * read only when the dialog is created.
     */
    public static ZWMetaData sMeta;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sized for the most entries that can be added (all five). Index i holds the code for list
        // row i, and operationTotal is the next free slot.
        final int[] operationArray = new int[5];
        int operationTotal = 0;

        final ArrayList<String> operations = new ArrayList<String>();
        // The file type comes from the name alone. Open and Share are offered only for DWG files.
        boolean isDwgFile = ZWFileTypeManager.getFileType(sMeta.getName()) == ZWFileTypeManager.FileType.DWG;
        if (isDwgFile) {
            operations.add(getString(R.string.Open));
            operationArray[operationTotal++] = OPEN;
        }
        operations.add(getString(R.string.SaveAsCopy));
        operationArray[operationTotal++] = SAVEASCOPY;

        operations.add(getString(R.string.Rename));
        operationArray[operationTotal++] = RENAME;

        if (isDwgFile) {
            ZWMetaData.ZWSyncType synctype = sMeta.getSyncState();
            // Share is offered only in these three sync states. Any other state hides it, and
            // Delete then moves up one row.
            if (synctype == ZWMetaData.ZWSyncType.SynDownloaded || synctype == ZWMetaData.ZWSyncType.SynNotLatest || synctype == ZWMetaData.ZWSyncType.SynNone) {
                operations.add(getString(R.string.Share));
                operationArray[operationTotal++] = SHARE;
            }
        }

        operations.add(getString(R.string.Delete));
        operationArray[operationTotal++] = DELETE;

        // Example: for a non-DWG file the rows are SaveAsCopy, Rename and Delete, so which = 2
        // gives operationArray[2] = DELETE (4), not RENAME.
        Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(ZWString.lastPathComponent(sMeta.getName()))
                .setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, operations),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The data intent is null, so the receiver learns only the request
                                // code and the operation code.
                                getTargetFragment().onActivityResult(getTargetRequestCode(), operationArray[which], null);
                            }
                        })
                .create();
        return dialog;
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // Called before super so that a tap outside the list dismisses it without sending a
        // result.
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
