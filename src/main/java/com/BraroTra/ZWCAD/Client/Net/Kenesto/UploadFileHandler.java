/*
 * Handles the reply to the upload request made by ZWKenestoClient.uploadFileForOperationFromPath,
 * which supplies an access URL for the file body. It then PUTs the local file at filePath to that
 * URL as multipart/form-data, reports progress through UploadProgressHandler and passes the reply
 * to UploadPutHandler. The request's Future is stored in the client's upload map under the item's
 * name, where cancelUploadFileForOperation looks for it.
 */
package com.BraroTra.ZWCAD.Client.Net.Kenesto;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ZWFileUploadEntityWrapper;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

import java.io.FileNotFoundException;
import java.util.concurrent.Future;

import org.json.JSONObject;

class UploadFileHandler extends JsonHttpResponseHandler {
    final ZWKenestoClient client;
    final FileOperation operation;
    final ZWMetaData data;
    final String filePath;

    UploadFileHandler(ZWKenestoClient client, FileOperation operation, ZWMetaData data, String filePath) {
        this.client = client;
        this.operation = operation;
        this.data = data;
        this.filePath = filePath;
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        operation.onResult(client.translateError(throwable));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

        if (!client.isRequestSuccess(jsonObject, operation))
            return;

        // Cancellation is checked only after the status check, so a failed reply is still reported
        // for a cancelled operation.
        if (operation.isCancelled()) {
            return;
        }

        // Root folder plus item name; this local copy path is carried to UploadResultCallback,
        // which stamps its modified date.
        final String savePath = client.rootLocalPath() + data.getName();

        JSONObject responseData = jsonObject.optJSONObject("ResponseData");
        String fileUrl = responseData.optString("AccessUrl");
        if (fileUrl != null) {
            HttpEntity entity;
            try {
                entity = ZWFileUploadEntityWrapper.newFileEntity(filePath);
            } catch (FileNotFoundException e) {
                // A source file that cannot be opened ends with error code 8 before any PUT is
                // sent.
                operation.onResult(ErrorInfo.fromCode(8));
                return;
            }
            ZWFileUploadEntityWrapper wrapper = new ZWFileUploadEntityWrapper(entity,new UploadProgressHandler(this));
            Future future = ZWHttpClient.getInstance().put(fileUrl, null, wrapper, "multipart/form-data", new UploadPutHandler(this, savePath,fileUrl));
            client.mUploadOperationMap.put(data.getName(), future);
        }
    }
}
