// Stand-in for the closed Huawei HMS base SDK: states of the HMS Core package.
package com.huawei.hms.utils;

public class PackageManagerHelper {
    public enum PackageStates {
        ENABLED, DISABLED, NOT_INSTALLED
    }
}
