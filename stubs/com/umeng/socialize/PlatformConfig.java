// Stand-in for the closed Umeng share SDK: platform keys are kept but nothing uses them.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setTwitter(String consumerKey, String consumerSecret) {
    }
}
