/*
 * A single-button notice whose message id and completion callback are static fields, so the caller
 * must set both before showing it. OK dismisses the dialog, runs the callback once and clears it,
 * so each showing needs a fresh callback.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.view.View;

public class ZWReOAuthFragment extends ZWBaseNormal1DialogFragment {

    public interface OAuthCallback {
        void onDone();
    }

    public static int titleId;
    public static OAuthCallback callback;

    @Override
    protected View createContentView() {
        View view = super.createDefaultView();
        messageText.setText(titleId);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                callback.onDone();
                callback = null;
            }
        });
        cancelButton.setVisibility(View.GONE);
        return view;
    }
}
