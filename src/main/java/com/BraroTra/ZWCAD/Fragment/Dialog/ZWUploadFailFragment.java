/*
 * Reports a failed upload and lets the user give up or try again. Both buttons close the dialog,
 * then fetch the file bridge from the API application context at click time. OK cancels the upload
 * and Retry starts it again. The message view is hidden, so only the fixed title text appears.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.os.Bundle;
import android.view.View;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal1DialogFragment;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DwgViewerFileBridge;

public final class ZWUploadFailFragment extends ZWBaseNormal1DialogFragment{
    /**
     * The string resource id is stored under "ErrorStringId".
     */
    public static ZWUploadFailFragment newInstance(int message) {
        ZWUploadFailFragment fragment = new ZWUploadFailFragment();

        Bundle args = new Bundle();
        args.putInt("ErrorStringId", message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View createContentView() {
        View view = super.createView();

        titleView.setText(R.string.FailedUpload);
        titleView.setVisibility(View.VISIBLE);

        messageView.setVisibility(View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                // The cast throws ClassCastException if the bridge registered with the context is
                // not a DwgViewerFileBridge.
                DwgViewerFileBridge bridge = (DwgViewerFileBridge) ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge();
                bridge.cancelUpload();
            }
        });

        // The cancel button is relabelled as Retry, while the OK button keeps the base dialog's
        // label.
        cancelButton.setText(R.string.Retry);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                DwgViewerFileBridge bridge = (DwgViewerFileBridge) ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge();
                bridge.startUpload();
            }
        });

        return view;
    }
}
