/*
 * Exposes the file manager's base directory as a client that never modifies files and has no
 * thumbnail folder (empty thumbnail root). Metadata objects are built with sort mode 1. Loading
 * only checks that the file exists under the base directory, then records its modification time.
 */
package com.BraroTra.ZWCAD.Client.Local;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;
import app.fileops.FileOperation;

import java.io.File;

public final class ZWContentClient extends ZWClient {
    private static final long serialVersionUID = 1;

    public ZWContentClient() {
        setClientType(102);
    }

    @Override
    public ZWMetaData getMeta(String fileName) {
        ZWMetaData folder = new ZWMetaData();
        folder.setName(fileName);
        folder.setSortMode(1);
        return folder;
    }

    @Override
    public ZWMetaData getRootMeta() {
        ZWMetaData meta = super.getRootMeta();
        meta.setSortMode(1);
        return meta;
    }

    @Override
    public void loadForOperation(FileOperation op) {
        ZWMetaData meta = op.getSourceFile();
        String fullname = rootLocalPath() + meta.getName();
        // The operation succeeds only if the base directory joined with the item name exists on
        // disk. Otherwise it ends with error code 8.
        if (ElreVan_Api_FileManager.fileExistAtPath(fullname)) {
            meta.setSyncState(ZWMetaData.ZWSyncType.SynNone);
            meta.setModifyDate(new File(fullname).lastModified());
            op.complete();
            return;
        }
        op.onResult(ErrorInfo.fromCode(8));
    }

    @Override
    public String rootLocalPath() {
        return ElreVan_Api_FileManager.getBaseDirectory();
    }

    @Override
    public boolean shouldModifyFile() {
        return false;
    }

    @Override
    public String thumbImageRootPath() {
        return "";
    }
}
