/*
 * Web-view screen that intercepts payment and share links from its page and routes them to Alipay,
 * WeChat Pay, PayPal or the host's share handling. shouldOverrideCustomUrl recognizes a payment
 * link, stores it in pendingPayUrl and calls runPendingPay, which defers through
 * ElreVan_Api_User.checkBindFeatureAndRun; the first callback replays the URL through
 * handlePayUrl, which starts the actual payment. Alipay runs on a background thread and posts UI
 * updates and the return page back through ZWBaseCPWebActivity.activityHolder. onCreate loads the
 * Alipay return prefix and WeChat pay prefix from CadPocketsApiManager, and a null prefix leaves
 * its check inert. Static factories pack WebType plus a URL or login data into the arguments.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.BraroTra.ZWCAD.Activity.ZWBaseCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Fragment.Me.ZWUserFragment;
import com.BraroTra.ZWCAD.R;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import app.file.AnalyticsBase;
import app.file.DialogHelper;
import app.file.FileUtils2;

import guard.ExternalAppGuard;

import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;

// supports both login or pay.
public class ZWCPWebViewFragment extends ZWBaseCPWebViewFragment {
    /**
     * Alipay return page prefix; a navigation to it counts as a finished payment unless loggingIn
     * is already set.
     */
    private String returnUrlPrefix = null;
    private String buyUrlPrefix = null;
    /**
     * Payment URL waiting on the bind check; the alipays scheme branch calls runPendingPay without
     * setting it, so that path replays whatever value was stored before.
     */
    private String pendingPayUrl;

    private void runPendingPay() {
        // popOnBack is raised while the check is pending; the second callback lowers it again, and
        // handlePayUrl lowers it once a payment path starts.
        ZWBaseCPWebViewFragment.popOnBack = true;
        ElreVan_Api_User.shareInstance().checkBindFeatureAndRun(getActivity(), 2, new Runnable() {
            @Override
            public void run() {
                // A fresh unhandled UrlHandleResult is passed because the original navigation was
                // already marked handled.
                handlePayUrl(webView, pendingPayUrl, new UrlHandleResult(false));
            }
        }, new Runnable() {
            @Override
            public void run() {
                ZWBaseCPWebViewFragment.popOnBack = false;
            }
        }, null);
    }

    /**
     * Type 9 with the URL under activityUrlKey; newUrlFragment uses type 11 and adUrlKey instead.
     */
    public static ZWCPWebViewFragment newPayFragment(String url) {
        ZWCPWebViewFragment fragment = new ZWCPWebViewFragment();
        Bundle args = new Bundle();
        args.putInt("WebType", 9);
        args.putString(ZWBaseCPWebViewFragment.activityUrlKey, url);
        fragment.setArguments(args);

        return fragment;
    }

    public static ZWCPWebViewFragment newUrlFragment(String url) {
        ZWCPWebViewFragment fragment = new ZWCPWebViewFragment();
        Bundle args = new Bundle();
        args.putInt("WebType", 11);
        args.putString(ZWBaseCPWebViewFragment.adUrlKey, url);
        fragment.setArguments(args);

        return fragment;
    }

    public static ZWCPWebViewFragment newWithWebType(int type) {
        ZWCPWebViewFragment fragment = new ZWCPWebViewFragment();
        Bundle args = new Bundle();
        args.putInt("WebType", type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * LoginType and LoginCode are the same keys startTokenLogin puts in its intent extras.
     */
    public static ZWCPWebViewFragment newLoginFragment(int type, String loginType, String loginCode) {
        ZWCPWebViewFragment fragment = new ZWCPWebViewFragment();
        Bundle args = new Bundle();
        args.putInt("WebType", type);
        args.putString("LoginType", loginType);
        args.putString("LoginCode", loginCode);
        fragment.setArguments(args);

        return fragment;
    }

    private boolean handlePayUrl(final WebView webView, final String url, UrlHandleResult result) {
        showLoadingWithText("");
        if (getActivity() != null) {
            hideProgressOverlay();
            // A non-empty order string from the Alipay SDK marks the URL as an Alipay order link,
            // which is then paid through the installed Alipay app.
            final PayTask payTask = new PayTask(getActivity());
            final String orderInfo = payTask.fetchOrderInfoFromH5PayUrl(url);
            if (!TextUtils.isEmpty(orderInfo)) {
                ZWBaseCPWebViewFragment.popOnBack = false;
                AnalyticsBase.logEvent("App-Click Buy Button");
                Uri alipayUri = Uri.parse("alipays://platformapi/startApp");
                Intent alipayIntent = new Intent(Intent.ACTION_VIEW, alipayUri);
                // Checks that an installed app resolves the alipays scheme; when none does, dialog
                // 1117 is shown and no payment starts.
                ComponentName componentName = alipayIntent.resolveActivity(webView.getContext().getPackageManager());
                ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());
                if (componentName != null) {
                    ExternalAppGuard watcher = ExternalAppGuard.INSTANCE;
                    watcher.setActive(true);
                    List<String> targetPackages = new ArrayList<>();
                    targetPackages.add("com.eg.android.AlipayGphone");
                    watcher.setAllowedPackages(targetPackages);
                    // h5Pay blocks until the Alipay flow ends, so it runs on a new thread and
                    // every UI step is posted back through the holder.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // call alipay to pay the order.
                            final H5PayResultModel payResult = payTask.h5Pay(orderInfo, true);
                            final String resultStatus = payResult.getResultCode();
                            ExternalAppGuard.INSTANCE.setActive(false);
                            if (!resultStatus.equalsIgnoreCase("9000")) {// if result is not success, stop here.
                                // 6001 only hides the page's loading state; any other non-success
                                // code shows the failure view.
                                if (resultStatus.equalsIgnoreCase("6001")) {
                                    ZWBaseCPWebActivity.activityHolder.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideJsLoading();
                                        }
                                    });
                                } else {
                                    ZWBaseCPWebActivity.activityHolder.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLoadFailed(true);
                                        }
                                    });
                                }
                                return;
                            }

                            // With a success code but an empty return URL nothing more happens.
                            // loggingIn is set before the return page loads so that, if that load
                            // reaches shouldOverrideCustomUrl, the return-prefix branch does not
                            // report onPaySuccess a second time.
                            if (!TextUtils.isEmpty(payResult.getReturnUrl())) {
                                ZWBaseCPWebActivity.activityHolder.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loggingIn = true;
                                        onPaySuccess("Alipay");
                                        webView.loadUrl(payResult.getReturnUrl());
                                    }
                                });
                            }
                        }
                    }) .start();

                    result.setHandled(true);
                    return true;
                } else {
                    hideJsLoading();
                    DialogHelper.showInfoDialog(this, 1117);
                    result.setHandled(true);
                    return true;
                }
            } else if (url.startsWith("alipays://platformapi/startApp")) {
                ZWBaseCPWebViewFragment.popOnBack = false;
                result.setHandled(true);
                return true;
            }
        }

        // The WeChat and PayPal branches mark the result handled but still reach return false;
        // only the Alipay branches return true.
        if (this.buyUrlPrefix != null && url.startsWith(this.buyUrlPrefix)) {
            ZWBaseCPWebViewFragment.popOnBack = false;
            hideProgressOverlay();
            AnalyticsBase.logEvent("App-Click Buy Button");
            payWithWeChat(url);
            ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());
            result.setHandled(true);
        }
        if (url.startsWith("https://www.paypal.com") || url.startsWith("https://www.sandbox.paypal.com")) {
            ZWUserFragment.shouldRefreshCloud = true;
            ZWBaseCPWebViewFragment.popOnBack = false;
            hideProgressOverlay();
            AnalyticsBase.logEvent("App-Click Buy Button");
            webView.loadUrl(url);
            result.setHandled(true);
        }

        return false;
    }

    private void payWithWeChat(String payUrl) {
        // When WeChat is not installed, dialog 1110 is shown and the method returns before the
        // guard is switched on.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "");
        api.registerApp(getString(R.string.wechat_app_id));
        if (!FileUtils2.canHandleShare(getActivity(), "com.tencent.mm")) {
            DialogHelper.showInfoDialog(this, 1110);
            hideJsLoading();
            return;
        } else {
            ExternalAppGuard watcher = ExternalAppGuard.INSTANCE;
            watcher.setActive(true);
            List<String> targetPackages = new ArrayList<>();
            targetPackages.add("com.tencent.mm");
            watcher.setAllowedPackages(targetPackages);
        }

        PayReq req = new PayReq();
        // Each PayReq field is copied from the query parameter of the same name; for example
        // ?prepayId=p1&sign=s1 gives req.prepayId p1 and req.sign s1, and an absent parameter
        // gives null.
        Uri parsedUri = Uri.parse(payUrl);
        req.appId = parsedUri.getQueryParameter("appId");
        req.partnerId = parsedUri.getQueryParameter("partnerId");
        req.prepayId = parsedUri.getQueryParameter("prepayId");
        req.packageValue = parsedUri.getQueryParameter("packageValue");
        req.nonceStr = parsedUri.getQueryParameter("nonceStr");
        req.timeStamp = parsedUri.getQueryParameter("timeStamp");
        req.sign = parsedUri.getQueryParameter("sign");
        api.sendReq(req);
    }

    @Override
    protected boolean shouldOverrideCustomUrl(WebView webview, String url, UrlHandleResult result) {
        // Uses the same Alipay detection as handlePayUrl, but here the URL is only stored and
        // deferred behind the bind check.
        if (getActivity() != null) {
            hideProgressOverlay();
            final PayTask payTask = new PayTask(getActivity());
            final String orderInfo = payTask.fetchOrderInfoFromH5PayUrl(url);
            if (!TextUtils.isEmpty(orderInfo)) {
                pendingPayUrl = url;
                runPendingPay();
                result.setHandled(true);
                return true;
            }  else if (url.startsWith("alipays://platformapi/startApp")) {
                runPendingPay();
                result.setHandled(true);
                return true;
            }
        }

        // Return page: if the payment thread already set loggingIn, the navigation is swallowed;
        // otherwise onPaySuccess fires and the result is left unhandled so the page still loads.
        if (this.returnUrlPrefix != null && url.startsWith(this.returnUrlPrefix)) {
            if (this.loggingIn) {
                result.setHandled(true);
                return true;
            }
            onPaySuccess("Alipay");
            result.setHandled(false);
        } else if (this.buyUrlPrefix != null && url.startsWith(this.buyUrlPrefix)) {
            // wpay
            hideProgressOverlay();
            pendingPayUrl = url;
            runPendingPay();
            result.setHandled(true);
            return true;
        } else if (url.startsWith("https://www.paypal.com") || url.startsWith("https://www.sandbox.paypal.com")) {
            hideProgressOverlay();
            pendingPayUrl = url;
            runPendingPay();
            result.setHandled(true);
            return true;
        } else if (url.startsWith("zwcad://share")) {
            hideProgressOverlay();
            Uri uri = Uri.parse(url);
            String platform = uri.getQueryParameter("platform");
            String shareUrl = Uri.parse(url).getQueryParameter("url");
            ((ZWCPWebActivity)getActivity()).startShare(platform, shareUrl);
            ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());
            result.setHandled(true);
            return true;
        }

        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both prefixes are fetched once per creation, and a null value disables its prefix check
        // in the URL handlers.
        this.returnUrlPrefix = CadPocketsApiManager.getInstance().getAlipayReturnUrl();
        this.buyUrlPrefix = CadPocketsApiManager.getInstance().getWpayDataUrl();
    }
}
