/*
 * Shares an invitation link through the Umeng share SDK to a platform picked by a channel string,
 * and relays payment results to the fragment tagged "CPWebFragment". startShare registers the SDK
 * configuration and a shared result listener, stores the channel and link, then calls inviteShare.
 * inviteShare caches a share image, configures e_2.a with a list of app packages, and dispatches
 * to one platform method. It then logs an analytics event naming the platform. QQ, WeChat, WeChat
 * Moments and Facebook get a link card, Twitter gets plain text, and Google+ gets text with the
 * cached image.
 */
package com.BraroTra.ZWCAD.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Fragment.ZWCPWebViewFragment;
import com.tencent.tauth.Tencent;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.identity.h_2;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UmengErrorCode;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.error.ToastHelper;

import app.file.AnalyticsBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import o5.c_2;
import o5.p;
import o5.s_2;
import o5.u_2;
import o5.x_2;

import org.json.JSONException;
import org.json.JSONObject;

import z5.e_2;

public class ZWCPWebActivity extends ZWBaseCPWebActivity {
    /**
     * Both are set by startShare before inviteShare reads them.
     */
    private String channel;
    private String shareLink;


    private void shareQq() {
        shareWebLink(SHARE_MEDIA.QQ);
    }

    private void shareWeixin() {
        shareWebLink(SHARE_MEDIA.WEIXIN);
    }

    private void shareWeixinCircle() {
        shareWebLink(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * Google+ gets text and the cached image instead of a link card.
     */
    private void sharePlus() {
        shareWithImage(SHARE_MEDIA.GOOGLEPLUS);
    }

    private void shareFacebook() {
        shareWebLink(SHARE_MEDIA.FACEBOOK);
    }

    /**
     * Without Twitter authorization, h_2().a is called with a callback that posts the text on
     * success and shows a network error toast on failure; otherwise the text is posted at once.
     */
    private void shareTwitter() {
        if (!UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.TWITTER)) {
            new h_2().a(this, new c_2<x_2>() {
                @Override
                public void failure(TwitterException exception) {
                    ToastHelper.showMessageById(R.string.inetError);
                }

                @Override
                public void success(p<x_2> result) {
                    shareTwitterText();
                }
            });
        } else {
            shareTwitterText();
        }
    }

    private void shareTwitterText() {
        // Random index in 0..length-1: with 4 texts and Math.random() = 0.8, floor(3.2) gives
        // index 3.
        String shareText = getResources().getStringArray(R.array.array_share_text)[(int) Math.floor(Math.random() * getResources().getStringArray(R.array.array_share_text).length)];
        new ShareAction(this).setPlatform(SHARE_MEDIA.TWITTER).withText(shareText).setCallback(shareListener).share();
    }

    /**
     * Path of the cached share image; null until prepareShareImage succeeds, and reset to null
     * when it fails.
     */
    String sharePicPath;

    /**
     * Uses only the text half of pickShareText and attaches the image only if one was cached.
     */
    private void shareWithImage(SHARE_MEDIA shareTarget) {
        String[] shareContents = pickShareText();
        ShareAction shareAction = new ShareAction(this).setPlatform(shareTarget).withText(shareContents[1]);
        if (sharePicPath != null) {
            shareAction.withMedia(new UMImage(ZWCPWebActivity.this, new File(sharePicPath)));
        }
        shareAction.setCallback(shareListener).share();
    }

    /**
     * Thumbnail chosen by locale and sent as PNG.
     */
    private UMImage createThumbImage() {
        UMImage umImage = ElreVan_Api_Utility.isZhCN() ? new UMImage(ZWCPWebActivity.this, R.drawable.share_logo_zh)
                : new UMImage(ZWCPWebActivity.this, R.drawable.share_logo_en);
        umImage.compressFormat = Bitmap.CompressFormat.PNG;
        return umImage;
    }

    /**
     * One index serves both arrays, so a title is paired with its own text; with 3 titles and
     * Math.random() = 0.5 the pair at index 1 is returned.
     */
    private String[] pickShareText() {
        String[] titles = this.getResources().getStringArray(R.array.array_share_title);
        String[] texts = this.getResources().getStringArray(R.array.array_share_text);
        int index = (int) Math.floor(Math.random() * titles.length);
        return new String[]{titles[index], texts[index]};
    }

    /**
     * Writes the English share logo as a PNG into the external cache once; later calls return
     * early because the path is set or the file already exists.
     */
    private void prepareShareImage() {
        if (sharePicPath != null) return;
        try {
            sharePicPath = this.getExternalCacheDir().getPath() + "/Share_gwshare.png";
            File targetFile = new File(sharePicPath);
            // An existing file is reused without being rewritten.
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            } else {
                return;
            }

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo_en);
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            try {
                // PNG is lossless, so the quality argument does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (Throwable ignore) {
            // On any Throwable, including failure to reach the cache directory, the partial file
            // is deleted and the path cleared, so shares go out without an image.
            ignore.printStackTrace();
            if (sharePicPath != null) {
                new File(sharePicPath).delete();
            }
            sharePicPath = null;
        }

    }

