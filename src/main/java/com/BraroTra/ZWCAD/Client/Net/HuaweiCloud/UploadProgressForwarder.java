/*
 * Stores each upload progress value reported by ZWFileUploadEntityWrapper on the item's metadata,
 * matching how the download handler reports progress.
 */
package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.ZWFileUploadEntityWrapper;

class UploadProgressForwarder implements ZWFileUploadEntityWrapper.UploadProgressListener {

    final FileUploadCallback callback;
    final ZWMetaData metadata;

    UploadProgressForwarder(FileUploadCallback _callback, ZWMetaData _metadata) {
        callback = _callback;
        metadata = _metadata;
    }

    @Override
    public void onUpdateProgress(float progress) {
        metadata.setProgress(progress);
    }
}
