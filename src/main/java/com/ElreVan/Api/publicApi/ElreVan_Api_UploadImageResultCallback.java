package com.ElreVan.Api.publicApi;

/**
 * Answer of the host to ElreVan_Api_DwgViewerBridge.uploadImage: the path of the stored image, or
 * a failure given as a string id.
 */
public interface ElreVan_Api_UploadImageResultCallback {
	void uploadImageFail(int messageId);

	void uploadImageFinish(String filePath);
}
