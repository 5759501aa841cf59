/*
 * A file-operation dialog with Save, Save As and Cancel, built on the two-button base layout with
 * its neutral button made visible. Save either saves directly or, when the activity reports that
 * insert is allowed, opens ZWSaveConfirmFragment as a second step. Save As calls saveAsCurrent.
 * The host must be a ZWDwgViewerActivity because both listeners cast to it. The listeners are
 * created first and attached after the base view exists.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.view.View;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.CPSDKApplication;
import com.BraroTra.CPSDK.ResourceIds.StringRes;

public final class ZWSaveFragment extends ZWBaseNormal2DialogFragment {

    @Override
    protected View createContentView() {
        View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                // When insert is allowed, saving first goes through ZWSaveConfirmFragment.
                // That dialog is not cancelable, so the user must choose save or save-as.
                if (((ZWDwgViewerActivity) getActivity()).isInsertAllowed()) {
                    ZWSaveConfirmFragment fragment = new ZWSaveConfirmFragment();
                    fragment.setCancelable(false);
                    // The confirm dialog is shown through the activity's FragmentManager with no
                    // tag, because this dialog has already been dismissed.
                    fragment.show(getActivity().getFragmentManager(), null);
                } else {
                    ((ZWDwgViewerActivity) getActivity()).saveCurrent();
                }
            }
        };
        View.OnClickListener saveAsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                ((ZWDwgViewerActivity) getActivity()).saveAsCurrent();
            }
        };
        View view = super.createContentView();
        titleText.setText(StringRes.FileOperation);
        // No message text is shown, only the title and the three buttons.
        messageText.setVisibility(View.GONE);
        okButton.setText(StringRes.Save);
        okButton.setOnClickListener(saveListener);
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(StringRes.SaveAs);
        // Save As is on the neutral button, which the base layout needs made visible first.
        neutralButton.setOnClickListener(saveAsListener);
        cancelButton.setText(StringRes.Cancel);
        // Cancel only dismisses and triggers no file operation.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        CPSDKApplication application = (CPSDKApplication) getActivity().getApplicationContext();
        return view;
    }
}
