/*
 * Prepares the app's local storage: it makes sure the base and document directories exist and
 * copies bundled sample drawings, fonts and plot styles from the assets into the local client's
 * root. On older Android versions it also moves a legacy drawings folder once. Each one-time step
 * is guarded by a boolean in the default SharedPreferences, so later launches skip work already
 * done. copyCustomFile and copyFile override the copy manager base class, which also supplies
 * sContext, CopyAssets, CopyAssetsPath and getAssertPlotStylePath.
 */
package app.file;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_CopyFileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Client.ClientManager;

import app.error.PermissionHelper;

import java.io.File;

public final class FontAssetCopier extends ElreVan_Api_CopyFileManager {

    @Override
    protected void copyCustomFile() {
        // The returned instance is not used here.
        ClientManager.getInstance();
        String basePath = ElreVan_Api_FileManager.getBaseDirectory();
        if (!new File(basePath).isDirectory()) {
            ElreVan_Api_FileManager.createDirectoryAtPath(basePath);
        }
        // The legacy move runs only below Android 11 (API level R) and only when external write
        // permission is granted; otherwise the flag stays false and the move is tried again on a
        // later call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && PermissionHelper.isPermissionGranted(sContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(sContext);
            if (!preferences.getBoolean("OldDrawingMoved", false)) {
                String documentDirectory = ElreVan_Api_FileManager.getDocumentDircetory();
                String baseDir = ZWString.stringByAppendPathComponent(FileUtils.getStorageRoot(false), "/ZWCAD/Drawings");
                File file = new File(documentDirectory);
                file.mkdirs();
                ElreVan_Api_FileManager.moveItemAtPath(baseDir, documentDirectory);
                // The flag is set after moveItemAtPath returns, whatever its outcome, so the move
                // is not attempted again; commit writes synchronously.
                preferences.edit().putBoolean("OldDrawingMoved", true).commit();
            }
        }
    }

    @Override
    protected void copyFile() {
        String basePath = ElreVan_Api_FileManager.getBaseDirectory();
        if (!new File(basePath).isDirectory()) {
            ElreVan_Api_FileManager.createDirectoryAtPath(basePath);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(sContext);
        // All flags below go into this one editor and are written only by the single commit at the
        // end, so if the method stops early none of this run's flags persist and the copies repeat
        // next time.
        SharedPreferences.Editor editor = preferences.edit();
        String documentDirectory = ElreVan_Api_FileManager.getDocumentDircetory();
        if (!new File(documentDirectory).isDirectory()) {
            ElreVan_Api_FileManager.createDirectoryAtPath(documentDirectory);
        }
        if (!preferences.getBoolean("SampleCopyed_Inner", false)) {
            // Samples land in a Sample Drawings folder under the local client's root, which is
            // created first if missing.
            String targetDir = ZWString.stringByAppendPathComponent(ClientManager.getInstance().getLocalClient().rootLocalPath(), "/Sample Drawings");
            if (!new File(targetDir).isDirectory()) {
                ElreVan_Api_FileManager.createDirectoryAtPath(targetDir);
            }
            CopyAssetsPath(getSampleAssetPath(), targetDir);
            editor.putBoolean("SampleCopyed_Inner", true);
        }
        if (!preferences.getBoolean("FontCopyed_Inner", false)) {
            String targetDir = ZWString.stringByAppendPathComponent(ClientManager.getInstance().getLocalClient().rootLocalPath(), "/Fonts");
            if (!new File(targetDir).isDirectory()) {
                ElreVan_Api_FileManager.createDirectoryAtPath(targetDir);
            }
            CopyAssetsPath(getFontsAssetPath(), targetDir);
            // Copying the whole font folder also covers the fonts copied one by one below
            editor.putBoolean("FontCopyed_Inner", true);
            editor.putBoolean("JZFZShxFontCopyed_Inner", true);
            editor.putBoolean("CVMCoreShxFontCopyed_Inner", true);
            editor.putBoolean("SourceHanSansFontCopyed_Inner", true);
        }
        // Reached only when the whole-folder copy ran on an earlier launch but this flag was never
        // set; e.g. with FontCopyed_Inner true and this flag false, only jzfz_ena.shx is copied
        // into Fonts.
        if (!preferences.getBoolean("JZFZShxFontCopyed_Inner", false)) {
            String targetDir = ZWString.stringByAppendPathComponent(ClientManager.getInstance().getLocalClient().rootLocalPath(), "/Fonts");
            if (!new File(targetDir).isDirectory()) {
                ElreVan_Api_FileManager.createDirectoryAtPath(targetDir);
            }
            String path = ZWString.stringByAppendPathComponent(targetDir, "jzfz_ena.shx");
            ElreVan_Api_CopyFileManager.CopyAssets(getFontsAssetPath() + "/jzfz_ena.shx", path);
            editor.putBoolean("JZFZShxFontCopyed_Inner", true);
        }
        if (!preferences.getBoolean("CVMCoreShxFontCopyed_Inner", false)) {
            String targetDir = ZWString.stringByAppendPathComponent(ClientManager.getInstance().getLocalClient().rootLocalPath(), "/Fonts");
            if (!new File(targetDir).isDirectory()) {
                ElreVan_Api_FileManager.createDirectoryAtPath(targetDir);
            }
            String path = ZWString.stringByAppendPathComponent(targetDir, "Tssdeng.shx");
            // Asset paths are the fonts asset folder joined with a slash and the file name, e.g.
            // fonts/Tssdeng.shx.
            ElreVan_Api_CopyFileManager.CopyAssets(getFontsAssetPath() + "/Tssdeng.shx", path);
            String path2 = ZWString.stringByAppendPathComponent(targetDir, "Tssdeng2.shx");
            ElreVan_Api_CopyFileManager.CopyAssets(getFontsAssetPath() + "/Tssdeng2.shx", path2);
            String path3 = ZWString.stringByAppendPathComponent(targetDir, "gbcbig.shx");
            ElreVan_Api_CopyFileManager.CopyAssets(getFontsAssetPath() + "/gbcbig.shx", path3);
            editor.putBoolean("CVMCoreShxFontCopyed_Inner", true);
        }
        if (!preferences.getBoolean("SourceHanSansFontCopyed_Inner", false)) {
            String targetDir = ZWString.stringByAppendPathComponent(ClientManager.getInstance().getLocalClient().rootLocalPath(), "/Fonts");
            if (!new File(targetDir).isDirectory()) {
                ElreVan_Api_FileManager.createDirectoryAtPath(targetDir);
            }
            String path = ZWString.stringByAppendPathComponent(targetDir, "SourceHanSansCN-Regular.ttf");
            ElreVan_Api_CopyFileManager.CopyAssets(getFontsAssetPath() + "/SourceHanSansCN-Regular.ttf", path);
            editor.putBoolean("SourceHanSansFontCopyed_Inner", true);
        }
        if (!preferences.getBoolean("PlotStyleCopyed_Inner", false)) {
            String targetDir = ZWString.stringByAppendPathComponent(ClientManager.getInstance().getLocalClient().rootLocalPath(), "/Plot Style");
            if (!new File(targetDir).isDirectory()) {
                ElreVan_Api_FileManager.createDirectoryAtPath(targetDir);
            }
            // Plot styles come from the base class's asset path into a Plot Style folder under the
            // client root.
            CopyAssetsPath(getAssertPlotStylePath(), targetDir);
            editor.putBoolean("PlotStyleCopyed_Inner", true);
        }
        editor.commit();
    }

    /**
     * Relative asset folder shared by the whole-folder copy and every single-font path above.
     */
    protected String getFontsAssetPath() {
        return "fonts";
    }

    protected String getSampleAssetPath() {
        return "sample";
    }
}
