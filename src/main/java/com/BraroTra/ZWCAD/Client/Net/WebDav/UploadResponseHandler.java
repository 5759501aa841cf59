/*
 * Handles the HTTP response to the PUT started by ZWWebDavClient.uploadFileForOperationFromPath.
 * onStart marks the metadata as uploading. On success the handle is dropped from the client's
 * upload map, and a DownloadTask refetches the file, with UploadCompleteListener finishing the
 * operation. On failure the map entry is dropped and the translated error is reported. Both
 * outcomes return early for a cancelled operation, so nothing is reported after cancellation.
 */
package com.BraroTra.ZWCAD.Client.Net.WebDav;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.fileops.DownloadTask;
import app.fileops.FileOperation;

class UploadResponseHandler extends AsyncHttpResponseHandler {
	final ZWWebDavClient webDavClient;
	final ZWMetaData meta;
	final FileOperation operation; 
	final String localPath;
	final String sourcePath;
	
	/**
	 * The localPath and sourcePath values are kept only for UploadCompleteListener, which reads
	 * them through this handler.
	 */
	UploadResponseHandler(ZWWebDavClient client, ZWMetaData data, FileOperation operation, String localPath, String sourcePath) {
		this.webDavClient = client;
		this.meta = data;
		this.operation = operation;
		this.localPath = localPath;
		this.sourcePath = sourcePath;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (operation.isCancelled()) {
			return;
		}
		webDavClient.mUploadOperationMap.remove(meta.getName());
        DownloadTask task = new DownloadTask();
        task.setSourceClient(webDavClient);
        task.setSourceFile(meta);
        // Errors are not shown by the task itself, because UploadCompleteListener forwards them to
        // the operation.
        task.setShowErrors(false); 
        task.start(new UploadCompleteListener(this));
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		if (operation.isCancelled()) {
			return;
		}
		// A null body gives a null content string. Otherwise the platform default charset decodes
		// it.
		String s = responseBody == null ? null : new String(responseBody);
		webDavClient.mUploadOperationMap.remove(meta.getName());
		operation.onResult(webDavClient.translateError(error, s));
	}
    
	@Override
	public void onStart() {
		meta.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
	}
}
