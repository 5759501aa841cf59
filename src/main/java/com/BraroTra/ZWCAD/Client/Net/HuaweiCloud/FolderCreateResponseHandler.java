package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.error.ErrorInfo;

import org.json.JSONObject;

/**
 * Handles the folder creation reply and syncs the new folder's server description, including its
 * id, into the item.
 */
class FolderCreateResponseHandler extends JsonHttpResponseHandler {

    final FolderCreateCallback callback;
    final ZWMetaData metadata;

    FolderCreateResponseHandler(FolderCreateCallback _callback, ZWMetaData _metadata) {
        super();
        callback = _callback;
        metadata = _metadata;
    }

    /**
     * @param statusCode HTTP status code
     * @param headers    HTTP response header
     * @param throwable  throwable describing the way request failed
     * @param json       valid JSONObject describing the response
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
        callback.operation.onResult(callback.cloud.mSession.parseError(throwable, json));
    }

    /**
     * @param statusCode the status code of the response
     * @param headers    the headers of the HTTP response
     * @param json       the response body as a JSON object
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject json) {
        // A successful status can still carry an error body.
        ErrorInfo error = callback.cloud.mSession.parseError(null, json);
        if (error != null) {
            callback.operation.onResult(error);
            return;
        }

        // Named under the parent's name, like entries from a folder listing.
        ZWMetaData subMeta = callback.cloud.getMetaFromItemJsonObject(json, metadata.getParent().getName());
        callback.cloud.syncSubMetas(metadata, subMeta);
        callback.operation.complete();
    }
}
