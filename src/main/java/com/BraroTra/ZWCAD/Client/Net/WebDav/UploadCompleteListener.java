/*
 * Finishes a WebDAV upload once the follow-up download task reports back. On success it stamps the
 * local copy with the metadata's modify date, records the uploaded source file's size as the
 * content length, marks the file as downloaded and completes the operation. On error it passes the
 * error to the operation unchanged.
 */
package com.BraroTra.ZWCAD.Client.Net.WebDav;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

import app.file.FileUtils;

class UploadCompleteListener implements FileOperation.OperationListener {
	final UploadResponseHandler responseHandler;
	
	UploadCompleteListener(UploadResponseHandler handler) {
		responseHandler = handler;
	}

	@Override
	public void onError(ErrorInfo error) {
	    responseHandler.operation.onResult(error);
	}

	@Override
	public void onSuccess() {
        ElreVan_Api_FileManager.setModifiedDateForPath(responseHandler.meta.getModifyDate(), responseHandler.localPath);
        responseHandler.meta.setContentLength(FileUtils.fileSizeAtPath(responseHandler.sourcePath));
        responseHandler.meta.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
        responseHandler.operation.complete();
	}
	
}
