/*
 * Offers the premium version. A logged-in user is sent to the premium details, while anyone else
 * is offered registration and taken to the user activity. Only the positive button acts; OK just
 * closes the dialog, which cannot be cancelled by the back key or an outside touch.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Activity.ZWUserActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;

public class ZWUpgradeProPromtFragment extends ZWBaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is fixed when the dialog is built, so it reflects the login state at creation
        // time.
        int titleId = ZWCPUserManager.getInstance().isLogined() ? R.string.UpgradePro : R.string.registerToPro;
        ZWCPUserManager.getInstance().isLogined();
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setPositiveButton(R.string.ViewDetail, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Login state is checked again at click time, so the action follows the
                        // current state even if it changed after the title was chosen.
                        if (ZWCPUserManager.getInstance().isLogined())
                            ZWCPUserManager.getInstance().showPremiumVersionDetailFromActivity(getActivity(), null, null);
                        else {
                            Intent intent = new Intent(getActivity(), ZWUserActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }


                }).setNegativeButton(R.string.OK, null).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }
}
