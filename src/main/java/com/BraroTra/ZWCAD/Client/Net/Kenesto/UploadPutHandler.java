/*
 * Handles the raw reply to the PUT that carries the file body. It marks the item as uploading when
 * the request starts and takes the request out of the client's upload map once it ends. On success
 * it tells the service the upload is finished, passing the access URL, and UploadCompleteHandler
 * takes that reply.
 */
package com.BraroTra.ZWCAD.Client.Net.Kenesto;

import android.net.Uri;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;

import app.error.ErrorInfo;

class UploadPutHandler extends AsyncHttpResponseHandler {
    final UploadFileHandler uploadFileHandler;
    final String accessUrl;
    final String localPath;

    UploadPutHandler(UploadFileHandler uploadFileHandler, String localPath, String accessUrl) {
        this.uploadFileHandler = uploadFileHandler;
        this.localPath = localPath;
        this.accessUrl = accessUrl;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        // A cancelled operation returns without reporting; the cancel path has already removed and
        // cancelled the map entry.
        if (uploadFileHandler.operation.isCancelled()) {
            return;
        }

        uploadFileHandler.client.mUploadOperationMap.remove(uploadFileHandler.data.getName());
        uploadFileHandler.operation.onResult(ErrorInfo.fromCode(13));
    }

    @Override
    public void onStart() {
        uploadFileHandler.data.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
        if (uploadFileHandler.operation.isCancelled()) {
            return;
        }

        uploadFileHandler.client.mUploadOperationMap.remove(uploadFileHandler.data.getName());

        // The access URL is URI-encoded because it is itself sent as a query value.
        String urlPath = String.format("https://app.kenesto.com/Kenesto.Web.API/KDocuments.svc/UploadFileCompleted?t=%s&u=%s", Uri.encode(uploadFileHandler.client.mRefreshToken), Uri.encode(accessUrl));
        ZWHttpClient.getInstance().get(urlPath, null, null, new UploadCompleteHandler(this));
    }
}
