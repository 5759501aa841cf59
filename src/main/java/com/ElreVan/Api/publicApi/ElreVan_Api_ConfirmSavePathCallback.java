package com.ElreVan.Api.publicApi;

/**
 * Answer of the host to ElreVan_Api_DwgViewerBridge.confirmSavePath: the path to save to with its
 * metadata type, a cancel, or an error given as a string id.
 */
public interface ElreVan_Api_ConfirmSavePathCallback {
	void onConfirm(String path, int type);

	void onCancel();

	void onError(int messageId);
}
