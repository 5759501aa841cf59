/*
 * Finishes an upload started by FileUploadCallback. Once the operation is cancelled, both end
 * callbacks return without touching any state. Otherwise they remove the upload map entry and
 * report a failure, or an error body inside a successful reply, through parseError. A clean reply
 * becomes metadata for the uploaded item and is merged into the tree. The local file's modified
 * date and size are then aligned with the metadata before the item is marked downloaded.
 */
package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.error.ErrorInfo;
import app.file.FileUtils;

import org.json.JSONObject;

class FileUploadResponseHandler extends JsonHttpResponseHandler {

    final FileUploadCallback callback;
    final ZWMetaData metadata;
    final String mapKey;

    FileUploadResponseHandler(FileUploadCallback _callback, ZWMetaData _metadata, String _mapKey) {
        super();
        callback = _callback;
        metadata = _metadata;
        mapKey = _mapKey;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject response) {
        if (callback.operation.isCancelled()) return;
        callback.cloud.mUploadOperationMap.remove(mapKey);
        callback.operation.onResult(callback.cloud.mSession.parseError(throwable, response));
    }

    @Override
    public void onStart() {
        metadata.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (callback.operation.isCancelled()) return;
        callback.cloud.mUploadOperationMap.remove(mapKey);

        ErrorInfo error = callback.cloud.mSession.parseError(null, response);
        if (error != null) {
            callback.operation.onResult(error);
            return;
        }

        // The reply describes the single uploaded item, so it is parsed as one item under the
        // parent's name rather than as a listing.
        ZWMetaData subMeta = callback.cloud.getMetaFromItemJsonObject(response, metadata.getParent().getName());
        callback.cloud.syncSubMetas(metadata, subMeta);
        ElreVan_Api_FileManager.setModifiedDateForPath(metadata.getModifyDate(), callback.localPath);
        metadata.setContentLength(FileUtils.fileSizeAtPath(callback.localPath));
        metadata.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
        callback.operation.complete();
    }
}
