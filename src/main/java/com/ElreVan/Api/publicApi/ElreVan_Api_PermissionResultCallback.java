package com.ElreVan.Api.publicApi;

/**
 * Answer of the host to ElreVan_Api_ApplicationContext.requestPermission.
 */
public interface ElreVan_Api_PermissionResultCallback {
	void onGranted();

	void onRejected();
}
