/*
 * Asks the user to confirm a save, using a message with the Save label formatted in and a
 * do-not-remind checkbox from the dialog_normal1_remainder layout. OK saves the current file and
 * records the checkbox state. Cancel does not abort but switches to save-as. Both buttons cast the
 * host to ZWDwgViewerActivity.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.view.View;
import android.widget.CheckBox;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.ResourceIds.IdRes;
import com.BraroTra.CPSDK.ResourceIds.LayoutRes;
import com.BraroTra.CPSDK.ResourceIds.StringRes;

import java.util.Locale;

/**
 * Dialog for save
 */

public final class ZWSaveConfirmFragment extends ZWBaseNormal1DialogFragment {
    @Override
    protected View createContentView() {
        View view = super.inflateView(LayoutRes.dialog_normal1_remainder);
        final CheckBox remindCheckBox = (CheckBox) view.findViewById(IdRes.doNotRemindAgain);
        String message = String.format(Locale.getDefault(),
                getResources().getString(StringRes.NotWifiStateConfirmDoSomething),
                getResources().getString(StringRes.Save));
        messageText.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                // This static flag is written only on OK; cancelling leaves its previous value.
                ZWConfirmDoSomethingFragment.remindAgainSetting = remindCheckBox.isChecked();
                ((ZWDwgViewerActivity) getActivity()).saveCurrent();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                ((ZWDwgViewerActivity) getActivity()).saveAsCurrent();
            }
        });
        return view;
    }
}
