// Stand-in for the closed Umeng share SDK: collects what to share; share() reports onStart, then onError with
// UmengErrorCode.NotInstall, since no platform client is reachable.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UmengErrorCode;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The with methods drop their content and, with a callback set, this reports onStart and then
     * a NotInstall error; the Umeng SDK instead passes the content to the platform's client to
     * share.
     */
    public void share() {
        if (callback == null) {
            return;
        }
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                listener.onError(target, new Throwable(UmengErrorCode.NotInstall.getMessage()));
            }
        });
    }
}
