// Stand-in for the closed Tencent QQ SDK: only the privacy-consent flag is kept.
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
