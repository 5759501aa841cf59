/*
 * Drives native drawing export through a handle that ZWExportJni creates and frees, shared through
 * the lazily created s_instance. The expected order is perpareForExportFile, then
 * getExportPaperList and exportToFile for each paper, with cancel possible meanwhile, and finally
 * cleanup. cleanup frees the native object and zeroes the handle, as a failed prepare also does.
 */
package com.ElreVan.Api.publicApi;

import android.graphics.Color;

import com.ElreVan.Api.Jni.ZWExportJni;

public class ElreVan_Api_ExportUtility {
    private long nativeHandle;

    public static ElreVan_Api_ExportUtility s_instance;

    public static ElreVan_Api_ExportUtility shareInstance() {
        if (s_instance == null) {
            s_instance = new ElreVan_Api_ExportUtility();
        }
        return s_instance;
    }

    public long getInstance() {
        return ZWExportJni.newExportUtils();
    }

    /**
     * On failure the new native object is deleted and the handle reset to 0, so the export calls
     * should not follow a false return.
     */
    public boolean perpareForExportFile(String docFile) {
        nativeHandle = ZWExportJni.newExportUtils();
        if (ZWExportJni.perpareForExportFile(nativeHandle, docFile)) {
            return true;
        } else {
            ZWExportJni.deleteExportUtils(nativeHandle);
            nativeHandle = 0;
            return false;
        }
    }

    public String[] getExportPaperList(int imageFormat) {
        return (String[])ZWExportJni.getExportPaperList(nativeHandle, imageFormat);
    }

    /**
     * Image formats above 2 return false without a native call. The colour is split into channels,
     * so 0xFF336699 passes 51, 102 and 153.
     */
    public boolean exportToFile(String fileName, int imageFormat, int paperIndex, int bkColor) {
        if (imageFormat > 2) {
            return false;
        }
        String exportFile = ZWExportJni.exportToFile(nativeHandle, imageFormat, paperIndex,
                Color.red(bkColor),
                Color.green(bkColor),
                Color.blue(bkColor)
                );
        if (exportFile == null) {
            return false;
        } else {
            // The native side returns the path of a finished file; any existing target is deleted
            // before that file is moved onto fileName.
            if (ElreVan_Api_FileManager.fileExistAtPath(fileName)) {
                ElreVan_Api_FileManager.deleteFileAtPath(fileName);
            }
            ElreVan_Api_FileManager.moveItemAtPath(exportFile, fileName);
            return true;
        }
    }

    public void cancel() {
        ZWExportJni.cancel(nativeHandle);
    }

    /**
     * Frees the native object; nativeHandle stays 0 until perpareForExportFile is called again.
     */
    public void cleanup() {
        ZWExportJni.cleanup(nativeHandle);
        ZWExportJni.deleteExportUtils(nativeHandle);
        nativeHandle = 0;
    }
}
