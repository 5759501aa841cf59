/*
 * Static file helpers over java.io.File, plus fixed paths under external storage: a hidden base
 * directory holding resources, cache and temp files, and a Drawings folder holding fonts. New
 * drawings are created by copying a template file chosen by unit from the resources directory. The
 * copy methods print exceptions instead of throwing and report failure only through a boolean
 * result, or not at all.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.file.FileUtils;

public final class ZWFileManager {
    public static String getSDCardDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getBaseDirectory() {
        return ZWString.stringByAppendPathComponent(Environment.getExternalStorageDirectory().getAbsolutePath(), "/.com.brarotra.zwcad");
    }

    public static String getResourcesDirectory() {
        return ZWString.stringByAppendPathComponent(getBaseDirectory(), "/resources");
    }

    public static String getDocumentDircetory() {
        return ZWString.stringByAppendPathComponent(Environment.getExternalStorageDirectory().getAbsolutePath(), "/ZWCAD/Drawings");
    }

    public static String getFontDirectory() {
        return ZWString.stringByAppendPathComponent(getDocumentDircetory(), "/Fonts");
    }

    /**
     * Creates the cache directory on demand so the temp image paths below point into it; the
     * mkdirs result is ignored, so the path can still be missing if creation fails.
     */
    public static String getCacheDirectory() {
        String cacheDirectory = ZWString.stringByAppendPathComponent(getBaseDirectory(), "/Cache");
        if (!ZWFileManager.fileExistAtPath(cacheDirectory)) {
            ZWFileManager.createDirectoryAtPath(cacheDirectory);
        }
        return cacheDirectory;
    }

    public static boolean fileExistAtPath(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static boolean isDirectoryAtPath(String path) {
        File dir = new File(path);
        return dir.isDirectory();
    }

    public static boolean createDirectoryAtPath(String path) {
        File dir = new File(path);
        // mkdirs returns false both on failure and when the directory already exists.
        return dir.mkdirs();
    }

    public static void deleteFileAtPath(String path) {
        File file = new File(path);
        deleteFile(file);
    }

    public static boolean moveItemAtPath(String src, String dest) {
        File srcFile = new File(src);
        File destFile = new File(dest);
        // renameTo returns false on failure, for example when source and destination are on
        // different filesystems.
        return srcFile.renameTo(destFile);
    }

    public static String getDwtFilePath(int fileUnit) {
        String dwtPath = ZWFileManager.getResourcesDirectory() + "/" + "zwcad.dwt";
        // fileUnit 1 selects zwcadiso.dwt; any other value gives zwcad.dwt.
        if (1 == fileUnit) {
            dwtPath = ZWFileManager.getResourcesDirectory() + "/" + "zwcadiso.dwt";
        }
        return dwtPath;
    }

    // Creates a new drawing by copying the template for the given unit
    public static boolean createFileAtPath(String path, int fileUnit) {
        boolean success = false;

        File file = new File(path);
        // An existing file is left untouched and false is returned, so callers can't tell this
        // case from a copy failure.
        if (!file.exists()) {
            FileInputStream is = null;
            FileOutputStream os = null;
            try{
                String dwtPath = getDwtFilePath(fileUnit);
                is = new FileInputStream(dwtPath);
                // If the template is missing, the exception comes before the output file is
                // opened, so nothing is created at path.
                os = new FileOutputStream(path);
                byte[] buf = new byte[8192];
                int bytesRead;
                while ((bytesRead = is.read(buf)) > 0) {
                    os.write(buf, 0, bytesRead);
                }
                // Closing explicitly before success is set means a failing close counts as
                // failure; closeQuietly in finally then handles streams not yet closed.
                os.close();
                is.close();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(os);
                FileUtils.closeQuietly(is);
            }
        }

        return success;
    }

    public static void copyItemAtPath(String src, String dest) {
        File srcFile = new File(src);
        if (srcFile.exists()) {
            File destFile = new File(dest);
            // The destination is removed first, but only when the source exists; if the source is
            // missing, nothing changes.
            if (destFile.exists()) {
                destFile.delete();
            }
            FileInputStream is = null;
            FileOutputStream os = null;
            try{
                is = new FileInputStream(src);
                os = new FileOutputStream(dest);
                byte[] buf = new byte[8192];
                int bytesRead;
                while ((bytesRead = is.read(buf)) > 0) {
                    os.write(buf, 0, bytesRead);
                }
                os.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(os);
                FileUtils.closeQuietly(is);
            }
        }
    }

    public static void setModifiedDateForPath(long time, String path) {
        File f = new File(path);
        f.setLastModified(time);
    }

    public static String getTempFilePath() {
        return ZWString.stringByAppendPathComponent(getBaseDirectory(), "/temp");
    }

    public static String getTempAudioFilePath() {
        return ZWString.stringByAppendPathComponent(getBaseDirectory(), "/temp.wav");
    }

    public static String getRawAudioFilePath() {
        return ZWString.stringByAppendPathComponent(getBaseDirectory(), "/raw.wav");
    }

    public static String getTempImageFilePath() {
        return ZWString.stringByAppendPathComponent(getCacheDirectory(), "/temp");
    }

    public static String getTempCameraImageFilePath() {
        return ZWString.stringByAppendPathComponent(getCacheDirectory(), "/camera.jpg");
    }

    /**
     * Deletes depth first, so a directory is emptied before it is deleted; individual delete
     * results are ignored.
     */
    private static void deleteFile(File f) {
        if (f.exists()) {
            if (f.isDirectory() && f.listFiles() != null) {
                for (File c : f.listFiles())
                    deleteFile(c);
            }
            f.delete();
        }
    }

    public static long fileSizeAtPath(String path) {
        File f = new File(path);
        // length returns 0 for a missing file as well as for an empty one.
        return f.length();
    }

    /**
     * Deletes a sqlite3 database and all accompanying files.
     *
     * @param file The database file path.
     * @return True if the database was successfully deleted.
     */
    public static boolean deleteDatabase(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file must not be null");
        }

        boolean deleted = false;
        // Combined with |=, so the result is true if any one of these files was deleted; for
        // example, if only the "-wal" file existed, the method still returns true.
        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        File dir = file.getParentFile();
        if (dir != null) {
            // Master journal files sit beside the database and are named with the database name
            // followed by "-mj".
            final String prefix = file.getName() + "-mj";
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File candidate) {
                    return candidate.getName().startsWith(prefix);
                }
            };
            File[] files = dir.listFiles(filter);
            if (files != null) {
                for (File masterJournal : files) {
                    deleted |= masterJournal.delete();
                }
            }
        }
        return deleted;
    }
}
