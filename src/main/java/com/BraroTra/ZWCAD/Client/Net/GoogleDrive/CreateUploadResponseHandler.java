/*
 * Handles the reply to the metadata-only create request that UploadAuthCallback sends for a file
 * with no Drive identifier yet. The created item is merged into the local entry, and then the
 * upload is started again through the client. That second pass takes the content branch only if
 * the merge has set the entry's identifier.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;

import app.error.ErrorInfo;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class CreateUploadResponseHandler extends JsonHttpResponseHandler {
    final UploadAuthCallback callback;

    private final ZWMetaData metaData;

    public CreateUploadResponseHandler(UploadAuthCallback callback, ZWMetaData zwMetaData) {
        this.callback = callback;
        metaData = zwMetaData;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        ZWMetaData item = callback.client.getMetaFromItemJsonObject(json, metaData.getParent().getName());
        // A null item means the reply was trashed or named an unsupported file format; the
        // operation then fails with error code 13.
        if (item == null){
            callback.operation.onResult(ErrorInfo.fromCode(13));
            return;
        }

        callback.client.syncSubMetas(metaData, item);

        // The merge happens before this check, so a cancelled operation still takes in the reply
        // but sends no content.
        if (callback.operation.isCancelled())
            return;

        callback.client.uploadFileForOperationFromPath(callback.operation, callback.sourcePath);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject json) {
        callback.operation.onResult(callback.client.mSession.errorFromResponse(e, json));
    }
}
