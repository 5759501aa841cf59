/*
 * Overrides the base palette manager so that, when the user is signed in and has palette sync on,
 * palettes go through the cloud API client. A sync lists the palette folder and downloads, one at
 * a time, each palette whose cloud timestamp is later than the local record. An upload passes the
 * palette's cloud file id when one is recorded, and a delete removes the cloud copy. The folder
 * code in fileCode is needed to list the folder or upload to it; until it is set, a sync first
 * lists the top of the private area and uploads fall back to the base class. Results arrive only
 * through callbacks.
 */
package com.BraroTra.ZWCAD.Utilities;

import com.ElreVan.Api.Utilities.ZcPaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_PaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.loopj.android.http.RequestParams;

import app.error.ErrorInfo;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the user's block palettes in the vendor's cloud, in the folder "CPPalette", while the
 * user has palette sync on: a sync downloads the palettes that are newer there, saving a palette
 * uploads it, deleting one deletes it there too. With sync off every request completes at once.
 */
public class PaletteSyncManager extends ElreVan_Api_PaletteManager {

    public interface FileCodeCallback {
        void onFileCode(String fileCode);
    }

    public interface FileListCallback {
        void onFileList(JSONArray fileList, boolean isShared);
    }

    public interface PaletteSyncListener {
        void onSync();
    }

    private static PaletteSyncManager instance = null;

    /** The code of the palette folder in the cloud; null until it is known. */
    String fileCode = null;
    /**
     * Raised when a sync goes ahead. It is lowered at the end of the download chain and when the
     * folder-creation request answers. isSyncing reads it.
     */
    boolean syncing = false;

    public static synchronized PaletteSyncManager getInstance() {
        if (instance == null) {
            instance = new PaletteSyncManager();
        }
        return instance;
    }

    /**
     * Both conditions are needed. A signed-in user with palette sync off gets an immediate
     * completion for syncs and base-class behaviour for uploads and deletes.
     */
    private static boolean isSyncOn() {
        return ElreVan_Api_User.shareInstance().isLogined() && ElreVan_Api_User.shareInstance().getSyncPaletteState();
    }

    @Override
    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Adapts the listener to the base SyncCompleteCallback. The listener is called
     * unconditionally, so it must not be null.
     */
    public void startSync(final PaletteSyncListener listener) {
        startSyncPaletteFiles(new SyncCompleteCallback() {
            @Override
            public void onCompelete() {
                listener.onSync();
            }
        });
    }

