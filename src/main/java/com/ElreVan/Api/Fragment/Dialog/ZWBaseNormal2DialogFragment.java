/*
 * Base for a three-button message dialog that adds a neutral button to title, message, cancel and
 * OK. onCreateDialog inflates the layout through createView and wraps it in an AlertDialog that
 * cannot be dismissed by an outside touch or by the back key. Cancel dismisses the dialog by
 * default. OK and neutral are left without listeners for subclasses to wire up.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ElreVan.Api.R;

public class ZWBaseNormal2DialogFragment extends ZWBaseDialogFragment{
    protected TextView titleView;
    protected TextView messageView;
    protected TextView cancelButton;
    protected TextView okButton;
    protected TextView neutralButton;

    /**
     * The found views are stored in fields so that subclass code that runs after onCreateDialog
     * can set text and listeners on them.
     */
    protected View createView(){
        LayoutInflater factory = getActivity().getLayoutInflater();
        View textEntryView = factory.inflate(R.layout.dialog_normal2, null, false);
        titleView = (TextView) textEntryView.findViewById(R.id.titleText);
        messageView = (TextView) textEntryView.findViewById(R.id.messageText);
        cancelButton = (TextView) textEntryView.findViewById(R.id.cancelBtn);
        // Subclasses may replace this listener. Until they do, cancel only closes the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        okButton = (TextView) textEntryView.findViewById(R.id.okBtn);
        neutralButton = (TextView) textEntryView.findViewById(R.id.neutralBtn);
        return textEntryView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = createView();
        AlertDialog dialog = new AlertDialog.Builder(getActivity(),R.style.ZWDialogStyle).setView(view).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes it, so back presses never close this dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }
}
