package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;

/**
 * Confirms that the password email was sent, naming the address from ZWCPUserManager. It can only be closed
 * with OK.
 */
public final class ZWPwSendSuccessFragment extends ZWBaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dlg = new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).
                setMessage(String.format(getString(R.string.ForgetPwEmailSent2), ZWCPUserManager.getInstance().getEmail())).
                setPositiveButton(R.string.OK, null).
                create();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }
}
