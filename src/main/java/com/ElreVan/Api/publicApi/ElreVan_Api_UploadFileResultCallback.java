package com.ElreVan.Api.publicApi;

/**
 * Answer of the host to ElreVan_Api_DwgViewerBridge.uploadFile: the path the file was stored
 * under, or a cancel with a string id to show (0 shows nothing).
 */
public interface ElreVan_Api_UploadFileResultCallback {
	void cancelUpload(int messageId);

	void uploadFileFinish(String uploadedPath);
}
