// Stand-in for the closed Huawei HMS push SDK: a pushed message and its data fields.
package com.huawei.hms.push;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    public Map<String, String> getDataOfMap() {
        Map<String, String> map = new HashMap<String, String>();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            map.put(key, value == null ? null : String.valueOf(value));
        }
        return map;
    }
}
