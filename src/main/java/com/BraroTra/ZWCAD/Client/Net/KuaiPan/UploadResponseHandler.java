/*
 * Receives the server's reply to a multipart upload and moves the shared ZWMetaData through its
 * sync states. onStart marks the file as uploading. On success, the client's map entry for the
 * file is dropped and a DownloadTask fetches the same file again, with UploadCallback finishing
 * the operation. On failure, the entry is dropped and the mapped error is reported. The
 * package-private final fields exist so UploadCallback can reach the client's operation and paths.
 */
package com.BraroTra.ZWCAD.Client.Net.KuaiPan;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.fileops.DownloadTask;
import app.fileops.FileOperation;

import org.json.JSONObject;

class UploadResponseHandler extends JsonHttpResponseHandler
{
	final ZWKuaiPanClient client;
	final ZWMetaData metaData;
	final FileOperation operation;
	final String fullPath;
	final String localPath;
	
	UploadResponseHandler(ZWKuaiPanClient client, ZWMetaData metaData, FileOperation operation, String fullPath, String localPath)
	{
		super();
		this.client = client;
		this.metaData = metaData;
		this.operation = operation;
		this.fullPath = fullPath;
		this.localPath = localPath;
	}
	
	@Override
	public void onStart() 
	{
		metaData.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response)
	{
		// A cancelled operation gets no result from here; cancelUploadFileForOperation removes the
		// map entry itself.
		if(operation.isCancelled())
			return;
		
		client.mUploadOperationMap.remove(metaData.getName());
		
		// Downloads the just-uploaded file back from the client with errors not shown;
		// UploadCallback then sets the local date, size and SynDownloaded state.
		DownloadTask task = new DownloadTask();
		task.setSourceClient(client);
		task.setSourceFile(metaData);
		task.setShowErrors(false);
		task.start(new UploadCallback(this));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
	{
		if(operation.isCancelled())
			return;
		
		client.mUploadOperationMap.remove(metaData.getName());
		operation.onResult(client.mSession.mapError(throwable, errorResponse));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
	{
		if(operation.isCancelled())
			return;
		
		client.mUploadOperationMap.remove(metaData.getName());
		// A text or unparsable body carries no JSON, so only the throwable is mapped.
		operation.onResult(client.mSession.mapError(throwable, (JSONObject) null));
	}
}
