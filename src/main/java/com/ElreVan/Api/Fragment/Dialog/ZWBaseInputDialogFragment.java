/*
 * Builds a modal dialog for text input on top of ZWBaseDialogFragment. onCreateDialog calls
 * createView, which inflates the input layout and stores the title, message, input field and
 * button views in protected fields so subclasses can fill them in and attach listeners. The dialog
 * ignores touches outside it and swallows the back key, so only the layout's own buttons can close
 * it. hideKeyboard depends on inputField having been set by createView.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ElreVan.Api.R;

public class ZWBaseInputDialogFragment extends ZWBaseDialogFragment {
    protected TextView titleView;
    protected TextView messageView;
    protected EditText inputField;
    protected TextView cancelButton;
    protected TextView okButton;

    /**
     * Subclasses may override this to use another layout. Any field an override does not assign
     * stays null, because nothing else sets these fields.
     */
    protected View createView() {
        LayoutInflater factory = getActivity().getLayoutInflater();
        View textEntryView = factory.inflate(R.layout.dialog_input, null, false);
        titleView = (TextView) textEntryView.findViewById(R.id.titleText);
        messageView = (TextView) textEntryView.findViewById(R.id.messageText);
        inputField = (EditText) textEntryView.findViewById(R.id.inputField);
        cancelButton = (TextView) textEntryView.findViewById(R.id.cancelBtn);
        okButton = (TextView) textEntryView.findViewById(R.id.okBtn);

        return textEntryView;
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // inputField is null before createView has run, and also when the layout has no view with
        // that id; the check skips hiding the keyboard in those cases.
        if (inputField != null) {
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = createView();
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.ZWDialogStyle).setView(view).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes the back press, so it cannot dismiss the dialog
        // whatever cancelable flag ends up applied. Every other key passes through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }
}
