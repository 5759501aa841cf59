package com.BraroTra.ZWCAD.Utilities;

import java.io.File;

/**
 * Path rules of the local file lists: paths under a root, the type a file's name gives, and
 * whether a file is there.
 */
public class PathUtils {

    public static String relativePath(String path, String rootPath) {
        return ZWString.relativePath(path, rootPath);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }
}
