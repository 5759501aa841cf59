// Stand-in for the closed Umeng share SDK (old API): the WeChat share handler.
package com.umeng.socialize.sso;

public class UMWXHandler extends UMSsoHandler {
    public void setWXTitle(String title) {
    }

    public void setCircleTitle(String title) {
    }
}
