/*
 * Finishes an upload once the follow-up download task ends. An error goes straight to the
 * operation. Success updates the local file's date, size and sync state before completing the
 * operation.
 */
package com.BraroTra.ZWCAD.Client.Net.KuaiPan;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;

import app.fileops.FileOperation;

import app.file.FileUtils;

class UploadCallback implements FileOperation.OperationListener
{
	final UploadResponseHandler handler;
	
	UploadCallback(UploadResponseHandler handler)
	{
		this.handler = handler;
	}
	
	@Override
	public void onError(ErrorInfo error) 
	{
		handler.operation.onResult(error);
	}

	@Override
	public void onSuccess() 
	{
		// Stamps the file at fullPath with the metadata's modify date, then records the size of
		// the file at localPath.
		ElreVan_Api_FileManager.setModifiedDateForPath(handler.metaData.getModifyDate(), handler.fullPath);
		handler.metaData.setContentLength(FileUtils.fileSizeAtPath(handler.localPath));
		handler.metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
		
		handler.operation.complete();
	}

}
