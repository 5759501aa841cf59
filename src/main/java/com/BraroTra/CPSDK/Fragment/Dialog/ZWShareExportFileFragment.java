/*
 * After an export, tells the user it succeeded and offers to share the file. The message depends
 * on the type ZWFileTypeManager detects from the stored path. OK dismisses the dialog and passes
 * the same path to ScreenUtils.shareFile.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.os.Bundle;
import android.view.View;

import com.BraroTra.CPSDK.ResourceIds.StringRes;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.Utilities.ZWFileTypeManager;

public final class ZWShareExportFileFragment extends ZWBaseNormal1DialogFragment {

    public static ZWShareExportFileFragment newInstance(String url) {
        ZWShareExportFileFragment fragment = new ZWShareExportFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FileUrl", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView() {
        String fileUrl = getArguments().getString("FileUrl");
        ZWFileTypeManager.FileType fileType = ZWFileTypeManager.getFileType(fileUrl);
        // IMAGE gets the image message, and DWF or PDF get the file message. Any other type
        // returns null before createDefaultView, so no views or listeners are set up.
        int message = 0;
        if (fileType == ZWFileTypeManager.FileType.IMAGE) {
            message = StringRes.ExportImageSuccessful;
        } else if (fileType == ZWFileTypeManager.FileType.DWF || fileType == ZWFileTypeManager.FileType.PDF) {
            message = StringRes.ExportFileSuccessful;
        } else {
            return null;
        }
        View view = super.createDefaultView();
        messageText.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                // The path is read again from the arguments when the button is clicked, not
                // captured when the view is built.
                ScreenUtils.shareFile(getActivity(), getArguments().getString("FileUrl"));
            }
        });
        return view;
    }

}
