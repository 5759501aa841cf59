/*
 * Builds the prompt shown when the user leaves the open drawing, either to close it or to view
 * another file, chosen by the viewNewFile flag. createView picks the label set from that flag. It
 * then wires the buttons by whether ZWDwgJni reports the drawing as modified and whether the
 * viewer bridge says the file is latest and modifiable. Each button dismisses this dialog and then
 * calls into the hosting activity, which must be a ZWDwgViewerActivity because every handler casts
 * getActivity() to it.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_DwgViewerBridge;

import java.util.HashMap;

public final class ZWFileExitFragment extends ZWBaseNormal2DialogFragment {

    private static String argViewNewFile = "ViewNewFile";

    /**
     * Stores the flag in the arguments bundle, where createView reads it back under the
     * argViewNewFile key.
     */
    public static ZWFileExitFragment newInstance (boolean viewNewFile) {
        ZWFileExitFragment instance = new ZWFileExitFragment ();
        Bundle bundle = new Bundle ();
        bundle.putBoolean (argViewNewFile, viewNewFile);
        instance.setArguments (bundle);
        return instance;
    }

    @Override
    protected View createView () {
        ElreVan_Api_DwgViewerBridge dwgViewerBridge = ElreVan_Api_ApplicationContext.getInstance ().getDwgViewerBridge ();
        boolean viewNewFile = getArguments ().getBoolean (argViewNewFile);
        int exitTitle = viewNewFile ? R.string.ViewNewFile : R.string.CloseDrawing;
        int exitAndIgnore = viewNewFile ? R.string.OpenWithoutSaving : R.string.CloseWithoutSaving;
        int exitAndSave = viewNewFile ? R.string.SaveAndOpen : R.string.SaveAndClose;
        // Save becomes save-as whenever the file is not the latest or cannot be modified. The same
        // test below picks saveAsAndExit as the handler, so the label and the action agree. For
        // example, viewNewFile true with a file that is not the latest gives SaveAsAndOpen.
        if (!(dwgViewerBridge.isLatestFile () && dwgViewerBridge.fileCanModify ())) {
            exitAndSave = viewNewFile ? R.string.SaveAsAndOpen : R.string.SaveAsAndClose;
        }
        int cancel = R.string.Cancel;
        int exit = viewNewFile ? R.string.Open : R.string.Close;
        // The base view is built here, and titleView, messageView and the buttons are touched only
        // after this call.
        View ret = super.createView ();
        this.titleView.setText (exitTitle);
        this.messageView.setVisibility (View.GONE);

        View.OnClickListener onClickExitAndIgnore = new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                getDialog ().dismiss ();
                ((ZWDwgViewerActivity) getActivity ()).exitAndSave ();
            }
        };

        View.OnClickListener onClickSaveAndExit = new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                getDialog ().dismiss ();
                // When shouldConfirmUpload() returns true, saving goes through ZWFileExitConfirmFragment. That
                // dialog is not cancelable, so back or an outside touch won't dismiss it.
                if (((ZWDwgViewerActivity) getActivity ()).shouldConfirmUpload ()) {
                    DialogFragment dialog = new ZWFileExitConfirmFragment ();
                    dialog.setCancelable (false);
                    dialog.show (getActivity ().getFragmentManager (), null);
                }
                else {
                    ((ZWDwgViewerActivity) getActivity ()).saveAndExit ();

                    // Records an event named save with postion set to exit, and only on the direct
                    // save path, not when the confirm dialog is shown instead.
                    HashMap<String, String> postion = new HashMap<String, String> ();
                    postion.put ("postion", "exit");
                    ElreVan_Api_CollectInfo2.logEvent (0, "save", postion);
                }
            }
        };

        View.OnClickListener onClickCopyAndExit = new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                getDialog ().dismiss ();
                ((ZWDwgViewerActivity) getActivity ()).saveAsAndExit ();
            }
        };

        View.OnClickListener onClickCancel = new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                getDialog ().dismiss ();

                ElreVan_Api_ApplicationContext context = ElreVan_Api_ApplicationContext.getInstance ();
                // The current file is popped only when viewing a new file and the context holds
                // one, so cancelling a plain close changes nothing in the context.
                if (viewNewFile && context.hasNewFile ()) {
                    context.popCurrentFile ();
                }
            }
        };

        // With unsaved changes, the ok button carries the without-saving label and the neutral
        // button is shown for saving. With none, only the plain Open or Close label and cancel are
        // set, and the neutral button is not made visible here. Both branches give the ok button
        // the same exitAndSave handler.
        if (ZWDwgJni.isModified ()) {
            this.okButton.setText (exitAndIgnore);
            this.neutralButton.setVisibility (View.VISIBLE);
            this.neutralButton.setText (exitAndSave);
            this.okButton.setOnClickListener (onClickExitAndIgnore);

            if (dwgViewerBridge.isLatestFile () && dwgViewerBridge.fileCanModify ()) {
                this.neutralButton.setOnClickListener (onClickSaveAndExit);
            }
            else {
                this.neutralButton.setOnClickListener (onClickCopyAndExit);
            }
        }
        else {
            this.okButton.setText (exit);
            this.okButton.setOnClickListener (onClickExitAndIgnore);
        }

        this.cancelButton.setText (cancel);
        this.cancelButton.setOnClickListener (onClickCancel);

        return ret;
    }
}
