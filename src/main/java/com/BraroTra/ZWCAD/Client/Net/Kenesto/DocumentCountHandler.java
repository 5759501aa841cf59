/*
 * Second step of a folder listing started by ZWKenestoClient.loadForOperation. It reads how many
 * documents the folder holds, then asks for all of them in a single page and hands that reply to
 * DocumentListHandler. The folder id and the metadata being refreshed are kept in this instance's
 * fields, so DocumentListHandler reads them through its reference to this handler.
 */
package com.BraroTra.ZWCAD.Client.Net.Kenesto;

import android.net.Uri;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

import org.json.JSONException;
import org.json.JSONObject;

class DocumentCountHandler extends JsonHttpResponseHandler {
    final ZWKenestoClient client;
    final FileOperation operation;
    final String folderId;
    final ZWMetaData data;

    DocumentCountHandler(ZWKenestoClient client, FileOperation operation, String folderId, ZWMetaData data) {
        this.client = client;
        this.operation = operation;
        this.folderId = folderId;
        this.data = data;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        operation.onResult(client.translateError(throwable));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            // Here the status fields sit at the top level of the reply, not inside a named result
            // object as in the sign-in replies.
            if (!client.isRequestSuccess(jsonObject, operation))
                return;
            JSONObject responseData = (JSONObject) jsonObject.get("ResponseData");
            int totalDocumentCount = responseData.getInt("TotalDocuments");

            // One page that holds every document
            int psCount = Math.max(totalDocumentCount, 1);
            // With TotalDocuments 0 the page size is still 1, so the request asks for ps=1, pn=1;
            // with 37 documents it asks for ps=37, pn=1.
            String urlPath = String.format("https://app.kenesto.com/Kenesto.Web.API/KDocuments.svc/RetrieveDocuments?t=%s&ps=%d&pn=%d", Uri.encode(client.mRefreshToken), psCount, 1);
            // An empty folder id stands for the root, so no fid filter is added and the root
            // listing is requested.
            if (!folderId.equalsIgnoreCase("")) {
                urlPath += "&fid=";
                urlPath += folderId;
            }
            ZWHttpClient.getInstance().get(urlPath, null, null, new DocumentListHandler(this));
        } catch (JSONException e) {
            operation.onResult(ErrorInfo.fromCode(13));
        }
    }
}
