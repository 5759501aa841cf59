/*
 * Ends an upload after the follow-up download has run: a download error is passed to the upload
 * operation unchanged, while success updates the item's metadata and completes the operation.
 */
package com.BraroTra.ZWCAD.Client.Net.Kenesto;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;

import app.file.FileUtils;

import app.fileops.FileOperation;

class UploadResultCallback implements FileOperation.OperationListener {
    final UploadCompleteHandler uploadCompleteHandler;

    UploadResultCallback(UploadCompleteHandler uploadCompleteHandler) {
        this.uploadCompleteHandler = uploadCompleteHandler;
    }

    @Override
    public void onError(ErrorInfo error) {
        uploadCompleteHandler.uploadPutHandler.uploadFileHandler.operation.onResult(error);
    }

    @Override
    public void onSuccess() {
        UploadFileHandler fileHandler = uploadCompleteHandler.uploadPutHandler.uploadFileHandler;
        // The local copy gets the metadata's modified date, but the content length is measured on
        // the uploaded source at filePath, not on the local copy.
        ElreVan_Api_FileManager.setModifiedDateForPath(fileHandler.data.getModifyDate(), uploadCompleteHandler.uploadPutHandler.localPath);
        fileHandler.data.setContentLength(FileUtils.fileSizeAtPath(fileHandler.filePath));
        fileHandler.data.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
        fileHandler.operation.complete();
    }
}
