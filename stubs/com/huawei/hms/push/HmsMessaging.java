// Stand-in for the closed Huawei HMS push SDK: there is no HMS Core to talk to, so every topic request fails.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static final HmsMessaging INSTANCE = new HmsMessaging();

    public static HmsMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public Task<Void> subscribe(String topic) {
        return new Task<Void>(false);
    }

    public Task<Void> unsubscribe(String topic) {
        return new Task<Void>(false);
    }
}
