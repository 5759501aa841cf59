/*
 * Asks the user to confirm an action, naming it inside the NotWifiStateConfirmDoSomething string.
 * showConfirm creates the dialog with the action type in its arguments and with a target fragment
 * and request code. Both ok and cancel report back through the target's onActivityResult, with
 * RESULT_OK or RESULT_CANCELED. Ok also stores the "do not remind again" checkbox state in the
 * static remindAgainSetting, which is shared with the exit confirmation dialog.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.BraroTra.CPSDK.ResourceIds;

import java.util.Locale;

public final class ZWConfirmDoSomethingFragment extends ZWBaseNormal1DialogFragment {

    /**
     * This static is written by this class's ok handler and by ZWFileExitConfirmFragment. It holds
     * the last checkbox state in memory and is not persisted as a preference.
     */
    public static boolean remindAgainSetting;

    /**
     * The type selects the action name inserted into the message; NONE inserts an empty string.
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

    /**
     * The request code comes back unchanged as the first argument of the target's
     * onActivityResult, so a caller can tell several confirmations apart. The dialog is shown
     * through the target fragment's activity, so that fragment must be attached.
     */
    public static void showConfirm(Fragment fragment, ConfirmType type, int requestCode) {
        ZWConfirmDoSomethingFragment f = new ZWConfirmDoSomethingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ConfirmType", type);
        f.setArguments(bundle);
        f.setTargetFragment(fragment, requestCode);
        f.setCancelable(false);
        f.show(fragment.getActivity().getFragmentManager(), null);
    }

    @Override
    protected View createContentView() {
        // Besides the views that inflateView looks up, the reminder layout must hold the
        // doNotRemindAgain checkbox.
        View alertDialogView = super.inflateView(ResourceIds.LayoutRes.dialog_normal1_remainder);

        final CheckBox remindAgainCheckBox = (CheckBox) alertDialogView.findViewById(ResourceIds.IdRes.doNotRemindAgain);

        // The message stays empty when the arguments or the type are missing, so the format below
        // gets an empty action name, the same as for NONE.
        String msg = "";
        if (getArguments() != null) {
            ConfirmType type = (ConfirmType) getArguments().getSerializable("ConfirmType");

            if (type != null) {
                switch (type) {
                    case DOWNLOAD:
                        msg = getResources().getString(ResourceIds.StringRes.Download);
                        break;
                    case MOVE:
                        msg = getResources().getString(ResourceIds.StringRes.Move);
                        break;
                    case COPY:
                        msg = getResources().getString(ResourceIds.StringRes.Copy);
                        break;
                    case UPLOAD:
                        msg = getResources().getString(ResourceIds.StringRes.Upload);
                        break;
                    case RENAME:
                        msg = getResources().getString(ResourceIds.StringRes.Rename);
                        break;
                    case SAVE:
                        msg = getResources().getString(ResourceIds.StringRes.Save);
                        break;
                    case SAVE_AS:
                        msg = getResources().getString(ResourceIds.StringRes.SaveAs);
                        break;
                    case NONE:
                        msg = "";
                        break;
                }
            }
        }
        // The format string takes the action name as its only argument; for example, DOWNLOAD
        // places the Download string into it.
        String message = String.format(Locale.getDefault(),
                getResources().getString(ResourceIds.StringRes.NotWifiStateConfirmDoSomething), msg);

        messageText.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ZWConfirmDoSomethingFragment d = ZWConfirmDoSomethingFragment.this;
                d.getDialog().dismiss();

                // The checkbox state is stored only on ok; cancel leaves the previous value of
                // remindAgainSetting in place.
                remindAgainSetting = remindAgainCheckBox.isChecked();
                // No Intent is passed, so the target receives null as its data.
                d.getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }
        });
        return alertDialogView;
    }

}
