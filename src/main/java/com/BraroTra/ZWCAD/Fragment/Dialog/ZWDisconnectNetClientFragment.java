/*
 * Asks for confirmation before disconnecting a named network client, putting the name passed to
 * newInstance into the message. On OK it reports RESULT_OK with no data to the target fragment,
 * and Cancel closes without calling the target.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;

public class ZWDisconnectNetClientFragment extends ZWBaseDialogFragment {
    /**
     * Bundle key that newInstance and onCreateDialog both use to pass the client name.
     */
    private static String clientNameKey = "ClientName";

    public static ZWDisconnectNetClientFragment newInstance(String clientName)
    {
        ZWDisconnectNetClientFragment f = new ZWDisconnectNetClientFragment();
        Bundle args = new Bundle();
        args.putString(clientNameKey,clientName);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String clientName = bundle.getString(clientNameKey);

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(String.format(getResources().getString(R.string.DisconnectNetClient), clientName ))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int requestCode = getTargetRequestCode();
                        Fragment targetFragment = getTargetFragment();
                        targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton(R.string.Cancel, null).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
