/*
 * Shows the outcome of a batch operation on the file list. newInstance packs an operation type and
 * four counts (succeeded, skipped, canceled, failed) into the arguments. onCreateDialog turns each
 * non-zero count into one line, using a format string from ClientNames. The lines are shown in a
 * non-cancelable dialog whose only button is OK.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ClientNames;

public final class ZWFileListOperationResultFragment extends ZWBaseDialogFragment
{
    /**
     * Only the ints are kept, in the arguments bundle, so the counts survive the fragment being
     * recreated.
     */
    public static ZWFileListOperationResultFragment newInstance(int operationType, int successedCount, int skipedCount, int canceledCount, int failedCount)
    {
        ZWFileListOperationResultFragment f = new ZWFileListOperationResultFragment();

        Bundle args = new Bundle();
        args.putInt("OperationType", operationType);
        args.putInt("SuccessedCount", successedCount);
        args.putInt("SkipedCount", skipedCount);
        args.putInt("CanceledCount", canceledCount);
        args.putInt("FailedCount", failedCount);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // When a key is missing, the operation type falls back to 1 and each count to 0.
        int operationType = getArguments().getInt("OperationType", 1);
        int successedCount = getArguments().getInt("SuccessedCount", 0);
        int skipedCount = getArguments().getInt("SkipedCount", 0);
        int canceledCount = getArguments().getInt("CanceledCount", 0);
        int failedCount = getArguments().getInt("FailedCount", 0);

        // Starts empty; a newline is added before a line only when text already precedes it, so
        // there is never a leading newline. For example, succeeded 3, skipped 0 and failed 1 give
        // two lines: the succeeded line with 3, then the failed line with 1.
        String message = "";
        if (successedCount != 0)
        {
            String stringToBeFormated = null;
            // Type 1 selects the downloaded wording and type 2 the uploaded wording for the
            // succeeded line.
            switch (operationType)
            {
                case 1:
                    stringToBeFormated = ClientNames.getDownloadedFormat();
                    break;
                case 2:
                    stringToBeFormated = ClientNames.getUploadedFormat();
                    break;
            }
            message += String.format(stringToBeFormated, successedCount);
        }
        if (skipedCount != 0)
        {
            if (!message.isEmpty())
                message += "\n";

            message += String.format(ClientNames.getSkippedFormat(), skipedCount);
        }
        if (canceledCount != 0)
        {
            if (!message.isEmpty())
                message += "\n";

            message += String.format(ClientNames.getCanceledFormat(), canceledCount);
        }
        if (failedCount != 0)
        {
            if (!message.isEmpty())
                message += "\n";

            message += String.format(ClientNames.getFailedFormat(), failedCount);
        }

        // The OK button has a null listener, so it only dismisses the dialog; when every count is
        // zero, the message is the empty string.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.OK, null)
                .create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }
}
