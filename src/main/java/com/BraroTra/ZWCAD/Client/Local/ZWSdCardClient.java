/*
 * Treats the storage root from FileUtils as a local drive. It reuses the parent's local-file
 * behaviour but with its own root cache, thumbnail folder and sort mode 3. createMeta builds the
 * folder chain for a path inside the root metadata tree, reusing existing nodes and adding missing
 * ones.
 */
package com.BraroTra.ZWCAD.Client.Local;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.file.AppStrings;
import app.file.FileUtils;

public class ZWSdCardClient extends ZWLocalClient {
    /**
     * A separate static field from ZWLocalClient's, so this class and its non-overriding
     * subclasses share one root that is independent of the document directory.
     */
    private static String mRootLocalPath;
    private static final long serialVersionUID = 1;

    public ZWSdCardClient() {
        setClientType(104);
        getRootMeta().setSortMode(3);
        // Unlike the parent constructor, this check has no null guard on the thumbnail path.
        if (!ElreVan_Api_FileManager.fileExistAtPath(thumbImageRootPath())) {
            ElreVan_Api_FileManager.createDirectoryAtPath(thumbImageRootPath());
        }
    }

    /**
     * Empty components from leading or doubled slashes are skipped. Each remaining component
     * extends cur, which is searched among the current parent's children. A missing node is
     * created as a folder with sort mode 3, linked to its parent and appended. The deepest node is
     * returned; a path with no components returns the root metadata itself.
     */
    public com.BraroTra.ZWCAD.Meta.ZWMetaData createMeta(String path) {
        String cur = "/";
        String[] pathComps = path.split("/");
        ZWMetaData parent = getRootMeta();
        ZWMetaData child = getRootMeta();
        for (int j = 0; j < pathComps.length; j++) {
            if (!pathComps[j].isEmpty()) {
                cur = ZWString.stringByAppendPathComponent(cur, pathComps[j]);
                child = findSubMetaByPath(parent.getChildren(), cur);
                if (child == null) {
                    child = new ZWMetaData();
                    child.setName(cur);
                    child.setSortMode(3);
                    child.setType("Folder");
                    child.setParent(parent);
                    parent.getChildren().add(child);
                }
                parent = child;
            }
        }
        return child;
    }

    @Override
    public String getDescription() {
        return AppStrings.getSdCardText();
    }

    @Override
    public String rootLocalPath() {
        if (mRootLocalPath == null) {
            mRootLocalPath = FileUtils.getStorageRoot(false);
        }
        return mRootLocalPath;
    }

    @Override
    public String thumbImageRootPath() {
        if (getThumbImageRootPath() == null) {
            setThumbImageRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(), "sdcard_Thumb"));
        }
        return getThumbImageRootPath();
    }
}
