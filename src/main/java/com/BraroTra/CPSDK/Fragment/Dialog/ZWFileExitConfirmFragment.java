/*
 * Acts as the second step of the exit-with-save flow, shown by ZWFileExitFragment when the
 * activity allows insert. It reuses the reminder layout and puts the Save action name into the
 * confirmation text. Ok records the checkbox in ZWConfirmDoSomethingFragment.remindAgainSetting
 * and calls exitWithSave on the host activity, while cancel calls saveAsCurrent instead.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.view.View;
import android.widget.CheckBox;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.ResourceIds;

import java.util.Locale;

public final class ZWFileExitConfirmFragment extends ZWBaseNormal1DialogFragment {
    @Override
    protected View createContentView() {
        View alertDialogView = super.inflateView(ResourceIds.LayoutRes.dialog_normal1_remainder);

        final CheckBox remindAgainCheckBox = (CheckBox) alertDialogView.findViewById(ResourceIds.IdRes.doNotRemindAgain);

        String message = String.format(Locale.getDefault(),
                getResources().getString(ResourceIds.StringRes.NotWifiStateConfirmDoSomething),
                getResources().getString(ResourceIds.StringRes.Save));

        messageText.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                ZWConfirmDoSomethingFragment.remindAgainSetting = remindAgainCheckBox.isChecked();
                // The host must be a ZWDwgViewerActivity, or this cast throws a
                // ClassCastException.
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity)getActivity();
                activity.exitWithSave();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity)getActivity();
                // Cancel does more than dismiss: it hands over to the activity's saveAsCurrent and
                // leaves remindAgainSetting unchanged.
                activity.saveAsCurrent();
            }
        });
        return alertDialogView;
    }
}
