/*
 * Receives the media download started by DownloadAuthCallback, writing it to the local path given
 * to the superclass and reporting progress into the entry's metadata. Both success and failure
 * first check for cancellation. They then drop the stored request from the client's download map
 * and either complete the operation or pass the decoded error body to the client's failure
 * handling.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.ZWFileHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class DownloadResponseHandler extends ZWFileHttpResponseHandler {
    final DownloadAuthCallback callback;

    private final ZWMetaData metaData;

    private final String mapKey;

    /**
     * The first path is the download target for the superclass. The second is kept for removing
     * the stored request. DownloadAuthCallback passes the file's name, the key it stores it under.
     */
    public DownloadResponseHandler(DownloadAuthCallback callback, String localFilePath, ZWMetaData zwMetaData, String mapKey) {
        super(localFilePath);

        this.callback = callback;
        metaData = zwMetaData;
        this.mapKey = mapKey;
    }

    @Override
    public void onStart() {
        // Repeats the state DownloadAuthCallback set, now at the moment the request actually
        // starts.
        metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        // When cancelled, neither the map nor the operation is touched.
        if (callback.operation.isCancelled())
            return;

        callback.client.mDownloadOperationMap.remove(mapKey);
        callback.operation.complete();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        if (callback.operation.isCancelled())
            return;

        callback.client.mDownloadOperationMap.remove(mapKey);
        // The raw error bytes are decoded with this handler's charset so the client can work with
        // the message as text.
        String response = TextHttpResponseHandler.getResponseString(errorResponse, getCharset());
        callback.client.handleStringOnFailure(response, e, callback.operation, callback.client.mSession);

    }

    @Override
    protected void onUpdateProgress(float progress) {
        metaData.setProgress(progress);
    }

};
