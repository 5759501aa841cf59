/*
 * Supplies a non-cancelable dialog shell with a title, a message and ok and cancel buttons.
 * onCreateDialog takes its content from createContentView, which returns null here. Subclasses
 * therefore override it and build the view through createDefaultView, or through inflateView with
 * their own layout. inflateView fills the protected view fields, sets the title to the app name
 * and makes cancel dismiss the dialog. The ok button gets no listener here, so the subclass must
 * set one.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.BraroTra.CPSDK.ResourceIds;

public class ZWBaseNormal1DialogFragment extends ZWBaseDialogFragment {
    protected TextView titleText;
    protected TextView messageText;
    protected TextView cancelButton;
    protected TextView okButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = createContentView();

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), ResourceIds.StyleRes.ZWDialogStyle).
                setView(contentView).
                create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    protected View createDefaultView() {
        return inflateView(0);
    }

    /**
     * Subclasses must override this method, because the base version gives the dialog no content
     * view.
     */
    protected View createContentView() {
        return null;
    }

    protected View inflateView(int layoutId) {
        // Zero selects the default layout. Any other layout must contain titleText, messageText,
        // cancelBtn and okBtn, since each one is looked up and the title and cancel views are used
        // right away.
        if (0 == layoutId) {
            layoutId = ResourceIds.LayoutRes.dialog_normal1;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertDialogView = inflater.inflate(layoutId, null, false);

        titleText = (TextView) alertDialogView.findViewById(ResourceIds.IdRes.titleText);
        titleText.setText(ResourceIds.StringRes.app_name);
        messageText = (TextView) alertDialogView.findViewById(ResourceIds.IdRes.messageText);
        cancelButton = (TextView) alertDialogView.findViewById(ResourceIds.IdRes.cancelBtn);
        // This is a default dismiss handler; a subclass can replace it by setting its own listener
        // after calling this method.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        okButton = (TextView) alertDialogView.findViewById(ResourceIds.IdRes.okBtn);
        return alertDialogView;
    }
}
