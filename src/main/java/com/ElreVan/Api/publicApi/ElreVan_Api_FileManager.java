/*
 * Resolves the app's storage layout and performs basic file operations on it. The static directory
 * getters go through shareInstance(), which prefers the file manager held by the application
 * context and otherwise builds a plain instance. The instance methods read the static sContext, so
 * setContext must run before any directory is resolved. Most paths hang off privateDirectory():
 * baseDirectory() adds "/.Private" for cache, resources, palettes and temp files, and
 * documentDircetory() adds "Drawings" for fonts, plot styles and pictures. Deletion keeps
 * AutoSaveCache in step, and sharing copies a file into the public cache and hands out a Uri
 * another app can open.
 */
package com.ElreVan.Api.publicApi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;

import app.error.AutoSaveCache;
import app.error.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ElreVan_Api_FileManager {

    /**
     * Unit codes for getDwtFilePath; any value other than sMetricUnit selects the non-metric
     * template.
     */
    public static final int sMetricUnit = 0x00;
    public static final int sBritishUnit = 0x01;

    /**
     * Set lazily by shareInstance() and then reused by every static directory getter.
     */
    private static ElreVan_Api_FileManager sInstance;

    /**
     * Works depth-first so each directory is already empty when File.delete() reaches it, since
     * that call does not remove a non-empty directory; a path that does not exist is a no-op.
     */
    private static void deleteRecursively(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        }
        fileOrDirectory.delete();
    }

    /**
     * Streams the file in 8 KB blocks. A missing source leaves the destination untouched, and an
     * existing destination is deleted first so the copy starts from an empty file. I/O errors are
     * printed and swallowed, so the method reports nothing back.
     */
    public static void copyItemAtPath(String fromPath, String toPath) {
        File file = new File(fromPath);
        if (!file.exists()) {
            return;
        }
        if (new File(toPath).exists()) {
            new File(toPath).delete();
        }
        try (FileInputStream ins = new FileInputStream(fromPath);
             FileOutputStream out = new FileOutputStream(toPath)) {
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = ins.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Points at the built-in palette under the resources directory, e.g. name "std" gives
     * <resources>/palette/std.dwg, as opposed to the per-account copy from getPaletteFilePath.
     */
    public static String getDefaultPaletteFilePath(String paletteName) {
        return ZWString.stringByAppendPathComponent(
                ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getResourcesDirectory(), sPaletteFolder),
                ZWString.stringByAppendPathExtension(paletteName, sPaletteFileType));
    }

    public static void setModifiedDateForPath(long date, String path) {
        // Integer division drops the milliseconds, e.g. 1234567 becomes 1234000, so the stored
        // time lands on a whole second.
        new File(path).setLastModified(date / 1000 * 1000);
    }

    public static void deleteFileAtPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // Autosave entries are dropped before the files go. A directory clears every entry whose
        // key starts with its path. A file of type DWG (dwg, dws, dwt and dxf in the type table)
        // clears only its own entry, and other files leave the cache as is.
        if (isDirectoryAtPath(path)) {
            AutoSaveCache.getInstance().removeByPrefix(path);
        } else if (ElreVan_Api_FileTypeManager.fileType(path) == ElreVan_Api_FileTypeManager.FileType.DWG) {
            AutoSaveCache.getInstance().remove(path);
        }

        deleteRecursively(new File(path));
    }

    /**
     * Empties and recreates the public cache on every call, which also removes an earlier shared
     * copy and the camera image from getTempCameraImageFilePath. Only the last path component of
     * fileName is kept, e.g. "a/b/plan.dwg" is copied to <cache>/plan.dwg, and the returned Uri
     * points at that copy.
     */
    public static Uri copyFileToPublicCache(String path, String fileName, Activity activity) {
        String cacheDir = ElreVan_Api_FileManager.getPublicCacheDirectory();
        deleteFileAtPath(cacheDir);
        createDirectoryAtPath(cacheDir);

        String basename = ZWString.lastPathComponent(fileName);
        String targetPath = ZWString.stringByAppendPathComponent(cacheDir, basename);
        copyItemAtPath(path, targetPath);
        return getPublicUriForFile(activity, targetPath);
    }

    public static boolean fileExistAtPath(String path) {
        return new File(path).exists();
    }

    public static boolean isDirectoryAtPath(String path) {
        return new File(path).isDirectory();
    }

    /**
     * mkdirs creates any missing parents and returns false when the directory already exists or
     * cannot be made.
     */
    public static boolean createDirectoryAtPath(String path) {
        return new File(path).mkdirs();
    }

    /**
     * Plain rename: the result is false when the move does not happen, and no copy-and-delete is
     * tried instead.
     */
    public static boolean moveItemAtPath(String fromPath, String toPath) {
        return new File(fromPath).renameTo(new File(toPath));
    }

    public static long fileSizeAtPath(String path) {
        return new File(path).length();
    }

    public static String getCacheDirectory() {
        // Created on demand so callers such as getTempImageFilePath can write into it right away.
        String cacheDir = ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(), "/cache");
        if (!fileExistAtPath(cacheDir)) {
            createDirectoryAtPath(cacheDir);
        }
        return cacheDir;
    }

    public static String getPublicCacheDirectory() {
        return ElreVan_Api_FileManager.shareInstance().publicCacheDirectory();
    }

    public static String getBaseDirectory() {
        return ElreVan_Api_FileManager.shareInstance().baseDirectory();
    }

    public static String getDocumentDircetory() {
        return ElreVan_Api_FileManager.shareInstance().documentDircetory();
    }

    public static void openFileWithOtherApp(String path, String fileName, Activity activity) {
        try {
            // With no activity there is nothing to launch from, so only the no-app toast is shown.
            if (activity == null) {
                ToastHelper.showMessageById(R.string.UnfoundApp);
                return;
            }
            Uri uri = copyFileToPublicCache(path, fileName, activity);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type comes from the type table by extension; an unknown extension yields an
            // empty string.
            intent.setDataAndType(uri, ElreVan_Api_FileTypeManager.mimeType(path));
            activity.startActivity(intent);
            // Runs only after startActivity returns without throwing, and asks the application
            // context to skip its app lock once for this activity.
            ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(activity);
        } catch (ActivityNotFoundException e1) {
            ElreVan_Api_Utility.showMessage(activity, R.string.UnfoundApp);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Protected
    protected static Context sContext;

    public static void setContext(Context context) {
        ElreVan_Api_FileManager.sContext = context;
    }

    /**
     * The class-level lock makes concurrent first calls settle on one instance. The application
     * context's file manager is used when it exists, and a plain instance is only the fallback.
     */
    public static ElreVan_Api_FileManager shareInstance() {
        synchronized (ElreVan_Api_FileManager.class) {
            if (sInstance == null) {
                sInstance = ElreVan_Api_ApplicationContext.getInstance().getFileManager();
            }
            if (sInstance == null) {
                sInstance = new ElreVan_Api_FileManager();
            }
        }
        return sInstance;
    }

    public String privateDirectory() {
        return sContext.getExternalFilesDir("ZWCAD").getAbsolutePath();
    }

    public String publicCacheDirectory() {
        // Lives under the app's internal cache dir and is created if missing;
        // copyFileToPublicCache wipes it on every share.
        String cacheDir = ZWString.stringByAppendPathComponent(sContext.getCacheDir().getAbsolutePath(), "/zwCache");
        if (!ElreVan_Api_FileManager.fileExistAtPath(cacheDir)) {
            ElreVan_Api_FileManager.createDirectoryAtPath(cacheDir);
        }
        return cacheDir;
    }

    public String baseDirectory() {
        return ZWString.stringByAppendPathComponent(privateDirectory(), "/.Private");
    }

    public String resourcesDirectory() {
        return ZWString.stringByAppendPathComponent(getBaseDirectory(), "/resources");
    }

    public static String getResourcesDirectory() {
        return ElreVan_Api_FileManager.shareInstance().resourcesDirectory();
    }

    public static String getPaletteDirectory() {
        // Palettes are kept apart per account: a logged-in user gets a subfolder named by the
        // database id, and anyone else shares "/guest".
        String basePalettePath = ZWString.stringByAppendPathComponent(getBaseDirectory(), sPaletteFolder);
        if (ElreVan_Api_User.shareInstance().isLogined()) {
            return ZWString.stringByAppendPathComponent(basePalettePath, ElreVan_Api_User.shareInstance().getDatebaseId());
        } else {
            return ZWString.stringByAppendPathComponent(basePalettePath, "/guest");
        }
    }

    public static String getPaletteFilePath(String paletteName) {
        return ZWString.stringByAppendPathComponent(getPaletteDirectory(),
                ZWString.stringByAppendPathExtension(paletteName, sPaletteFileType));
    }

    public String fontDirectory() {
        return ZWString.stringByAppendPathComponent(getDocumentDircetory(), sFontPath);
    }

    public String plotStyleDirectory() {
        return ZWString.stringByAppendPathComponent(getDocumentDircetory(), sPlotstyleFolderName);
    }

    public String picturesDirectory() {
        return ZWString.stringByAppendPathComponent(getDocumentDircetory(), "/Pictures");
    }

    public String documentDircetory() {
        return ZWString.stringByAppendPathComponent(privateDirectory(), "Drawings");
    }

    public static String getFontDirectory() {
        return ElreVan_Api_FileManager.shareInstance().fontDirectory();
    }

    public static String getPlotStyleDirectory() {
        return ElreVan_Api_FileManager.shareInstance().plotStyleDirectory();
    }

    public static Uri getPublicUriForFile(Context context, String filePath) {
        File file = new File(filePath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 a content Uri is issued through FileProvider, with the package name plus
            // ".fileprovider" as the authority; the provider's configured paths must cover the
            // file or FileProvider throws. Older versions get a plain file Uri.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static String getTempFilePath() {
        return ZWString.stringByAppendPathComponent(getBaseDirectory(), "/temp");
    }

    public static String getDwtFilePath(int unit) {
        // Copies the template chosen by unit through the copy manager (sMetricUnit gives the iso
        // template, any other value the other one), then returns getTempFilePath().
        ElreVan_Api_CopyFileManager.copyDwtFile(unit == sMetricUnit ? "zwcadiso.dwt" : "zwcad.dwt");
        return getTempFilePath();
    }

    public static String getTempImageFilePath() {
        return ZWString.stringByAppendPathComponent(getCacheDirectory(), "/temp");
    }

    public static String getTempCameraImageFilePath() {
        // Kept in the public cache so it can be exposed through getPublicUriForFile;
        // copyFileToPublicCache deletes it along with the rest of that folder.
        return ZWString.stringByAppendPathComponent(getPublicCacheDirectory(), "/camera.jpg");
    }

    public static String getTempAudioFilePath() {
        return ZWString.stringByAppendPathComponent(getBaseDirectory(), "/temp.wav");
    }

    public static String getRawAudioFilePath() {
        return ZWString.stringByAppendPathComponent(getBaseDirectory(), "/raw.wav");
    }

    /**
     * Palette files use the drawing extension, which stringByAppendPathExtension joins to the
     * palette name.
     */
    public static final String sPaletteFileType = "dwg";
    public static final String sPaletteFolder = "/palette";

    public static final String sCCPrivatePath = "/Private";
    public static final String sFontPath = "/Fonts";

    public static final String sPlotstyleFolderName = "/Plot Style";
}
