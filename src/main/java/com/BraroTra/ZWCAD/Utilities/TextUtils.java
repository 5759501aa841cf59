package com.BraroTra.ZWCAD.Utilities;

/**
 * Text helpers of the team screens: request fields are encoded as the account fields are, and
 * values that may be missing are sent as empty text.
 */
public class TextUtils {

    public static String safeString(String value) {
        return value == null ? "" : value;
    }

    public static String encode(String value) {
        return ZWString.encryptBase64(safeString(value));
    }

    public static String htmlEncode(String value) {
        return android.text.TextUtils.htmlEncode(safeString(value));
    }

    /**
     * The filter's user code as the server takes it: "0" stands for all members.
     */
    public static String toUserId(String userCode) {
        return safeString(userCode);
    }
}
