/*
 * Finishes the media upload started by UploadAuthCallback. On success it drops the request from
 * the client's upload map, merges the returned item into the entry, stamps the entry with the
 * current time and the source file's size, and marks it before completing. On failure it drops the
 * request and reports the session's error. Neither path does anything once the operation is
 * cancelled.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;

import app.file.FileUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONObject;

class UploadResponseHandler extends JsonHttpResponseHandler {
    final UploadAuthCallback callback;

    private final ZWMetaData metaData;

    private final String localFilePath;

    public UploadResponseHandler(UploadAuthCallback callback, ZWMetaData zwMetaData, String localFilePath) {
        this.callback = callback;
        metaData = zwMetaData;
        this.localFilePath = localFilePath;
    }

    @Override
    public void onStart() {
        metaData.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        if (callback.operation.isCancelled())
            return;

        callback.client.mUploadOperationMap.remove(metaData.getName());
        ZWMetaData item = callback.client.getMetaFromItemJsonObject(json, metaData.getParent().getName());
        callback.client.syncSubMetas(metaData, item);

        // The modify date comes from the local clock at completion, not from the time in the
        // reply.
        metaData.setModifyDate(new Date().getTime());
        // The size is read from the source path, the file whose bytes were actually sent.
        long fileSize = FileUtils.fileSizeAtPath(callback.sourcePath);
        metaData.setContentLength(fileSize);

        // The entry ends in the same state constant a finished download uses.
        metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);

        callback.operation.complete();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject json) {
        if (callback.operation.isCancelled())
            return;

        callback.client.mUploadOperationMap.remove(metaData.getName());
        callback.operation.onResult(callback.client.mSession.errorFromResponse(e, json));
    }
}
