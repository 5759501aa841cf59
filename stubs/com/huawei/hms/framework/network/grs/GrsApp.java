// Stand-in for the closed Huawei HMS GRS SDK: the device brand, which prefixes GRS asset names.
package com.huawei.hms.framework.network.grs;

public class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    /** The brand with separator after it; no brand-specific assets here, so none. */
    public String getBrand(String separator) {
        return "";
    }
}
