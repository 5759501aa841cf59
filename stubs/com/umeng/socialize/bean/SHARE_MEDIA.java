// Stand-in for the closed Umeng share SDK: the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT, FACEBOOK, TWITTER, GOOGLEPLUS, TUMBLR
}
