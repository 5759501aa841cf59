/*
 * Copies each progress value reported by the upload entity wrapper onto the metadata of the item
 * being uploaded, so its progress follows the PUT.
 */
package com.BraroTra.ZWCAD.Client.Net.Kenesto;

import com.loopj.android.http.ZWFileUploadEntityWrapper;

class UploadProgressHandler implements ZWFileUploadEntityWrapper.UploadProgressListener {
    final UploadFileHandler uploadFileHandler;

    UploadProgressHandler(UploadFileHandler uploadFileHandler) {
        this.uploadFileHandler = uploadFileHandler;
    }

@Override
    public void onUpdateProgress(float percent) {
        uploadFileHandler.data.setProgress(percent);
    }
}
