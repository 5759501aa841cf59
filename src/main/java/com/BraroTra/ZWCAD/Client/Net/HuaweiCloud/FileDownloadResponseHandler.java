/*
 * Streams one download into its target file and records progress on the item's metadata. Once the
 * operation is cancelled, both end callbacks return at once. Otherwise they clear the version tag
 * and drop the item's download map entry before reporting. A failure passes the response text to
 * the cloud's handleStringOnFailure, and a success completes the operation.
 */
package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.ZWFileHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class FileDownloadResponseHandler extends ZWFileHttpResponseHandler {

    final FileDownloadCallback callback;
    final ZWMetaData metadata;
    final String mapKey;

    FileDownloadResponseHandler(FileDownloadCallback _callback,
                                String targetFile, ZWMetaData _metadata, String _mapKey) {
        super(targetFile);
        callback = _callback;
        metadata = _metadata;
        mapKey = _mapKey;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (callback.operation.isCancelled()) return;
        metadata.setVersionTag(null);
        callback.cloud.mDownloadOperationMap.remove(mapKey);
        final String response = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
        callback.cloud.handleStringOnFailure(response, error, callback.operation, callback.cloud.mSession);
    }

    @Override
    public void onStart() {
        metadata.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        if (callback.operation.isCancelled()) return;
        metadata.setVersionTag(null);
        callback.cloud.mDownloadOperationMap.remove(mapKey);
        callback.operation.complete();
    }

    /**
     * Each progress value overwrites the item's stored progress, the same way
     * UploadProgressForwarder does for uploads.
     */
    @Override
    protected void onUpdateProgress(float progress) {
        metadata.setProgress(progress);
    }
}
