/*
 * Handles files given by their own path, since the root path is empty and shouldModifyFile is
 * false. Uploading copies no data; it refreshes the item's metadata from the local file and
 * completes the operation.
 */
package com.BraroTra.ZWCAD.Client.Local;

import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.fileops.FileOperation;

import java.io.File;

public final class ZWFileClient extends ZWClient {
    private static final long serialVersionUID = 1;

    public ZWFileClient() {
        setClientType(103);
        getRootMeta().setSortMode(2);
    }

    @Override
    public String rootLocalPath() {
        return "";
    }

    @Override
    public boolean shouldModifyFile() {
        return false;
    }

    @Override
    public String thumbImageRootPath() {
        return "";
    }

    @Override
    public void uploadFileForOperationFromPath(FileOperation op, String localPath) {
        ZWMetaData meta = op.getSourceFile();
        meta.setModifyDate(System.currentTimeMillis());
        // The size is read from the file at localPath. File.length returns 0 if that file is
        // missing, so a bad path gives a zero length instead of an error.
        meta.setContentLength(new File(localPath).length());
        meta.setSyncState(ZWMetaData.ZWSyncType.SynNone);
        op.complete();
    }
}
