/*
 * Works as a WebView that, when built with an Activity context, passes that activity to a
 * utility's setUserDpi. Other contexts skip this call.
 */
package com.BraroTra.ZWCAD.View;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public class ZWWebView extends WebView {

    public ZWWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            ElreVan_Api_Utility.setUserDpi((Activity)context);
        }
    }
}
