/*
 * Handles the Drive reply to the folder-create request sent by CreateFolderAuthCallback. On
 * success the returned item becomes metadata named under the parent's path and is merged into the
 * local entry before the operation completes. On failure the session turns the error and body into
 * the operation's result.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class CreateFolderResponseHandler extends JsonHttpResponseHandler {
    final CreateFolderAuthCallback callback;

    private final ZWMetaData metaData;

    public CreateFolderResponseHandler(CreateFolderAuthCallback callback, ZWMetaData zwMetaData) {
        this.callback = callback;
        metaData = zwMetaData;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        // The parent's name is the path prefix for the entry built from the reply.
        ZWMetaData item = callback.client.getMetaFromItemJsonObject(json, metaData.getParent().getName());
        callback.client.syncSubMetas(metaData, item);

        callback.operation.complete();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject json) {
        callback.operation.onResult(callback.client.mSession.errorFromResponse(error, json));
    }
}
