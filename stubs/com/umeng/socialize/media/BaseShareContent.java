// Stand-in for the closed Umeng share SDK (old API): the text, title, link and image for one platform.
package com.umeng.socialize.media;

public class BaseShareContent {
    public void setShareContent(String text) {
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String url) {
    }

    public void setShareImage(UMImage image) {
    }
}
