package com.ElreVan.Api.Fragment.Dialog;

import android.app.DialogFragment;
import android.view.View;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;

/**
 * File-operation dialog with a title and save, save-as and cancel buttons.
 */
public final class ZWSaveFragment extends ZWBaseNormal2DialogFragment {

    @Override
    protected View createView () {
        View.OnClickListener saveAction = new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                getDialog ().dismiss ();
                // When shouldConfirmUpload() is true, the user is asked first through ZWSaveConfirmFragment. It is
                // not cancelable, so its ok (saveFile) or cancel (saveAs) button decides.
                if (!((ZWDwgViewerActivity) getActivity ()).shouldConfirmUpload ()) {
                    ((ZWDwgViewerActivity) getActivity ()).saveFile ();
                }
                else {
                    DialogFragment dialog = new ZWSaveConfirmFragment ();
                    dialog.setCancelable (false);
                    dialog.show (getActivity ().getFragmentManager (), null);
                }
            }
        };
        // Makes the same saveAs call as ZWSaveConfirmFragment's cancel button.
        View.OnClickListener saveAsAction = new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                getDialog ().dismiss ();
                ((ZWDwgViewerActivity) getActivity ()).saveAs ();
            }
        };

        int title = R.string.FileOperation;
        int save = R.string.Save;
        int saveAs = R.string.SaveAs;
        int cancel = R.string.Cancel;

        // The base view is built first. titleView, messageView and the buttons are touched only
        // after this call.
        View ret = super.createView ();
        this.titleView.setText (title);
        this.messageView.setVisibility (View.GONE);

        this.okButton.setText (save);
        this.okButton.setOnClickListener (saveAction);
        this.neutralButton.setVisibility (View.VISIBLE);
        this.neutralButton.setText (saveAs);
        this.neutralButton.setOnClickListener (saveAsAction);

        this.cancelButton.setText (cancel);
        this.cancelButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                getDialog ().dismiss ();
            }
        });

        ElreVan_Api_ApplicationContext.getInstance ();

        return ret;
    }
}
