/*
 * One-button notice whose message id and ok action come from static fields, so they are shared by
 * every instance and must be set before the dialog builds its view.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.view.View;

public class ZWReOAuthFragment extends ZWBaseNormal1DialogFragment {

    public static int titleId;
    public static ActionCallback pendingAction;

    @Override
    protected View createContentView() {
        View view = super.createView();
        messageView.setText(titleId);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                if (pendingAction != null) {
                    pendingAction.onAction();
                    // Cleared after running, so the pending action fires at most once.
                    pendingAction = null;
                }
            }
        });

        cancelButton.setVisibility(View.GONE);

        return view;
    }

    public interface ActionCallback {
        public void onAction ();
    }
}
