// Stand-in for the closed Umeng share SDK (old API): holds the share content; postShare reports onStart, then
// onComplete with a failure code, since no platform client is reachable.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

public class UMSocialService {
    /** Code given to onComplete when nothing was shared. */
    public static final int CODE_NOT_SHARED = -1;

    /** Which platforms are offered and how they sign in. */
    public static class Config {
        public void setSsoHandler(UMSsoHandler handler) {
        }

        public void supportQQPlatform(Activity activity, String appId, String appKey, String targetUrl) {
        }

        public UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
            return new UMWXHandler();
        }

        public UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
            return new UMWXHandler();
        }

        public void supportAppPlatform(Context context, SHARE_MEDIA platform, String theme, boolean enabled) {
        }
    }

    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    public void setAppWebSite(SHARE_MEDIA platform, String url) {
    }

    public void setShareMedia(BaseShareContent content) {
    }

    public void setShareContent(String text) {
    }

    public void setShareImage(UMImage image) {
    }

    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, CODE_NOT_SHARED, null);
            }
        });
    }
}
