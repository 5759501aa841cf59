/*
 * Shows a message with the app name as its title and an OK button, optionally with a Cancel
 * button, and reports an OK press to whoever asked for it. The factories pack the message, the
 * button text, the cancel flag, a request code and an optional context string into the arguments.
 * On OK the result goes to the target fragment if one is set. Otherwise it goes to the hosting
 * activity through ResultListener, but only when the request code is non-zero. The context string
 * is echoed back in the result Intent so the caller can tell which prompt was answered.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;

public final class ZWMessageFragment extends ZWBaseDialogFragment {

    /**
     * With a request code of 0, a hosting ResultListener activity is not notified; only a target
     * fragment gets a result.
     */
    public static ZWMessageFragment newInstance(String message) {
        return newInstanceFull(message, R.string.OK, false, 0, null);
    }

    public static ZWMessageFragment newInstanceWithCancel(String message, boolean cancelBtn, int requestCode, String context) {
        return newInstanceFull(message, R.string.OK, cancelBtn, requestCode, context);
    }

    public static ZWMessageFragment newInstanceFull(String message, int okStringId, boolean cancelBtn, int requestCode, String context) {
        ZWMessageFragment f = new ZWMessageFragment();

        Bundle args = new Bundle();
        args.putString("Message", message);
        args.putInt("OkStringId", okStringId);
        args.putBoolean("cancelBtn", cancelBtn);
        args.putInt("RequestCode", requestCode);
        if (context != null)
            args.putString("Context", context);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int okStringId;
        // Falls back to the stock OK text if the arguments lack the key.
        if (getArguments().containsKey("OkStringId")) {
            okStringId = getArguments().getInt("OkStringId");
        } else {
            okStringId = R.string.OK;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(getArguments().getString("Message"));

        // The OK listener is attached only when someone can receive the result. onClick repeats
        // the same test and checks the target fragment first.
        if (getTargetFragment() != null
                || (getActivity() instanceof ResultListener) && getArguments().getInt("RequestCode") != 0) {
            builder.setPositiveButton(okStringId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    if (getTargetFragment() != null) {
                        getArguments().getString("Context");
                        Intent intent = new Intent();
                        intent.putExtra("Context", ZWMessageFragment.this.getArguments().getString("Context"));
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    } else if (getActivity() instanceof ResultListener && getArguments().getInt("RequestCode") != 0) {
                        getArguments().getString("Context");
                        Intent intent = new Intent();
                        intent.putExtra("Context", getArguments().getString("Context"));
                        ((ResultListener) getActivity()).onResult(true, getArguments().getInt("RequestCode"), intent);
                    }
                }
            });
        } else {
            // With nobody to notify, OK just closes the dialog.
            builder.setPositiveButton(okStringId, null);
        }

        if (getArguments().getBoolean("cancelBtn")) {
            // Cancel closes the dialog without reporting anything.
            builder.setNegativeButton(R.string.Cancel, null);
        }

        return builder.create();
    }

    public interface ResultListener {
        /**
         * On the OK path result is true, and requestCode is the one passed to the factory.
         */
        void onResult(boolean result, int requestCode, Intent intent);
    }
}
