// Stand-in for the closed Xiaomi push SDK: no push server is reachable, so topic requests go nowhere and no result comes back.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void subscribe(Context context, String topic, String category) {
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }
}
