/*
 * Base for a two-button message dialog. onCreateDialog asks createContentView for the view and
 * wraps it in a non-dismissable AlertDialog. createContentView returns null here, so a subclass
 * supplies the view, normally by calling inflateView with its own layout. inflateView caches the
 * standard views in protected fields and makes cancel dismiss the dialog by default.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ElreVan.Api.R;

public class ZWBaseNormal1DialogFragment extends ZWBaseDialogFragment {
    protected TextView titleView;
    protected TextView messageView;
    protected TextView cancelButton;
    protected TextView okButton;
    protected LinearLayout dialogLayout;

    /**
     * This hook is what onCreateDialog actually uses; createView is not called from here.
     */
    protected View createContentView() {
        return null;
    }

    protected View createView() {
        return inflateView(0);
    }

    /**
     * Passing 0 selects dialog_normal1. Any other layout must contain a cancelBtn, because the
     * cancel button is dereferenced right after lookup.
     */
    protected View inflateView(int layoutId) {
        if (0 == layoutId) layoutId = R.layout.dialog_normal1;

        LayoutInflater factory = getActivity().getLayoutInflater();
        View view = factory.inflate(layoutId, null, false);
        titleView = view.findViewById(R.id.titleText);
        messageView = view.findViewById(R.id.messageText);
        cancelButton = view.findViewById(R.id.cancelBtn);
        // Default cancel behaviour; subclasses replace it by setting their own listener after this
        // call. okButton gets no listener here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        okButton = view.findViewById(R.id.okBtn);
        dialogLayout = view.findViewById(R.id.dialogLayout);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = createContentView();
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.ZWDialogStyle).setView(view).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Consuming the back key keeps the dialog open until one of its buttons dismisses it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }
}
