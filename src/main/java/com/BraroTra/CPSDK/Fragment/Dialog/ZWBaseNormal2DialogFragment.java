/*
 * Provides the same non-cancelable dialog shell as the single-action variant, but with a third,
 * neutral button. createContentView inflates a fixed layout and stores the title, message, cancel,
 * ok and neutral views in protected fields. It also sets the title to the app name and makes
 * cancel dismiss the dialog. Subclasses call super.createContentView and then set texts,
 * visibility and listeners, including on ok and neutral, which get no handlers here.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.BraroTra.CPSDK.ResourceIds;

public class ZWBaseNormal2DialogFragment extends ZWBaseDialogFragment {
    protected TextView titleText;
    protected TextView messageText;
    protected TextView cancelButton;
    protected TextView okButton;
    /**
     * This button is looked up here, but its visibility is left to the layout and to subclasses.
     */
    protected TextView neutralButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = createContentView();

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), ResourceIds.StyleRes.ZWDialogStyle).
                setView(contentView).
                create();
        // The cancel flags are cleared so that neither a back press nor an outside touch can close
        // the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    protected View createContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertDialogView = inflater.inflate(ResourceIds.LayoutRes.dialog_normal2, null, false);

        titleText = (TextView) alertDialogView.findViewById(ResourceIds.IdRes.titleText);
        titleText.setText(ResourceIds.StringRes.app_name);
        messageText = (TextView) alertDialogView.findViewById(ResourceIds.IdRes.messageText);
        cancelButton = (TextView) alertDialogView.findViewById(ResourceIds.IdRes.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        okButton = (TextView) alertDialogView.findViewById(ResourceIds.IdRes.okBtn);
        neutralButton = (TextView) alertDialogView.findViewById(ResourceIds.IdRes.neutralBtn);
        return alertDialogView;
    }
}
