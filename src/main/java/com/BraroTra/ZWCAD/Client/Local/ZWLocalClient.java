/*
 * Serves drawings stored in the document directory, with thumbnails kept under the base directory.
 * Both folders are created at construction if absent. Listing removes the font and plot style
 * folders from the directory tree. Create, load and upload check or update metadata against the
 * file at root path plus item name. The localizedPath overloads swap the first path component of
 * three fixed folders for localized display text.
 */
package com.BraroTra.ZWCAD.Client.Local;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;
import app.error.ResourceStrings;
import app.fileops.FileOperation;

import java.io.File;
import java.util.Iterator;

public class ZWLocalClient extends ZWClient {
    /**
     * Static cache, so every instance of this class shares one value, as do subclasses that do not
     * override rootLocalPath. It is filled on first use and never reset.
     */
    private static String mRootLocalPath = null;
    private static final long serialVersionUID = 1;

    public ZWLocalClient() {
        setClientType(101);
        getRootMeta().setSortMode(0);
        // rootLocalPath and thumbImageRootPath are overridable, so a subclass's versions decide
        // which folders are created here. The null checks skip creation when a subclass returns
        // null.
        if (rootLocalPath() != null && !ElreVan_Api_FileManager.fileExistAtPath(rootLocalPath())) {
            ElreVan_Api_FileManager.createDirectoryAtPath(rootLocalPath());
        }
        if (thumbImageRootPath() != null && !ElreVan_Api_FileManager.fileExistAtPath(thumbImageRootPath())) {
            ElreVan_Api_FileManager.createDirectoryAtPath(thumbImageRootPath());
        }
    }

    @Override
    public void createFileForOperation(FileOperation op) {
        // A file or folder already at root path plus name ends the operation with error code 6.
        // The base class is only reached when that path is free.
        if (ElreVan_Api_FileManager.fileExistAtPath(rootLocalPath() + op.getSourceFile().getName())) {
            op.onResult(ErrorInfo.fromCode(6));
        } else {
            super.createFileForOperation(op);
        }
    }

    @Override
    public void createFolderForOperation(FileOperation op) {
        // Uses the same existence check as file creation. If the path is free, the operation
        // completes at once without calling the base class.
        if (ElreVan_Api_FileManager.fileExistAtPath(rootLocalPath() + op.getSourceFile().getName())) {
            op.onResult(ErrorInfo.fromCode(6));
        } else {
            op.complete();
        }
    }

    @Override
    public String getDescription() {
        return ResourceStrings.getLocalDrawingsText();
    }

    @Override
    public boolean isFontDirectory(ZWMetaData item) {
        // Compares the whole name without regard to case, so only the top-level "/Fonts" entry
        // matches, not paths below it such as "/Fonts/a.shx".
        return item.getName().equalsIgnoreCase("/Fonts");
    }

    @Override
    public boolean isPlotstyleDirectory(ZWMetaData item) {
        return item.getName().equalsIgnoreCase("/Plot Style");
    }

    @Override
    public void loadForOperation(FileOperation op) {
        ZWMetaData meta = op.getSourceFile();
        String fullname = rootLocalPath() + meta.getName();
        if (ElreVan_Api_FileManager.fileExistAtPath(fullname)) {
            meta.setSyncState(ZWMetaData.ZWSyncType.SynNone);
            meta.setModifyDate(new File(fullname).lastModified());
            op.complete();
            return;
        }
        op.onResult(ErrorInfo.fromCode(8));
    }

    @Override
    public void loadLocalFile(ZWMetaData dir, boolean isLocal) {
        super.loadLocalFile(dir, isLocal);
        // Runs after the base listing has filled the children. It removes entries through the
        // iterator so the list can shrink during the walk without a
        // ConcurrentModificationException.
        Iterator<ZWMetaData> itr = dir.getChildren().iterator();
        while (itr.hasNext()) {
            ZWMetaData item = itr.next();
            if (isFontDirectory(item) || isPlotstyleDirectory(item)) {
                itr.remove();
            }
        }
    }

    @Override
    public String localizedPath(ZWMetaData item) {
        StringBuilder sb;
        if (item.getName().startsWith("/Sample Drawings")) {
            String[] pathComps = item.getName().split("/");
            pathComps[1] = ResourceStrings.getSampleDrawingsText();
            sb = new StringBuilder();
            for (int i = 1; i < pathComps.length; i++) {
                sb.append("/");
                sb.append(pathComps[i]);
            }
            return sb.toString();
        } else if (item.getName().startsWith("/Fonts")) {
            String[] pathComps = item.getName().split("/");
            pathComps[1] = ResourceStrings.getFontText();
            sb = new StringBuilder();
            for (int i = 1; i < pathComps.length; i++) {
                sb.append("/");
                sb.append(pathComps[i]);
            }
            return sb.toString();
        } else if (!item.getName().startsWith("/Plot Style")) {
            return item.getName();
        } else {
            String[] pathComps = item.getName().split("/");
            pathComps[1] = ResourceStrings.getPlotStyleText();
            sb = new StringBuilder();
            for (int i = 1; i < pathComps.length; i++) {
                sb.append("/");
                sb.append(pathComps[i]);
            }
            return sb.toString();
        }
    }

    @Override
    public String rootLocalPath() {
        // Reads the document directory once into the shared static field. Later calls return the
        // cached value, even if it was null.
        if (mRootLocalPath == null) {
            mRootLocalPath = ElreVan_Api_FileManager.getDocumentDircetory();
        }
        return mRootLocalPath;
    }

    @Override
    public String thumbImageRootPath() {
        // The value is cached through the base class getter and setter. The first call fixes it as
        // the base directory plus "local_Thumb".
        if (getThumbImageRootPath() == null) {
            setThumbImageRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(), "local_Thumb"));
        }
        return getThumbImageRootPath();
    }

    @Override
    public void uploadFileForOperationFromPath(FileOperation op, String localPath) {
        // No data is copied into the root folder. Only the metadata is stamped with the current
        // time, the local file's length and a cleared sync state before the operation completes.
        ZWMetaData meta = op.getSourceFile();
        meta.setModifyDate(System.currentTimeMillis());
        meta.setContentLength(new File(localPath).length());
        meta.setSyncState(ZWMetaData.ZWSyncType.SynNone);
        op.complete();
    }

    @Override
    public String localizedPath(String path) {
        StringBuilder sb;
        if (path.startsWith("/Sample Drawings")) {
            String[] pathComps = path.split("/");
            pathComps[1] = ResourceStrings.getSampleDrawingsText();
            sb = new StringBuilder();
            for (int i = 1; i < pathComps.length; i++) {
                sb.append("/");
                sb.append(pathComps[i]);
            }
            return sb.toString();
        } else if (path.startsWith("/Fonts")) {
            String[] pathComps = path.split("/");
            pathComps[1] = ResourceStrings.getFontText();
            sb = new StringBuilder();
            for (int i = 1; i < pathComps.length; i++) {
                sb.append("/");
                sb.append(pathComps[i]);
            }
            return sb.toString();
        } else if (!path.startsWith("/Plot Style")) {
            return path;
        } else {
            String[] pathComps = path.split("/");
            pathComps[1] = ResourceStrings.getPlotStyleText();
            sb = new StringBuilder();
            for (int i = 1; i < pathComps.length; i++) {
                sb.append("/");
                sb.append(pathComps[i]);
            }
            return sb.toString();
        }
    }
}
