// Stand-in for the closed Xiaomi push SDK: a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    /**
     * These four fields stay null in this stub; the SDK fills them from the push.
     */
    private String content;
    private String topic;
    private String alias;
    private String userAccount;
    private Map<String, String> extra = new HashMap<String, String>();

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
