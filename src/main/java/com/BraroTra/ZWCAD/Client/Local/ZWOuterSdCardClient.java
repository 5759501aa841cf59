/*
 * Points the SD card client at removable storage instead of primary storage. On Android N and
 * later the root comes from FileUtils. On older systems it is parsed from the output of the
 * "mount" command. The root is cached per instance and falls back to an empty string, and
 * thumbnails go to their own folder under the base directory.
 */
package com.BraroTra.ZWCAD.Client.Local;

import android.os.Build;
import android.os.Environment;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

import app.file.FileUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ZWOuterSdCardClient extends ZWSdCardClient {
    /**
     * An instance field, unlike the static caches in the parent classes, so each object resolves
     * its root separately.
     */
    private String mRootLocalPath = null;

    @Override
    public String getDescription() {
        return "SDCard";
    }

    public String getPath() {
        // The trailing slash is stripped so the primary storage path compares equal to mount
        // points, which are listed without one.
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (sdcard.endsWith("/")) {
            sdcard = sdcard.substring(0, sdcard.length() - 1);
        }
        String path = null;
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Skips lines containing "secure" or "asec". It keeps fat or fuse mounts under
            // "/mnt/", takes the second space-separated field as the mount point and ignores the
            // primary storage path. Each later match overwrites path, so the last qualifying line
            // wins. Example: "/dev/x /mnt/extSd vfat rw" yields "/mnt/extSd", because "vfat"
            // contains "fat".
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                } else if (!line.contains("secure") && !line.contains("asec")) {
                    if (line.contains("fat") && line.contains("/mnt/")) {
                        String[] pars = line.split(" ");
                        if (pars != null && pars.length > 1 && !sdcard.trim().equals(pars[1].trim())) {
                            path = pars[1];
                        }
                    } else if (line.contains("fuse") && line.contains("/mnt/")) {
                        String[] pars = line.split(" ");
                        if (pars != null && pars.length > 1 && !sdcard.trim().equals(pars[1].trim())) {
                            path = pars[1];
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return path;
    }

    @Override
    public String rootLocalPath() {
        if (this.mRootLocalPath == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.mRootLocalPath = FileUtils.getStorageRoot(true);
            } else {
                this.mRootLocalPath = getPath();
            }
        }
        // Maps a missing mount to an empty string, so callers never receive null. Because that
        // value is cached, detection is not retried for the same instance.
        if (this.mRootLocalPath == null) {
            this.mRootLocalPath = "";
        }
        return this.mRootLocalPath;
    }

    @Override
    public String thumbImageRootPath() {
        if (getThumbImageRootPath() == null) {
            setThumbImageRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(), "outerSdcard_Thumb"));
        }
        return getThumbImageRootPath();
    }
}
