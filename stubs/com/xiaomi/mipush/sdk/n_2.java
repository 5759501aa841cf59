// Stand-in for the closed Xiaomi push SDK: the client calls under their short names (Z sets an alias, d0 subscribes a topic).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class n_2 {
    public static void Z(Context context, String alias, String category) {
        MiPushClient.setAlias(context, alias, category);
    }

    public static void d0(Context context, String topic, String category) {
        MiPushClient.subscribe(context, topic, category);
    }
}
