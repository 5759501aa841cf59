// Stand-in for the closed Huawei HMS base SDK: reports the HMS Core package as the system has it.
package com.huawei.hms.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class HMSPackageManager {
    private static final String HMS_CORE_PACKAGE = "com.huawei.hwid";

    private final Context context;

    private HMSPackageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HMSPackageManager getInstance(Context context) {
        // Each call builds a new manager here, where the HMS base SDK hands back one shared
        // instance.
        return new HMSPackageManager(context);
    }

    public PackageManagerHelper.PackageStates getHMSPackageStates() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(HMS_CORE_PACKAGE, 0);
            return info.enabled ? PackageManagerHelper.PackageStates.ENABLED
                    : PackageManagerHelper.PackageStates.DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return PackageManagerHelper.PackageStates.NOT_INSTALLED;
        }
    }
}
