/*
 * Asks what to do with the open drawing before it is closed, or before another file is opened when
 * the ViewNewFile argument is true, in a dialog that the back key and outside taps cannot dismiss.
 * When ZWDwgJni reports changes, the dialog has three buttons: a positive one, a neutral save
 * button and Cancel. The neutral button calls saveAsAndExit when the viewer bridge says the file
 * is not the latest, and otherwise a save that may first show an upload confirmation. When nothing
 * changed, only Open/Close and Cancel are shown. Every action is a call on the hosting activity,
 * which is cast to ZWDwgViewerActivity, so the fragment must be shown from that activity.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWApplication;

public final class ZWFileExitFragment extends ZWBaseDialogFragment
{
    /**
     * Key under which newInstance stores the flag and onCreateDialog reads it back, so both must
     * use this same field.
     */
    private static String viewNewFileKey = "ViewNewFile";

    /**
     * The flag travels in the arguments bundle, which Android keeps when it recreates the
     * fragment; true means the dialog comes before opening another file, false before closing the
     * drawing.
     */
    public static ZWFileExitFragment newInstance(final boolean viewNewFile)
    {
        ZWFileExitFragment fragment = new ZWFileExitFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(viewNewFileKey, viewNewFile);

        fragment.setArguments(bundle);

        return fragment;
    }

    /*** Overrided Methods ***/
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final boolean viewNewFile = getArguments().getBoolean(viewNewFileKey);

        // Each label is picked by the flag: for example, with viewNewFile true the title is
        // ViewNewFile, the positive text OpenWithoutSaving and the neutral text SaveAndOpen.
        final int titleId = viewNewFile ? R.string.ViewNewFile : R.string.CloseDrawing;
        final int positiveTextId = viewNewFile ? R.string.OpenWithoutSaving : R.string.CloseWithoutSaving;
        int neutralTextId = viewNewFile ? R.string.SaveAndOpen : R.string.SaveAndClose;
        // When the drawing is not the latest, the save button gets a save-as label, which matches
        // saveAsListener being chosen below.
        neutralTextId = !ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().isLatestFile() ?
                (viewNewFile ? R.string.SaveAsAndOpen : R.string.SaveAsAndClose) : neutralTextId;
        // Used only by the dialog for an unmodified drawing, which has no save button.
        final int openCloseTextId = viewNewFile ? R.string.Open : R.string.Close;

        // The positive button is wired to this listener in all three dialog variants, so every one
        // of them ends in exitAndSave on the activity.
        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ((ZWDwgViewerActivity) getActivity()).exitAndSave();
            }
        };

        final DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The activity decides whether an upload must be confirmed; the confirmation
                // dialog is made non-cancelable so that the user has to answer it, and without
                // confirmation the drawing is saved and closed at once.
                if (((ZWDwgViewerActivity)getActivity()).shouldConfirmUpload())
                {
                    ZWFileExitConfirmFragment fragment = new ZWFileExitConfirmFragment();
                    fragment.setCancelable(false);
                    fragment.show(getFragmentManager(), null);
                }
                else
                {
                    ((ZWDwgViewerActivity) getActivity()).saveAndExit();
                }
            }
        };

        // Attached only when the drawing is modified and the bridge reports that it is not the
        // latest file.
        final DialogInterface.OnClickListener saveAsListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ((ZWDwgViewerActivity) getActivity()).saveAsAndExit();
            }
        };

        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The pending file is cleared only when this dialog came before opening a new
                // file, so cancelling a plain close leaves it in place.
                ZWApplication application = (ZWApplication)getActivity().getApplicationContext();
                if (viewNewFile && application.hasPendingFile())
                {
                    application.clearPendingFile();
                }
            }
        };

        final android.app.AlertDialog alertDialog;

        // isLatestFile is queried again here, as it was for the neutral label, so the label and
        // the listener match as long as both calls return the same value.
        if (ZWDwgJni.isModified())
        {
            if (!ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().isLatestFile())
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(titleId)
                        .setPositiveButton(positiveTextId, positiveListener)
                        .setNeutralButton(neutralTextId, saveAsListener)
                        .setNegativeButton(R.string.Cancel, cancelListener)
                        .create();
            else
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(titleId)
                        .setPositiveButton(positiveTextId, positiveListener)
                        .setNeutralButton(neutralTextId, neutralListener)
                        .setNegativeButton(R.string.Cancel, cancelListener)
                        .create();
        }
        else
        {
            // With nothing to save there is no neutral button, and the positive button carries the
            // plain Open or Close label.
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(titleId)
                    .setPositiveButton(openCloseTextId, positiveListener)
                    .setNegativeButton(R.string.Cancel, cancelListener)
                    .create();
        }

        // Back key and outside taps are turned off, so the dialog closes only through a button and
        // its listener, which is how Cancel gets to clear a pending file.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }
}
