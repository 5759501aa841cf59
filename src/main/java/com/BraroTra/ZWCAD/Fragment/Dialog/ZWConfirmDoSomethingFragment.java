/*
 * Asks the user to confirm an action such as download, move or save, puts the action's localized
 * name into a shared message, and reports the answer to a target fragment through
 * onActivityResult. showConfirm stores the action in the arguments and sets the target and request
 * code, and onCreateDialog reads them back when it builds the dialog. OK saves the "do not remind"
 * checkbox state in the static doNotRemind flag and then reports RESULT_OK. Cancel reports
 * RESULT_CANCELED and leaves the flag as it was.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.BraroTra.ZWCAD.R;

import java.util.Locale;

public final class ZWConfirmDoSomethingFragment extends ZWBaseDialogFragment {
    /**
     * This flag is process-wide and shared by every instance. It is set from the checkbox only
     * when OK is pressed and is never reset in this class.
     */
    public static boolean doNotRemind;
    /**
     * Names the action whose string fills the message; NONE leaves the name empty.
     */
    public enum ConfirmType {
        DOWNLOAD,
        MOVE,
        COPY,
        UPLOAD,
        RENAME,
        SAVE,
        SAVE_AS,
        NONE
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays empty when there are no arguments or no stored type, so the message is then
        // formatted with an empty name, the same as NONE.
        String doSomeThingName = "";
        if (getArguments() != null) {
            ConfirmType type = (ConfirmType) getArguments().getSerializable("ConfirmType");
            if (type != null) {
                switch (type) {
                    case NONE:
                        doSomeThingName = "";
                        break;
                    case DOWNLOAD:
                        doSomeThingName = getResources().getString(R.string.Download);
                        break;
                    case MOVE:
                        doSomeThingName = getResources().getString(R.string.Move);
                        break;
                    case COPY:
                        doSomeThingName = getResources().getString(R.string.Copy);
                        break;
                    case UPLOAD:
                        doSomeThingName = getResources().getString(R.string.Upload);
                        break;
                    case RENAME:
                        doSomeThingName = getResources().getString(R.string.Rename);
                        break;
                    case SAVE:
                        doSomeThingName = getResources().getString(R.string.Save);
                        break;
                    case SAVE_AS:
                        doSomeThingName = getResources().getString(R.string.SaveAs);
                        break;
                }
            }
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View bodyView = inflater.inflate(R.layout.confirmdosomething, null);

        final CheckBox doNotRemindBox = (CheckBox) bodyView.findViewById(R.id.doNotRemindAgain);

        // The action name is the only format argument of the message resource; for example, MOVE
        // supplies the Move string.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(bodyView)
                .setTitle(R.string.app_name)
                .setMessage(String.format(Locale.getDefault(), getResources().getString(R.string.NotWifiStateConfirmDoSomething), doSomeThingName))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doNotRemind = doNotRemindBox.isChecked();
                        int requestCode = getTargetRequestCode();
                        Fragment targetFragment = getTargetFragment();
                        // The result goes straight to the target set in showConfirm with no Intent
                        // data; the checkbox state is passed through doNotRemind instead.
                        targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int requestCode = getTargetRequestCode();
                        Fragment targetFragment = getTargetFragment();
                        targetFragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showConfirm(Fragment fragment,ConfirmType type, int requestCode)
    {
        ZWConfirmDoSomethingFragment confirm = new ZWConfirmDoSomethingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ConfirmType", type);
        confirm.setArguments(bundle);
        confirm.setTargetFragment(fragment, requestCode);
        // Also makes the fragment non-cancelable, so the dialog closes only through OK or Cancel,
        // and both of them report a result.
        confirm.setCancelable(false);
        confirm.show(fragment.getFragmentManager(),null);
    }
}
