/*
 * Receives progress from the entity wrapper that UploadAuthCallback builds around the file content
 * and stores each value on the uploading entry's metadata.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.ZWFileUploadEntityWrapper;

class UploadProgressListener implements ZWFileUploadEntityWrapper.UploadProgressListener
{
    final UploadAuthCallback callback;

    private final ZWMetaData metaData;

    public UploadProgressListener(UploadAuthCallback uploadAuthCallback, ZWMetaData zwMetaData) {
        callback = uploadAuthCallback;
        metaData = zwMetaData;
    }

    @Override
    public void onUpdateProgress(float progress) {
        metaData.setProgress(progress);
    }
}
