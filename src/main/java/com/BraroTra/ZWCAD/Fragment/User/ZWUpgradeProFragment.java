package com.BraroTra.ZWCAD.Fragment.User;

import android.os.Bundle;

import com.BraroTra.ZWCAD.Fragment.ZWCPWebViewFragment;

/**
 * The upgrade screen of ZWPremiumProActivity: the premium page (web type 2) of the account web
 * pages, under the tag "UserFragment".
 */
public class ZWUpgradeProFragment extends ZWCPWebViewFragment {

    public ZWUpgradeProFragment() {
        super();
        Bundle args = new Bundle();
        args.putInt("WebType", 2);
        setArguments(args);
    }

    /**
     * Back first walks back through the page history. It returns true, and lets the activity
     * close, only when the page has no history left.
     */
    public boolean canGoBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }
}
