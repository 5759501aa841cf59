/*
 * Receives a file code requested by FileListHandler, stores it on the sync manager, then starts
 * palette file sync with that handler's completion callback.
 */
package com.BraroTra.ZWCAD.Utilities;

class FileCodeHandler implements PaletteSyncManager.FileCodeCallback {
    final FileListHandler fileListHandler;

    FileCodeHandler(FileListHandler handler)
    {
        super();
        fileListHandler = handler;
    }

    @Override
    public void onFileCode(String fileCode) {
        this.fileListHandler.owner.fileCode = fileCode;
        this.fileListHandler.owner.startSyncPaletteFiles(this.fileListHandler.syncCallback);
    }
}
