/*
 * Asks the user whether an existing file should be overwritten, reusing the base dialog's default
 * view with a message and two buttons. The answer goes to a target fragment through
 * onActivityResult when one is set. Otherwise it goes straight to the hosting ZWDwgViewerActivity.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.AppResources;

public final class ZWFileOverwriteFragment extends ZWBaseNormal1DialogFragment {
    private static String argIsExport = "IsExport";

    /**
     * Keeps the export flag in the arguments bundle so it outlives fragment re-creation; it is
     * read back only on the activity path when the user confirms.
     */
    public static ZWFileOverwriteFragment newInstance(boolean isExport) {

        ZWFileOverwriteFragment fragment = new ZWFileOverwriteFragment();
        Bundle args = new Bundle();
        args.putBoolean(argIsExport, isExport);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView() {
        View view = super.createDefaultView();
        this.messageText.setText(AppResources.StringIds.FileExistTip);

        this.okButton.setText(AppResources.StringIds.Overwrite);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                // A target fragment wins and gets RESULT_OK with no intent data; without one, the
                // host activity must be a ZWDwgViewerActivity or the cast throws.
                if (getTargetFragment() != null)
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                else
                    ((ZWDwgViewerActivity) getActivity()).onOverwriteConfirmed(getArguments().getBoolean(argIsExport));
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                // Mirrors the confirm path with RESULT_CANCELED; the activity callback takes no
                // export flag.
                if (getTargetFragment() != null)
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                else
                    ((ZWDwgViewerActivity) getActivity()).onOverwriteCancelled();
            }
        });

        return view;
    }
}
