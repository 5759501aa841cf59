/*
 * Turns a Drive listing requested by LoadAuthCallback into metadata and merges it into the
 * requested entry. When that entry has an identifier, the listing is read as its own children.
 * Otherwise the listing belongs to the parent, and the entry is looked up there by name.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;

import app.error.ErrorInfo;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class LoadListResponseHandler extends JsonHttpResponseHandler {
    final LoadAuthCallback callback;

    private final ZWMetaData metaData;

    public LoadListResponseHandler(LoadAuthCallback callback, ZWMetaData zwMetaData) {
        this.callback = callback;
        metaData = zwMetaData;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {

        ZWMetaData fileInfo = null;
        // With an identifier, the new node copies this entry's fields and takes every listed item
        // as a child.
        if (metaData.getIdentifier() != null)
            fileInfo = callback.client.getMetaFromJsonObject(json, metaData);
        else {
            fileInfo = callback.client.getMetaFromJsonObject(json, metaData.getParent());
            // A null parent node, a listing with no usable children, or no child with the entry's
            // name each ends the operation with error code 8.
            if (fileInfo == null || fileInfo.getChildren().size() == 0) {
                callback.operation.onResult(ErrorInfo.fromCode(8));
                return;
            }

            fileInfo = fileInfo.findChildByName(metaData.getName());
            if (fileInfo == null) {
                callback.operation.onResult(ErrorInfo.fromCode(8));
                return;
            }
        }

        // The node found here is merged into the original entry the operation holds, and only then
        // is the operation completed.
        callback.client.syncSubMetas(metaData, fileInfo);
        callback.operation.complete();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject json) {
        callback.operation.onResult(callback.client.mSession.errorFromResponse(e, json));
    }
}
