// Stand-in for the closed Mob ShareSDK: hands out platforms, none of them usable.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
