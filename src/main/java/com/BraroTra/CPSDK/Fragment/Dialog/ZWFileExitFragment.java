/*
 * Asks what to do with the current drawing before closing it or opening another one, and the
 * "ViewNewFile" argument chooses the labels. When ZWDwgJni reports unsaved changes, ok becomes a
 * discard action and a neutral save button appears. That button saves, possibly through
 * ZWFileExitConfirmFragment, when Config allows saving and writing, and runs save-as otherwise. Ok
 * calls exitWithoutSave on the activity in both states. Cancel dismisses and, when a new file was
 * to be viewed, calls popFile on the application if it reports an open file.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.os.Bundle;
import android.view.View;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.CPSDKApplication;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.Utilities.Config;
import com.BraroTra.CPSDK.ResourceIds;

public final class ZWFileExitFragment extends ZWBaseNormal2DialogFragment {

    private static String ARG_VIEW_NEW_FILE = "ViewNewFile";

    /**
     * Instances must be created here, because createContentView reads this flag from the fragment
     * arguments, which also keep it across recreation.
     */
    public static ZWFileExitFragment newInstance(boolean viewNewFile)
    {
        ZWFileExitFragment fragment = new ZWFileExitFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_VIEW_NEW_FILE, viewNewFile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView() {
        CPSDKApplication app = (CPSDKApplication)getActivity().getApplicationContext();
        Config config = app.getConfig();
        final boolean viewNewFile = getArguments().getBoolean(ARG_VIEW_NEW_FILE);
        // For example, viewNewFile true gives the title ViewNewFile, the discard label
        // OpenWithoutSaving, the save label SaveAndOpen and the plain label Open; false gives the
        // Close variants.
        int titleRes = viewNewFile ? ResourceIds.StringRes.ViewNewFile : ResourceIds.StringRes.CloseDrawing;
        int giveUpRes = viewNewFile ? ResourceIds.StringRes.OpenWithoutSaving : ResourceIds.StringRes.CloseWithoutSaving;
        int saveRes = viewNewFile ? ResourceIds.StringRes.SaveAndOpen : ResourceIds.StringRes.SaveAndClose;
        // Without save or write permission, the neutral label switches to the save-as wording,
        // matching the save-as listener chosen below.
        if (!config.isSaveable() || !config.isWritable()) {
            saveRes = viewNewFile ? ResourceIds.StringRes.SaveAsAndOpen : ResourceIds.StringRes.SaveAsAndClose;
        }
        int cancelRes = ResourceIds.StringRes.Cancel;
        int okRes = viewNewFile ? ResourceIds.StringRes.Open : ResourceIds.StringRes.Close;
        // The base call fills the view fields used below, which is why the labels are worked out
        // first and applied only after it.
        View alertDialogView = super.createContentView();
        titleText.setText(titleRes);
        messageText.setVisibility(View.GONE);
        // Despite its name, this handler exits without saving, and it backs the ok button in both
        // states.
        final View.OnClickListener saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
                activity.exitWithoutSave();
            }
        };
        final View.OnClickListener saveOrSaveConfirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
                // When insert is allowed, the user gets a second confirmation before saving;
                // otherwise the save-and-exit runs directly.
                if (activity.isInsertAllowed())
                {
                    ZWFileExitConfirmFragment alertDialogFragment = new ZWFileExitConfirmFragment();
                    alertDialogFragment.setCancelable(false);
                    alertDialogFragment.show(getActivity().getFragmentManager(), null);
                }
                else {
                    activity.exitWithSave();
                }
            }
        };
        final View.OnClickListener saveAsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
                activity.saveAsCurrent();
            }
        };

        // Cancel leaves the drawing open. When a new file was to be viewed, it also calls popFile
        // on the application if the application reports an open file.
        final View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                CPSDKApplication app = (CPSDKApplication)getActivity().getApplicationContext();
                if (viewNewFile && app.hasOpenFile())
                {
                    app.popFile();
                }
            }
        };
        // With no changes, the neutral button is not made visible here, so only ok and cancel are
        // offered.
        if (ZWDwgJni.isModified()) {
            okButton.setText(giveUpRes);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(saveRes);
            if (config.isSaveable() && config.isWritable())
            {
                neutralButton.setOnClickListener(saveOrSaveConfirmListener);
            }
            else
            {
                neutralButton.setOnClickListener(saveAsClickListener);
            }
        }
        else {
            okButton.setText(okRes);
        }
        okButton.setOnClickListener(saveClickListener);

        cancelButton.setText(cancelRes);
        cancelButton.setOnClickListener(closeClickListener);
        return alertDialogView;
    }
}
