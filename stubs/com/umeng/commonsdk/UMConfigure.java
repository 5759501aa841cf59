// Stand-in for the closed Umeng common SDK: no device ids are issued, so both ids are empty.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static String getUMIDString(Context context) {
        return "";
    }

    public static String getUmengZID(Context context) {
        return "";
    }
}