    /**
     * Shared by every share call; rebuilt by initShareSdk on each startShare.
     */
    UMShareListener shareListener;

    private void initShareSdk(String title) {
        UMShareAPI.get(this);
        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                // A not-installed error gets its own toast; every other error shows the network
                // error toast.
                if (t.getMessage().equalsIgnoreCase(UmengErrorCode.NotInstall.getMessage())) {
                    ToastHelper.showMessageById(R.string.toast_not_install);
                } else {
                    ToastHelper.showMessageById(R.string.inetError);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }
        };
        PlatformConfig.setWeixin(getString(R.string.WeChat_AppId), "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setTwitter("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        Tencent.setIsPermissionGranted(true);

        s_2.j(new u_2.b_2(this)
                .b(new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET"))
                .a());
    }

    /**
     * Must run after startShare has set channel, shareLink and shareListener.
     */
    private void inviteShare() {

        prepareShareImage();
        e_2.a.h(true);
        List<String> whiteList = new ArrayList<>();
        whiteList.add("com.tencent.mm");
        whiteList.add("com.tencent.mobileqq");
        whiteList.add("com.facebook.katana");
        whiteList.add("com.twitter.android");
        whiteList.add("com.google.android.apps.plus");
        e_2.a.l(whiteList);

        // An unmatched channel shares nothing and leaves shareMethod null.
        String shareMethod = null;
        // Channels match ignoring case, so "WeChat" selects shareWeixin.
        if (channel.equalsIgnoreCase("qq")) {
            shareQq();
            shareMethod = "QQ";
        } else if (channel.equalsIgnoreCase("wechat")) {
            shareWeixin();
            shareMethod = "Weixin";
        } else if (channel.equalsIgnoreCase("friends")) {
            shareWeixinCircle();
            shareMethod = "WeixinCircle";
        } else if (channel.equalsIgnoreCase("facebook")) {
            shareFacebook();
            shareMethod = "Facebook";
        } else if (channel.equalsIgnoreCase("twitter")) {
            shareTwitter();
            shareMethod = "Twitter";
        } else if (channel.equalsIgnoreCase("google")) {
            sharePlus();
            shareMethod = "GooglePlus";
        }
        // Stays null if building the parameters throws. With a null shareMethod, JSONObject.put
        // removes the key, so the event carries no platform.
        JSONObject jsonObject = null;
        try {
            JSONObject params = new JSONObject();
            params.put("Shared platform", shareMethod);
            jsonObject = params;
        } catch (JSONException ignored) {
        }
        AnalyticsBase.logEventWithParams("App-Send Invitation", jsonObject);
    }

    /**
     * Builds a link card from shareLink with a random title, the matching description and the
     * locale thumbnail.
     */
    private void shareWebLink(SHARE_MEDIA shareTarget) {
        String[] shareContents = pickShareText();
        UMWeb umWeb = new UMWeb(shareLink);
        umWeb.setTitle(shareContents[0]);
        umWeb.setThumb(createThumbImage());
        umWeb.setDescription(shareContents[1]);
        new ShareAction(this).setPlatform(shareTarget).withMedia(umWeb).setCallback(shareListener).share();
    }


    /**
     * SDK setup runs first so shareListener exists before any share starts.
     */
    public void startShare(String channel, String shareLink) {

        initShareSdk(channel);
        this.channel = channel;
        this.shareLink = shareLink;
        inviteShare();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to UMShareAPI so the SDK can deliver share and login callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing "IntentTag" reads as 0 and matches neither branch.
            int intentFlag = extras.getInt("IntentTag");
            // Tag 107 reports a successful payment to the web fragment, if it is attached.
            if (intentFlag == 107) {
                if (getFragmentManager().findFragmentByTag("CPWebFragment") != null) {
                    ((ZWCPWebViewFragment) getFragmentManager().findFragmentByTag("CPWebFragment")).onPaySuccess("Wechat Pay");
                }
            }
            // Tag 108 calls showLoadFailed(false) on the web fragment, if it is attached.
            if (intentFlag == 108) {
                if (getFragmentManager().findFragmentByTag("CPWebFragment") != null) {
                    ((ZWCPWebViewFragment) getFragmentManager().findFragmentByTag("CPWebFragment")).showLoadFailed(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
