/*
 * Hands out one shared palette manager: the one the application context provides if it has one,
 * otherwise a default whose operations finish at once. Each default operation calls its callback
 * synchronously on the caller's thread with a success result, whatever getSyncPaletteState
 * returns, and isSyncing always reports false.
 */
package com.ElreVan.Api.publicApi;

import java.util.Date;

public class ElreVan_Api_PaletteManager
{
	private static ElreVan_Api_PaletteManager	sInstance;

	/*
	 * get the instance of PaletteManager
	 */
	public static ElreVan_Api_PaletteManager shareInstance() {
		synchronized (ElreVan_Api_PaletteManager.class) {
			if (sInstance == null) {
				// The application context is asked only while nothing is cached; once set, the
				// instance is kept for the life of the process.
				sInstance = ElreVan_Api_ApplicationContext.getInstance().getPaletteMangerInstance();
			}

			if (sInstance == null) {
				sInstance = new ElreVan_Api_PaletteManager();
			}
		}

		return sInstance;
	}

	/*
	 * delete a palette
	 */
	public void deletePalette(String filePath, DeleteCompleteCallback callback) {
		// callback must be non-null; both paths report success for the given file path.
		if (!ElreVan_Api_User.shareInstance().getSyncPaletteState()) {
			callback.onCompelete(true, filePath);
			return;
		}

		callback.onCompelete(true, filePath);
	}

	/*
	 * get Sync State
	 */
	public boolean isSyncing() {
		return false;
	}

	/*
	 * start Sync palette files
	 */
	public void startSyncPaletteFiles(SyncCompleteCallback callback) {
		if (!ElreVan_Api_User.shareInstance().getSyncPaletteState()) {
			callback.onCompelete();
			return;
		}

		callback.onCompelete();

	}

	/*
	 * upload a palette file
	 */
	public void uploadPalette(String desPath, String srcPath, UploadCompleteCallback callback) {

		if (!ElreVan_Api_User.shareInstance().getSyncPaletteState()) {
			// No new path or modification time is produced, so both are passed as null.
			callback.onCompelete(true, desPath, null, null);
			return;
		}

		callback.onCompelete(true, desPath, null, null);

	}

	
	public interface DeleteCompleteCallback {
		void onCompelete(boolean result, String filePath);
	}

	/*
	 * the callback of startSyncPaletteFiles
	 */
	public interface SyncCompleteCallback {
		void onCompelete();
	}

	public interface DownloadCompleteCallback {
		void onCompelete(boolean result);
	}

	public interface UploadCompleteCallback {
		void onCompelete(boolean result, String filePath, String newFilePath, Date newModifyTime);
	}
}
