// Stand-in for the closed Mob ShareSDK: the Google+ platform's name and share parameters.
package cn.sharesdk.google;

import cn.sharesdk.framework.Platform;

public class GooglePlus {
    public static final String NAME = "GooglePlus";

    public static class ShareParams extends Platform.ShareParams {
    }
}
