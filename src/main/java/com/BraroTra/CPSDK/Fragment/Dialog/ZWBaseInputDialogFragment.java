/*
 * Builds a non-cancelable dialog whose content is an inflated input layout with a title, a
 * message, a text field and two buttons, and keeps these views in protected fields for subclasses.
 * onCreateDialog calls createContentView before the dialog is built, so an override that inflates
 * another layout must fill the same fields there. hideKeyboard closes the soft keyboard for the
 * input field's window.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroTra.CPSDK.ResourceIds;

public class ZWBaseInputDialogFragment extends ZWBaseDialogFragment {

    /**
     * These fields are set by createContentView and stay null until onCreateDialog has run.
     */
    protected TextView titleText;
    protected TextView messageText;
    protected TextView cancelButton;
    protected TextView okButton;
    protected EditText inputField;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = createContentView();

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), ResourceIds.StyleRes.ZWDialogStyle).
                setView(contentView).
                create();
        // Both cancel flags are cleared, so the dialog closes only through code, such as a button
        // handler calling dismiss.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    protected View createContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View inputView = inflater.inflate(ResourceIds.LayoutRes.dialog_input, null, false);

        titleText = (TextView) inputView.findViewById(ResourceIds.IdRes.titleText);
        messageText = (TextView) inputView.findViewById(ResourceIds.IdRes.messageText);
        inputField = (EditText) inputView.findViewById(ResourceIds.IdRes.inputField);
        cancelButton = (TextView) inputView.findViewById(ResourceIds.IdRes.cancelBtn);
        okButton = (TextView) inputView.findViewById(ResourceIds.IdRes.okBtn);
        return inputView;
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The call is skipped when no content view has been built yet, because the window token
        // comes from the input field.
        if (null != inputField) {
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }
}
