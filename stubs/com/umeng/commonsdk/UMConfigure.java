// Stand-in for the closed Umeng common SDK: no analytics id (UMID) is issued; the device id (ZID)
// is a random id of this process, as the SDK hands one out once it has started.
package com.umeng.commonsdk;

import android.content.Context;

import java.util.UUID;

public class UMConfigure {
    private static final String ZID = UUID.randomUUID().toString();

    public static String getUMIDString(Context context) {
        return "";
    }

    public static String getUmengZID(Context context) {
        return ZID;
    }
}
