/*
 * Handles the reply to the upload-completed call that UploadPutHandler sends once the file body is
 * stored. On a successful status it starts a DownloadTask for the same item with error display
 * turned off. UploadResultCallback then completes or fails the original upload operation.
 */
package com.BraroTra.ZWCAD.Client.Net.Kenesto;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.fileops.DownloadTask;

import org.json.JSONObject;

class UploadCompleteHandler extends JsonHttpResponseHandler {
    final UploadPutHandler uploadPutHandler;

    UploadCompleteHandler(UploadPutHandler uploadPutHandler) {
        this.uploadPutHandler = uploadPutHandler;
    }

@Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        UploadFileHandler fileHandler = uploadPutHandler.uploadFileHandler;
        fileHandler.operation.onResult(fileHandler.client.translateError(throwable));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        UploadFileHandler fileHandler = uploadPutHandler.uploadFileHandler;
        if (!fileHandler.client.isRequestSuccess(jsonObject, fileHandler.operation))
            return;

        // Fetch the uploaded file back so the local copy matches the server
        DownloadTask downloadOperation = new DownloadTask();
        downloadOperation.setSourceClient(fileHandler.client);
        downloadOperation.setSourceFile(fileHandler.data);
        // Errors of this download are not shown by the task; they reach the upload operation
        // through UploadResultCallback.onError instead.
        downloadOperation.setShowErrors(false);
        downloadOperation.start(new UploadResultCallback(this));
    }
}
