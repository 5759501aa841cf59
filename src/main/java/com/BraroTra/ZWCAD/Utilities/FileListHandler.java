/*
 * Scans a fetched file list for the palette entry and starts palette sync with its file code; when
 * no entry matches, it asks the manager for a file code, and FileCodeHandler then starts sync the
 * same way.
 */
package com.BraroTra.ZWCAD.Utilities;

import com.ElreVan.Api.publicApi.ElreVan_Api_PaletteManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FileListHandler implements PaletteSyncManager.FileListCallback {
    final PaletteSyncManager owner;
    final ElreVan_Api_PaletteManager.SyncCompleteCallback syncCallback;

    FileListHandler(PaletteSyncManager owner, ElreVan_Api_PaletteManager.SyncCompleteCallback callback)
    {
        super();
        this.owner = owner;
        this.syncCallback = callback;
    }

    @Override
    public void onFileList(JSONArray fileList, boolean isShared) {
        // Cleared first, so the flag resets whether the list matches, falls back or is null.
        owner.syncing = false;

        if(fileList != null) {
            for (int i=0; i<fileList.length(); i++) {
                try {
                    JSONObject item = (JSONObject) fileList.get(i);

                    int type = item.getInt("fileType");
                    // Only a fileType 1 entry named CPPalette, ignoring case, is taken; the first
                    // match returns, skipping the fallback request.
                    if (type == 1) {
                        String name = item.getString("fileName");
                        if (name.compareToIgnoreCase("CPPalette") == 0) {
                            owner.fileCode = item.getString("fileCode");

                            owner.startSyncPaletteFiles(syncCallback);
                            return;
                        }
                    }
                }
                catch (JSONException e) {
                }
            }

            // Reached only when no entry matched; a null list triggers neither sync nor request.
            owner.requestFileCode(new FileCodeHandler(this));
        }
    }
}
