/*
 * Static file helpers built on the app's file manager base class: creating files and directory
 * chains, finding storage roots and cache locations, and copying a picked content URI into the
 * local client's directory. copyUriToCache is the main path. resolveUriPath turns the URI into a
 * path, isInsideDirectory keeps the copy under the client root, and getLastModified decides
 * whether an existing copy can be reused. A background thread then streams the content into a temp
 * file and moves it into place. getInstance keeps one lazily created instance.
 */
package app.file;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Client.ClientManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class FileUtils extends ElreVan_Api_FileManager {

    public interface PathCallback {

        void onResult(String path);
    }

    /**
     * Splits at the last slash and keeps it on the directory part: "/a/b/c.dwg" gives directory
     * "/a/b/" and name "c.dwg".
     */
    public static File createFileAtPath(String path) {
        int index = path.lastIndexOf("/");
        String dir = path.substring(0, index + 1);
        String fileName = path.substring(index + 1);
        return createFileInDirectory(dir, fileName);
    }

    /**
     * Returns the file, whether it already existed or was just created, or null on any failure; an
     * existing file is returned as it is, not truncated.
     */
    public static File createFileInDirectory(String dirPath, String fileName) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                if (!ensureDirectory(dir)) {
                    return null;
                }
            } else if (!dir.isDirectory()) {
                if (dir.delete()) {
                    return createFileInDirectory(dirPath, fileName);
                } else {
                    return null;
                }
            }

            File file = new File(dirPath, fileName);
            if (!file.exists() && !file.createNewFile()) {
                return null;
            } else {
                return file;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when the path exists, even as a regular file, or when the whole chain could be
     * created; null counts as success. Missing parents are built first, one level per recursion.
     */
    public static boolean ensureDirectory(File dir) {
        if (dir == null)
            return true;
        if (dir.exists()) {
            return true;
        }
        File parent = dir.getParentFile();
        if (parent != null && !parent.exists()) {
            return ensureDirectory(parent) && ensureDirectory(dir);
        }
        // exists() also accepts a directory that another thread created between the checks.
        return dir.mkdirs() || dir.exists();
    }

    /**
     * Joins the URI host and path. Only when the result has no extension does it ask the content
     * resolver, preferring the absolute path in the DATA column and otherwise replacing the last
     * component with DISPLAY_NAME. It returns null only when the query yields no cursor; if the
     * query throws, the joined path is returned unchanged.
     */
    private static String resolveUriPath(Context context, Uri curi) {
        String path = ZWString.stringByAppendPathComponent(curi.getHost(), curi.getPath());
        if (TextUtils.isEmpty(FileUtils2.getFileExtension(path))) {
            try {
                ContentResolver contentResolver = context.getContentResolver();

                Cursor cursor = contentResolver.query(curi, null, null, null, null);
                if (cursor == null) {
                    return null;
                }

                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    int nameColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    if (columnIndex == -1) {
                        if (nameColumnIndex != -1) {
                            String displayName = cursor.getString(nameColumnIndex);
                            path = ZWString.deleteLastPathComponent(path);
                            path += File.separator + displayName;
                        }
                    } else {
                        path = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return path;
    }

    public static String getPicturesPath() {
        // Uses the non-removable volume, since false is passed to getStorageRoot.
        return ZWString.stringByAppendPathComponent(getStorageRoot(false), "/Pictures/ZWCAD");
    }

    public static long fileSizeAtPath(String fullPath) {
        // File.length gives 0 for a missing file.
        return new File(fullPath).length();
    }

    public static synchronized ElreVan_Api_FileManager getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    private static FileUtils instance;

    /**
     * Returns milliseconds, or -1 when the time is unknown. A document URI is asked for the
     * documents column first. If that yields nothing, the MediaStore date is tried and scaled from
     * seconds, so 1000 becomes 1000000.
     */
    private static long getLastModified(Context context, Uri uri) {
        if (context == null || uri == null) {
            return -1;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] projection = new String[]{DocumentsContract.Document.COLUMN_LAST_MODIFIED};
            try (Cursor cursor = contentResolver.query(uri, projection, null, null, null)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
                        if (columnIndex != -1) {
                            return cursor.getLong(columnIndex);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATE_MODIFIED};
        try (Cursor cursor = contentResolver.query(uri, projection, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                    if (columnIndex != -1) {
                        // date_modified is in seconds
                        return cursor.getLong(columnIndex) * 1000L;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * On API 24 to 29 the argument picks a removable volume when true and a non-removable one when
     * false. From API 30 on, and below API 24, the primary external storage is returned whatever
     * the argument is. On API 24 to 29 the volume list is read by reflection through the context
     * stored on the base class, and null comes back when no volume matches or the reflection
     * fails.
     */
    public static String getStorageRoot(boolean path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager storageManager = (StorageManager) ElreVan_Api_FileManager.sContext.getSystemService(Context.STORAGE_SERVICE);
            try {
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
                Object result = getVolumeList.invoke(storageManager);
                for (int i = 0, length = Array.getLength(result); i < length; i++) {
                    Object storageVolumeElement = Array.get(result, i);
                    String storagePath = (String) getPath.invoke(storageVolumeElement);
                    boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                    // The first volume whose removable flag equals the argument wins.
                    if (path == removable)
                        return storagePath;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    public static String getWebCacheDirectory() {
        return ZWString.stringByAppendPathComponent(getBaseDirectory(), "/WebCache");
    }

    /**
     * The callback gets the cached path or null. Early failures call it on the caller's thread,
     * but the copy result arrives on a new background thread, so a caller that updates views must
     * switch threads first.
     */
    public static void copyUriToCache(final Context context, final Uri uri, final PathCallback callback) {
        if (context == null) {
            callback.onResult(null);
            return;
        }
        String path = resolveUriPath(context, uri);
        if (TextUtils.isEmpty(path)) {
            callback.onResult(null);
            return;
        }
        // Only files the app can open, or zip archives, are copied.
        if (!ElreVan_Api_FileTypeManager.canOpenFile(path) && !ElreVan_Api_FileTypeManager.isZipFile(path)) {
            callback.onResult(null);
            return;
        }
        String rootLocalPath = ClientManager.getInstance().getContentClient().rootLocalPath();
        String cachedPath = ZWString.stringByAppendPathComponent(rootLocalPath, ZWString.stringByAppendPathComponent("/", path));
        // Rejects a resolved path whose .. segments would place the copy outside the client root.
        if (!isInsideDirectory(rootLocalPath, cachedPath)) {
            callback.onResult(null);
            return;
        }
        if (ElreVan_Api_FileManager.fileExistAtPath(cachedPath)) {
            long documentLastModified = getLastModified(context, uri);
            File file = new File(cachedPath);
            long cachedLastModified = file.lastModified();
            // A cached copy is reused only when the source time is known and strictly older than
            // the copy. An unknown time (-1), or a source that is equal or newer, makes the stale
            // copy be deleted and copied again.
            if (documentLastModified != -1 && documentLastModified < cachedLastModified) {
                Logger.log("OpenDwg", "文件已存在且没有改动" + cachedPath);
                callback.onResult(cachedPath);
                return;
            } else {
                try {
                    file.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        new File(ZWString.deleteLastPathComponent(cachedPath)).mkdirs();

        // mkdirs returns false both on failure and when the directory already exists, so
        // isDirectory decides.
        if (!new File(ZWString.deleteLastPathComponent(cachedPath)).isDirectory()) {
            callback.onResult(null);
            return;
        }

        Logger.log("OpenDwg", "拷贝文件" + cachedPath);

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Streaming into a temp file and moving it afterwards keeps a partly written
                    // copy from ever appearing at cachedPath.
                    String tempPath = ElreVan_Api_FileManager.getTempFilePath();
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = context.getContentResolver().openInputStream(uri);
                        out = new FileOutputStream(tempPath);
                        int bytesRead;
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read reports the end of the stream.
                        while ((bytesRead = in.read(buffer)) > 0) {
                            out.write(buffer, 0, bytesRead);
                        }
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        closeQuietly(out);
                        closeQuietly(in);
                        callback.onResult(null);
                        return;
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        closeQuietly(out);
                        closeQuietly(in);
                        callback.onResult(null);
                        return;
                    }

                    try {
                        out.close();
                    } catch (IOException e) {
                    }

                    try {
                        in.close();
                    } catch (IOException e) {
                    }

                    ElreVan_Api_FileManager.moveItemAtPath(tempPath, cachedPath);

                    callback.onResult(cachedPath);
                }
            }).start();
        } catch (Exception e) {
            callback.onResult(null);
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. With base
     * "/r" the prefix is "/r/": "/r/a/b" passes, "/r/../etc" becomes "/etc" and fails, "/rx/a"
     * fails because of the separator, and "/r" itself fails. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing when the fragment is detached. Otherwise it opens the system chooser for one
     * openable file of any type, and the result reaches the fragment's onActivityResult with
     * requestCode.
     */
    public static void pickFile(Fragment fragment, int requestCode) {
        if (fragment.getActivity() == null) return;
        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType("*/*");
        chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        Intent intent = Intent.createChooser(chooseFile, "Choose file");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Where a picture taken or picked for a comment is kept until it is sent.
     */
    public static String getTempImagePath() {
        return new File(ElreVan_Api_FileManager.getCacheDirectory(), "comment_image.jpg").getPath();
    }

    /**
     * Both return false for a null path rather than throwing.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
