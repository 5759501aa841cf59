/*
 * Turns a listing reply into metadata and merges it into the local tree. On any failure the item's
 * version tag is cleared before the error is reported. If the item has an identifier, the reply is
 * read as the item's own children. Otherwise the reply holds the parent's children, and the item
 * is looked up by name among them.
 */
package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.error.ErrorInfo;

import org.json.JSONObject;

class MetadataListResponseHandler extends JsonHttpResponseHandler {

    final ZWMetaData metadata;
    final MetadataListCallback callback;

    MetadataListResponseHandler(MetadataListCallback _callback, ZWMetaData _metadata) {
        super();
        callback = _callback;
        metadata = _metadata;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject response) {
        metadata.setVersionTag(null);
        callback.operation.onResult(callback.cloud.mSession.parseError(throwable, response));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // A successful status can still carry an error body, which parseError with a null
        // throwable detects; it is handled as a failed listing.
        ErrorInfo error = callback.cloud.mSession.parseError(null, response);
        if (error != null) {
            metadata.setVersionTag(null);
            callback.operation.onResult(error);
            return;
        }
        if (metadata.getIdentifier() != null) {
            ZWMetaData subMeta = callback.cloud.getMetaFromJsonObject(response, metadata);
            callback.cloud.syncSubMetas(metadata, subMeta);
        } else {
            ZWMetaData root = callback.cloud.getMetaFromJsonObject(response, metadata.getParent());
            // An empty parent listing, or no child with the item's name, reports error code 8. The
            // child that is found is passed to syncSubMetas as the item's new state.
            if (root == null || root.getChildren().size() == 0) {
                callback.operation.onResult(ErrorInfo.fromCode(8));
                return;
            }
            root = root.findChildByName(metadata.getName());
            if (root == null) {
                callback.operation.onResult(ErrorInfo.fromCode(8));
                return;
            }
            callback.cloud.syncSubMetas(metadata, root);
        }
        callback.operation.complete();
    }
}
