/*
 * Last step of a listing. It turns the document list reply into metadata and merges it into the
 * item the operation started on, reaching client, operation and item through the
 * DocumentCountHandler that sent the request. When that item is a file, or has no identifier, the
 * reply lists its parent folder and only the entry with the item's name is merged. Otherwise the
 * reply lists the folder itself and all of its children are merged into it.
 */
package com.BraroTra.ZWCAD.Client.Net.Kenesto;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.error.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

class DocumentListHandler extends JsonHttpResponseHandler {
    final DocumentCountHandler documentCountHandler;

    DocumentListHandler(DocumentCountHandler documentCountHandler) {
        this.documentCountHandler = documentCountHandler;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        documentCountHandler.operation.onResult(documentCountHandler.client.translateError(throwable));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            DocumentCountHandler handler = documentCountHandler;
            if (!handler.client.isRequestSuccess(jsonObject, handler.operation))
                return;
            final ZWMetaData metaData;
            // Same test that loadForOperation used to pick the folder id, so this branch matches
            // the folder the request was actually sent for.
            if (handler.data.getIdentifier() == null || !handler.data.isFolder()) {
                metaData = handler.client.getMetaFromJsonObject(jsonObject.getJSONObject("ResponseData"), handler.data.getParent());
                // An empty listing and a name not found in it both end with error code 8, and
                // nothing is synced.
                if (metaData.getChildren().size() == 0) {
                    handler.operation.onResult(ErrorInfo.fromCode(8));
                    return;
                }
                ZWMetaData fileData = metaData.findChildByName(handler.data.getName());
                if (fileData == null) {
                    handler.operation.onResult(ErrorInfo.fromCode(8));
                    return;
                }
                handler.client.syncSubMetas(handler.data, fileData);
            } else {
                metaData = handler.client.getMetaFromJsonObject(jsonObject.getJSONObject("ResponseData"), handler.data);
                handler.client.syncSubMetas(handler.data, metaData);
            }
            // Reached only after syncSubMetas has run in either branch.
            handler.operation.complete();
        } catch (JSONException e) {
            documentCountHandler.operation.onResult(ErrorInfo.fromCode(13));
        }
    }
}
