/*
 * Shows an upload-failure dialog whose message is a string resource id given at creation, with
 * Retry and Cancel buttons. Both choices go to the static listener, which callers must assign
 * before either button can be tapped. Cancel clears the listener afterwards, while Retry leaves it
 * in place for the next attempt.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.os.Bundle;
import android.view.View;

import com.BraroTra.CPSDK.AppResources;

public final class ZWUploadFailFragment extends ZWBaseNormal1DialogFragment {
    /**
     * Shared by every instance and not saved with the fragment, so it must be set again once
     * Cancel has cleared it.
     */
    public static UploadFailListener listener = null;

    public static ZWUploadFailFragment newInstance(int errorStringId) {
        ZWUploadFailFragment fragment = new ZWUploadFailFragment();
        Bundle args = new Bundle();
        args.putInt("ErrorStringId", errorStringId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView() {
        View view = super.createDefaultView();
        this.titleText.setText(AppResources.StringIds.FailedUpload);
        this.messageText.setText(getArguments().getInt("ErrorStringId"));

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                listener.onCancel();
                // Clearing after Cancel ends this failure cycle, so a later dialog needs a new
                // listener.
                listener = null;
            }
        });

        this.okButton.setText(AppResources.StringIds.Retry);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                listener.onRetry();
            }
        });

        return view;
    }

    public interface UploadFailListener {
        void onRetry();

        void onCancel();
    }
}