    /**
     * The top of the user's cloud, to find the palette folder in.
     */
    void requestFileList(final FileListCallback callback) {
        CadPocketsApiManager.getInstance().fetchFiles("/Private", null, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject result, ErrorInfo error) {
                // On error the callback still runs, with a null list. A reply without fileData
                // also gives null, so null cannot tell the two apart.
                callback.onFileList(error == null ? result.optJSONArray("fileData") : null, false);
            }
        });
    }

    /**
     * Makes the palette folder and hands on its code.
     */
    void requestFileCode(final FileCodeCallback callback) {
        RequestParams params = new RequestParams();
        params.put("folderName", "CPPalette");
        CadPocketsApiManager.getInstance().addFolder(params, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject result, ErrorInfo error) {
                // Clears the flag whatever the outcome. A code is handed on only when the reply
                // has a non-empty fileCode; on any other reply the callback is not called.
                syncing = false;
                if (error == null && result.optString("fileCode", "").length() > 0) {
                    callback.onFileCode(result.optString("fileCode"));
                }
            }
        });
    }

    @Override
    public void startSyncPaletteFiles(final SyncCompleteCallback callback) {
        // With sync off the callback fires synchronously, before this method returns.
        if (!isSyncOn()) {
            callback.onCompelete();
            return;
        }
        syncing = true;
        if (fileCode == null) {
            // While the folder code is unknown, the listing result goes to FileListHandler, which
            // receives this manager and the caller's callback.
            requestFileList(new FileListHandler(this, callback));
            return;
        }
        // Lists the palette folder by path and code. A failed listing yields null, which
        // downloadNewer treats as the end of the list, so the sync simply finishes.
        CadPocketsApiManager.getInstance().fetchFiles("/Private/CPPalette", fileCode, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject result, ErrorInfo error) {
                JSONArray files = error == null ? result.optJSONArray("fileData") : null;
                downloadNewer(files, 0, callback);
            }
        });
    }

    /**
     * Downloads, one after the other, the palettes of the list that are newer in the cloud.
     */
    private void downloadNewer(final JSONArray files, final int index, final SyncCompleteCallback callback) {
        // The chain ends here, after the last index or at once for a null list. The flag drops and
        // the caller's callback runs once per chain.
        if (files == null || index >= files.length()) {
            syncing = false;
            callback.onCompelete();
            return;
        }
        JSONObject file = files.optJSONObject(index);
        // A null entry gives an empty name and code, so it is skipped below instead of throwing.
        final String paletteName = file == null ? "" : ZWString.deletePathExtension(file.optString("fileName", ""));
        final String code = file == null ? "" : file.optString("fileCode", "");
        // updateTimeStamp is read as milliseconds since the epoch, the unit Date expects. A
        // missing value gives 0.
        final Date remoteModified = new Date(file == null ? 0 : file.optLong("updateTimeStamp"));
        ZcPaletteManager.FileInfo info = ZcPaletteManager.getInstance().findFileInfo(paletteName);
        // A palette counts as newer when there is no local record or no local time, or when the
        // cloud time is strictly later. For example, cloud 1,000,500 ms against local 1,000,000 ms
        // downloads, while equal times skip the palette.
        boolean newer = info == null || info.mLastModified == null || remoteModified.after(info.mLastModified);
        if (paletteName.length() == 0 || code.length() == 0 || !newer) {
            downloadNewer(files, index + 1, callback);
            return;
        }
        final String localPath = ElreVan_Api_FileManager.getPaletteFilePath(paletteName);
        // Downloads are chained: the next entry starts only inside this response, so at most one
        // download of a sync runs at a time.
        CadPocketsApiManager.getInstance().downloadFileByCode(code, localPath, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject result, ErrorInfo error) {
                if (error == null) {
                    // Records the cloud code and cloud time for this name together with the
                    // downloaded file's own modification time. A failed download records nothing,
                    // so the palette is compared again on the next sync.
                    ZcPaletteManager.getInstance().putFileInfo(code, paletteName, remoteModified,
                            new Date(new File(localPath).lastModified()));
                }
                // Runs on success and failure alike, so one failed download does not stop the
                // remaining ones.
                downloadNewer(files, index + 1, callback);
            }
        }, null);
    }

    @Override
    public void uploadPalette(final String desPath, String srcPath, final UploadCompleteCallback callback) {
        if (!isSyncOn() || fileCode == null) {
            super.uploadPalette(desPath, srcPath, callback);
            return;
        }
        // The record is looked up by the bare palette name, so a path ending in "Walls.ext" is
        // looked up as "Walls". Its file id, or null when there is no record, is the first
        // argument of uploadOrUpdateFile.
        ZcPaletteManager.FileInfo info = ZcPaletteManager.getInstance().findFileInfo(ZWString.deletePathExtension(ZWString.lastPathComponent(desPath)));
        CadPocketsApiManager.getInstance().uploadOrUpdateFile(info == null ? null : info.mFileId, fileCode, null,
                ZWString.lastPathComponent(desPath), srcPath, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject result, ErrorInfo error) {
                if (error != null) {
                    callback.onCompelete(false, desPath, null, null);
                    return;
                }
                // The completion date is the reply's updateTimeStamp, or the current time when the
                // reply lacks one. desPath is passed back in both path positions.
                callback.onCompelete(true, desPath, desPath, new Date(result.optLong("updateTimeStamp", System.currentTimeMillis())));
            }
        }, null);
    }

    @Override
    public void deletePalette(final String filePath, final DeleteCompleteCallback callback) {
        ZcPaletteManager.FileInfo info = ZcPaletteManager.getInstance().findFileInfo(ZWString.deletePathExtension(ZWString.lastPathComponent(filePath)));
        // Only a palette with a recorded cloud file id is deleted remotely. Otherwise, or with
        // sync off, the base class handles the delete.
        if (!isSyncOn() || info == null || info.mFileId == null) {
            super.deletePalette(filePath, callback);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("files", info.mFileId);
        CadPocketsApiManager.getInstance().deleteFile(params, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject result, ErrorInfo error) {
                // Reports only the request's outcome; the local palette record is not changed
                // here.
                callback.onCompelete(error == null, filePath);
            }
        });
    }
}
