package com.BraroTra.ZWCAD.Utilities;

/**
 * The string rules of the app under the names its screens call: paths and file names, unit
 * values, the checks of account fields and the encodings of the fields sent to the account
 * server. The rules themselves are ZWString's.
 */
public class StringUtils {

    public static String getFileName(String path) {
        return ZWString.lastPathComponent(path);
    }

    public static String lastPathComponent(String path) {
        return ZWString.lastPathComponent(path);
    }

    /**
     * The last component of a path, as lists show it.
     */
    public static String displayName(String path) {
        return ZWString.lastPathComponent(path);
    }

    /**
     * The name a user edits: no folder, no extension.
     */
    public static String getEditableName(String fileName) {
        return ZWString.deletePathExtension(ZWString.lastPathComponent(fileName));
    }

    /**
     * The extension without its dot, "" when there is none.
     */
    public static String getFileExtension(String path) {
        return ZWString.pathExtension(ZWString.lastPathComponent(path));
    }

    public static String deletePathExtension(String path) {
        return ZWString.deletePathExtension(path);
    }

    /**
     * Adds ".extension" unless the name already ends with it, in any case.
     */
    public static String fileNameWithExtension(String fileName, String extension) {
        if (extension == null || extension.length() == 0) {
            return fileName;
        }
        if (getFileExtension(fileName).equalsIgnoreCase(extension)) {
            return fileName;
        }
        return fileName + "." + extension;
    }

    public static String appendPath(String path, String component) {
        return ZWString.stringByAppendPathComponent(path, component);
    }

    public static String appendPathComponent(String path, String component) {
        return ZWString.stringByAppendPathComponent(path, component);
    }

    public static String relativePath(String path, String rootPath) {
        return ZWString.relativePath(path, rootPath);
    }

    public static void setPrecision(int precision) {
        ZWString.setUnitPrecision(precision);
    }

    public static String format(float value, boolean angle) {
        return ZWString.formatUnit(value, angle);
    }

    public static boolean isValidUserName(String userName) {
        return userName != null && ZWString.checkUserName(userName);
    }

    public static boolean isValidEmail(String email) {
        return email != null && ZWString.checkEmailAddress(email);
    }

    public static boolean isValidPassword(String password) {
        return password != null && ZWString.checkPassword(password);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("^1[0-9]{10}$");
    }

    public static String encode(String value) {
        return ZWString.encryptBase64(value);
    }

    public static String encodeValue(String value) {
        return ZWString.encryptBase64(value);
    }

    public static String encodeKey(String value) {
        return ZWString.encryptBase64(value);
    }

    public static String encodePassword(String password) {
        return ZWString.encryptPassword(password);
    }
}
