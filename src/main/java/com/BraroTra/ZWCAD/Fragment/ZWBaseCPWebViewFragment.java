/*
 * Hosts a WebView that loads one of several account web pages, picked by the "WebType" argument,
 * and catches navigations to special URLs to finish login, report results or start native actions.
 * onCreate caches callback URL prefixes from CadPocketsApiManager. onCreateView sets up the
 * WebView and, when online, calls loadContentByType. The WebViewClient's shouldOverrideUrlLoading
 * then checks each navigation against those prefixes in a fixed order, and a login callback URL
 * leads to handleLoginUrl. Overlay show and hide requests are posted through
 * ZWBaseCPWebActivity.activityHolder, and the static popOnBack flag tells goBackOrFinish whether
 * to pop the fragment back stack or finish the activity.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWBaseCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWWebActivity;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWMagicCodeFragment;
import com.BraroTra.ZWCAD.Fragment.Me.ZWUserFragment;
import com.BraroTra.ZWCAD.Payment.ZWPaymentInterface;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.Utilities.ZWDrainageManager;
import com.BraroTra.ZWCAD.Utilities.ZWJumpToAppStoreManager;
import com.BraroTra.ZWCAD.View.ZWWebView;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import app.error.ErrorInfo;
import app.error.ToastHelper;

import tracking.TrackingReporter;

import app.file.AnalyticsBase;
import app.file.DialogHelper;
import app.file.FileUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWBaseCPWebViewFragment extends Fragment {
    /**
     * Argument key read in case 11 of loadContentByType; its value goes to getAuthorizedUrl before
     * loading.
     */
    public static String adUrlKey = "AdUrl";
    /**
     * Argument key read in case 9 of loadContentByType; that URL is loaded directly, with only the
     * version parameter added.
     */
    public static String activityUrlKey = "ActivityUrl";
    /**
     * Static, so it is shared by every instance. This class only clears it, in goBackOrFinish and
     * onBackClicked. When it is true and the back stack has entries, goBackOrFinish pops instead
     * of finishing.
     */
    protected static boolean popOnBack = false;

    private String homeUrl  = "http://www.webhome.example";
    private String payUrl  = null;
    /**
     * These prefixes are filled once in onCreate. shouldOverrideUrlLoading tests them with
     * startsWith, and a null value simply skips that check.
     */
    private String loginCallbackUrl = null;
    private String productPageUrl = null;
    private String resultUrl = null;
    private String closeUrl = null;

    /**
     * Declared as WebView but assigned a ZWWebView in onCreateView. Protected so subclasses can
     * drive the page.
     */
    protected   WebView webView;
    /**
     * The noNetworkView from the layout, shown by showNoNetworkView in place of the page.
     */
    private View loadingView;

    private ZWImageButton backButton;
    /**
     * True from the start of handleLoginUrl until its posted result runs. While it is set,
     * onBackClicked ignores back presses so the activity cannot close mid-login.
     */
    boolean loggingIn;

    /**
     * Completes login from the callback URL. Reads access_token, asks CadPocketsApiManager for
     * user info, then merges that reply with every query parameter of the callback and hands the
     * result to ZWCPUserManager.login. Any failure reloads the page for the current WebType.
     */
    private void handleLoginUrl(String url){
        if(this.getActivity() == null){
            return;
        }
        // Set before the request, so the cloud refresh is flagged even if the login later fails.
        ZWUserFragment.shouldRefreshCloud = true;
        // Stops a tap outside the window from closing the activity while the request is pending.
        // The posted callback sets it back to true.
        this.getActivity().setFinishOnTouchOutside(false);
        loggingIn = true;
        Uri u = Uri.parse(url);
        // A URL without access_token passes null to getUserInfo.
        final String token = u.getQueryParameter("access_token");

        ZWBaseCPWebViewFragment.this.showProgressOverlay();
        CadPocketsApiManager.getInstance().getUserInfo(token, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(final JSONObject json, final ErrorInfo errorInfo) {

                // The result is posted through activityHolder. The activity is read again inside
                // the Runnable because the fragment may have been detached by the time it runs.
                ZWBaseCPWebActivity.activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        final Activity activity = ZWBaseCPWebViewFragment.this.getActivity();
                        if(activity == null){
                            return;
                        }
                        activity.setFinishOnTouchOutside(true);

                        loggingIn = false;
                        ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                        // On a request error the page is reloaded so the user can try again.
                        if (errorInfo != null) {
                            loadContentByType();
                        } else {
                            JSONObject loginJson = new JSONObject();
                            try {
                                // Turns the whole callback query into JSON fields, e.g. a query
                                // access_token=abc&x=1 gives {"access_token":"abc","x":"1"}. A URI
                                // that fails to parse leaves loginJson empty.
                                List<NameValuePair> values = URLEncodedUtils.parse(new URI(url), "UTF-8");

                                for (NameValuePair v : values) {
                                    try {
                                        loginJson.put(v.getName(), v.getValue());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            try {
                                // Stores the login type under "LoginMethod" in the "ZWLanuage"
                                // preferences. A failure here is only logged and does not stop the
                                // login.
                                String PREFS_NAME = "ZWLanuage";
                                SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("LoginMethod", ZWBaseLoginMethodFragment.loginType);
                                editor.commit();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            loginJson = ElreVan_Api_Utility.mergeJsonObject(loginJson,json);

                            // On a false result the page is reloaded. On success the login event
                            // is sent, the activity finishes and the drainage flow is started.
                            boolean result = ZWCPUserManager.getInstance().login(loginJson);
                            if (result == false) {
                                loadContentByType();
                            } else {
                                ZWBaseCPWebViewFragment.this.sendLoginEvent();

                                activity.finish();
                                // loginPending is set even when no drainage activity is
                                // registered. The immediate showLoginDrainage call runs only when
                                // one is.
                                ZWDrainageManager.loginPending = true;
                                if (ZWDrainageManager.getInstance().getActivity() != null) {
                                    ZWDrainageManager.getInstance().showLoginDrainage(ZWDrainageManager.getInstance().getActivity());
                                }
                            }
                        }
                    }
                    });

            }
        });

    }
    /**
     * Pops the back stack only when popOnBack is set and an entry exists, and clears the flag
     * after popping. Every other case finishes the host activity.
     */
    private void goBackOrFinish(){
        if(popOnBack && this.getActivity().getFragmentManager().getBackStackEntryCount()>0) {
            this.getActivity().getFragmentManager().popBackStack();
            popOnBack = false;
        }else{
            this.getActivity().finish();
        }
    }

    /**
     * Picks the page from the "WebType" argument. Types 1 and 9 build or read their URL at once.
     * Type 2 loads at once only after bootstrap. The other types get their URL through an async
     * UrlCallback. A type with no case, such as 8, 10 or a missing argument read as 0, loads
     * nothing.
     */
    private void loadContentByType(){
        // onBackClicked resets this with resetStatusbarTranslucent.
        ElreVan_Api_Utility.setStatusbarTranslucent(ZWBaseCPWebViewFragment.this);

        int sessionType = Integer.valueOf(getArguments().getInt("WebType"));
        switch(sessionType){
            case 1:
                //进入登陆界面
                String searchType = getArguments().getString("LoginType");
                String keyword = getArguments().getString("LoginCode");
                // Builds the login URL from the LoginType and LoginCode arguments.
                String loginWithParams = CadPocketsApiManager.getInstance().getLdapLoginUrlWithParam(searchType, keyword);
                loadUrlWithParams(loginWithParams);
                break;
            case 2:
                AnalyticsBase.logEvent("App-View Premium Page");

                if(backButton != null && this.getActivity() != null){
                    // Sets the back button icon to top_lg for the premium page. onBackClicked sets
                    // it again when going back in that page's history.
                    backButton.setNormalImage(getResources().getDrawable(R.drawable.top_lg));
                }
                // Before bootstrap the premium URL is fetched asynchronously. After it,
                // getKoreaPremiumUrl supplies it directly.
                if(ZWBaseApplication.isBootstrapped){
                    this.loadUrlWithParams(CadPocketsApiManager.getInstance().getKoreaPremiumUrl());
                }else{
                    CadPocketsApiManager.getInstance().fetchPremiumUrl(new CadPocketsApiManager.UrlCallback(){
                        @Override
                        public void onUrlReady(String s) {
                            ZWBaseCPWebViewFragment.this.loadUrlWithParams(s);

                        }
                    });
                }
                break;
            case 3:
                //进入邀请码界面
                AnalyticsBase.logEvent("App-View Invitation Page");
                CadPocketsApiManager.getInstance().fetchShareUrl(new CadPocketsApiManager.UrlCallback(){
                    @Override
                    public void onUrlReady(String s) {
                        ZWBaseCPWebViewFragment.this.loadUrlWithParams(s);

                    }
                });
                break;
            case 4:
                CadPocketsApiManager.getInstance().bindEmailPhone(new CadPocketsApiManager.UrlCallback() {
                    @Override
                    public void onUrlReady(String s) {
                        ZWBaseCPWebViewFragment.this.loadUrlWithParams(s);
                    }
                });
                break;
            case 5:
                CadPocketsApiManager.getInstance().updateEmail(new CadPocketsApiManager.UrlCallback() {
                    @Override
                    public void onUrlReady(String s) {
                        ZWBaseCPWebViewFragment.this.loadUrlWithParams(s);
                    }
                });
                break;
            case 6:
                CadPocketsApiManager.getInstance().updatePhone(new CadPocketsApiManager.UrlCallback() {
                    @Override
                    public void onUrlReady(String s) {
                        ZWBaseCPWebViewFragment.this.loadUrlWithParams(s);
                    }
                });
                break;
            case 7:
                CadPocketsApiManager.getInstance().deleteUser(new CadPocketsApiManager.UrlCallback() {
                    @Override
                    public void onUrlReady(String s) {
                        ZWBaseCPWebViewFragment.this.loadUrlWithParams(s);
                    }
                });
                break;
            case 9:
                String activityUrl = getArguments().getString(activityUrlKey);
                loadUrlWithParams(activityUrl);
                break;
            case 11:
                // The ad URL from the arguments is passed through getAuthorizedUrl, and the URL it
                // returns is loaded.
                CadPocketsApiManager.getInstance().getAuthorizedUrl(getArguments().getString(adUrlKey), new CadPocketsApiManager.UrlCallback() {
                    @Override
                    public void onUrlReady(String s) {
                        ZWBaseCPWebViewFragment.this.loadUrlWithParams(s);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Every page load goes through here. RequestParams adds version=3, and getUrlWithQueryString
     * appends it with "?" when the URL has no query and "&" when it already has one, so a URL
     * ending in "?a=1" becomes "?a=1&version=3".
     */
    private void loadUrlWithParams(String s){
        RequestParams params = new RequestParams();
        params.put("version",3);
        s = AsyncHttpClient.getUrlWithQueryString(false,s, params);
        webView.loadUrl(s);
    }

    /**
     * Handles the result-tips URL. Only state -1 does anything: an empty or absent "mes" finishes
     * the activity, otherwise the message is shown in a dialog. Any other state leaves the page as
     * it is, since the navigation was already consumed.
     */
    private void handleErrorUrl(String url){
        Uri u = Uri.parse(url);
        int errorCode = Integer.parseInt(u.getQueryParameter("state"));
        if(errorCode == -1){
            final String errorMessage = u.getQueryParameter("mes");
            try {
                if (errorMessage == null || errorMessage.equalsIgnoreCase("")) {
                    getActivity().finish();
                } else {
                    DialogHelper.showMessageDialog(ZWBaseCPWebViewFragment.this.getActivity(), errorMessage);
                }
            }catch (NullPointerException e){
                e.printStackTrace();
                if(!TextUtils.isEmpty(errorMessage)){
                    ToastHelper.showMessage2(errorMessage);
                }
            }
        }
    }

    /**
     * Records a "login" tracking event with the account id, premium status and a timestamp in
     * seconds, then uploads at once. For example, 1700000000123 ms becomes 1700000000.
     */
    private void sendLoginEvent(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountId", ZWCPUserManager.getInstance().getLoginId());
            jsonObject.put("isProUser", ZWCPUserManager.getInstance().hasPremium());
            jsonObject.put("time",System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingReporter.getInstance().addRecord("login", jsonObject, false);
        TrackingReporter.getInstance().upload();
    }

    /**
     * INVISIBLE keeps the WebView's layout space, and the no-network view is drawn in its place.
     */
    private void showNoNetworkView(){
        this.webView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Posts dispatchReset through activityHolder. hideProgressOverlay posts dispatchRefresh, and
     * the WebViewClient pairs them on page start and on page finish or error.
     */
    protected void showProgressOverlay() {
        ZWBaseCPWebActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                ActivityDispatch.dispatchReset(ZWBaseCPWebActivity.activityHolder.getActivity());
            }
        });
    }

    /**
     * Hook run before any built-in URL check. Returning true stops the built-in checks, and the
     * value set on result then becomes the return value of shouldOverrideUrlLoading. The default
     * false keeps the built-in handling.
     */
    protected boolean shouldOverrideCustomUrl(WebView view, String url, UrlHandleResult result) {
        return false;
    }

    /**
     * Mutable holder that lets shouldOverrideCustomUrl report whether the WebView should skip the
     * load.
     */
    protected class UrlHandleResult {

        private boolean handled;

        public UrlHandleResult(boolean handled) {
            this.handled = handled;
        }

        public boolean isHandled() {
            return handled;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }

    }

    /**
     * Calls the page's own hideLoading() function through a javascript: URL, so it only works on
     * pages that define it.
     */
    public void hideJsLoading() {
        String loadingScript = "hideLoading()";
        webView.loadUrl("javascript:"+loadingScript);
    }

    protected void hideProgressOverlay() {
        ZWBaseCPWebActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                ActivityDispatch.dispatchRefresh(ZWBaseCPWebActivity.activityHolder.getActivity());
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The web page supplies its own back button, so the action bar is hidden.
        ActionBar actionBar = this.getActivity().getActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1100){
            if(resultCode == Activity.RESULT_OK){
                String c = data.getExtras().getString("InputFieldData");
                // An empty code is ignored and nothing is bound.
                if(c.equalsIgnoreCase("")) return;
                ZWCPUserManager.getInstance().bindWithCode(ZWBaseCPWebActivity.activityHolder, c);
            }
        }else if(requestCode == 1110){//Open Market
            if(resultCode == Activity.RESULT_OK){
                Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity guards against having no app for a market: URI. In that case a
                // failure toast is shown instead of startActivity.
                if(intent.resolveActivity(this.getActivity().getPackageManager())!=null){
                    this.getActivity().startActivity(intent);
                    ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(this.getActivity());

                }else{
                    ToastHelper.showMessageById(R.string.global_Open_Fail);
                }
            }
            // Runs whatever the result, so the page always steps back one entry.
            webView.goBack();
        }else if(requestCode == 1117){//Open Market
            if(resultCode == Activity.RESULT_OK){
                Uri uri = Uri.parse("market://details?id=com.eg.android.AlipayGphone");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(intent.resolveActivity(this.getActivity().getPackageManager())!=null){
                    this.getActivity().startActivity(intent);
                    ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(this.getActivity());

                }else{
                    ToastHelper.showMessageById(R.string.global_Open_Fail);
                }
            }
            webView.goBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so loggingIn and the cached URLs, across configuration changes.
        // The view is still rebuilt through onCreateView, which loads the content again.
        this.setRetainInstance(true);
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        loggingIn = false;
        // Read once per instance. The revoke and bind/update tips URLs are instead fetched on
        // every navigation in shouldOverrideUrlLoading.
        payUrl  = CadPocketsApiManager.getInstance().getLdapLoginUrl();
        loginCallbackUrl = CadPocketsApiManager.getInstance().getLoginCallbackUrl();
        resultUrl = CadPocketsApiManager.getInstance().getLoginTipsUrl();
        closeUrl = CadPocketsApiManager.getInstance().getDeleteUserTips();
        productPageUrl = CadPocketsApiManager.getInstance().getPremiumUrl();
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_cpweb, parent, false);

        webView = (ZWWebView) view.findViewById(R.id.webView);
        loadingView = view.findViewById(R.id.noNetworkView);

        WebSettings webSettings = webView.getSettings();
        // Fixes text zoom at 100 percent so the system font scale does not resize page text.
        webSettings.setTextZoom(100);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                // When a page under productPageUrl finishes loading and isGooglePlayBuild() is
                // true, one setProduct script runs for each product in
                // ZWPaymentInterface.products. The index comes from the map keyed by lowercased
                // product id, so an id missing from the map is formatted as 'null'.
                if (productPageUrl != null && url.startsWith(productPageUrl) && ZWBaseApplication.isGooglePlayBuild()) {
                    HashMap<String,String> productIds = new HashMap<String,String>();
                    productIds.put("com.zwcad.zwcad.1month", "0");
                    productIds.put("com.zwcad.zwcad.3month", "1");
                    productIds.put("com.zwcad.zwcad.6month", "2");
                    productIds.put("com.zwcad.zwcad.1year", "3");
                    ArrayList<ZWPaymentInterface.Product> products = ZWPaymentInterface.products;
                    for (int i=0;i<products.size();i++) {
                        final String temp = String.format(getProductScriptFormat(), productIds.get(products.get(i).mProductId.toLowerCase()), products.get(i).mPrice, products.get(i).mProductId);
                        webView.loadUrl("javascript:" + temp);
                    }
                }

            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows the overlay for each new page. onPageFinished and onReceivedError hide it.
                ZWBaseCPWebViewFragment.this.showProgressOverlay();
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ZWBaseCPWebViewFragment.this.hideProgressOverlay();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is treated as a server error: toast, finish the activity and consume
                // the navigation.
                if (url == null) {
                    ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                    ToastHelper.showMessageById(R.string.Server_Exception);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return true;
                }

                UrlHandleResult handleResult = new UrlHandleResult(false);
                if (shouldOverrideCustomUrl(view, url, handleResult)) {
                    return handleResult.isHandled();
                }

                //handle success callback url
                    if (loginCallbackUrl != null && url.startsWith(loginCallbackUrl)) {
                        ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                        handleLoginUrl(url);

                        return true;
                    }

                    if (resultUrl != null && url.startsWith(resultUrl)) {
                        ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                        handleErrorUrl(url);
                        return true;
                    }

                    // App-scheme links are handled natively. loginmethod opens web page type 8
                    // through ZWCPUserManager.
                    if (url.startsWith("zwcad://loginmethod")) {
                        ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                        ZWCPUserManager.getInstance().openWebPage(getActivity(), 8);
                        return true;
                    }

                    // Share links are consumed with no further action.
                    if (url.startsWith("zwcad://share")) {
                        ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                        return true;
                    }

                    // Without a login this opens page type 8 instead. With one, the code dialog
                    // targets this fragment with request code 1100, so its result comes back to
                    // onActivityResult.
                    if (url.startsWith("zwcad://exchangeFCode")) {
                        ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                        if(!ZWCPUserManager.getInstance().isLogined()){
                            ZWCPUserManager.getInstance().openWebPage(ZWBaseCPWebViewFragment.this.getActivity(), 8);

                            return true;
                        }
                        ZWMagicCodeFragment fragment = new ZWMagicCodeFragment();
                        fragment.setTargetFragment(ZWBaseCPWebViewFragment.this, 1100);
                        fragment.show(ZWBaseCPWebViewFragment.this.getActivity().getFragmentManager(), "MagicCodeFragment");
                        return true;
                    }

                    if (url.startsWith("zwcad://rateApp")) {
                        ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                        ZWJumpToAppStoreManager.jumpToAppStore(ZWBaseCPWebViewFragment.this.getActivity());
                        return true;
                    }

                // Sets result code 1 on the host activity before finishing, so the caller can tell
                // this close from a plain back.
                if (closeUrl != null && url.startsWith(closeUrl)) {
                    ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                    //resolve result
                    Intent intent = new Intent();
                    getActivity().setResult(1, intent);
                    getActivity().finish();
                    return true;
                }

                if (CadPocketsApiManager.getInstance().getRevokeDeleteUserTips() != null && url.startsWith(CadPocketsApiManager.getInstance().getRevokeDeleteUserTips())) {
                    ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                    getActivity().finish();
                    return true;
                }

                // On bind success: refresh premium state, go back or finish, then run the
                // bind-success runnable.
                if (CadPocketsApiManager.getInstance().getBindEmailPhoneSuccessTips() != null && url.startsWith(CadPocketsApiManager.getInstance().getBindEmailPhoneSuccessTips())) {
                    ZWCPUserManager.getInstance().refreshPremiumState(false);
                    ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                    ZWBaseCPWebViewFragment.this.goBackOrFinish();
                    ElreVan_Api_User.shareInstance().executeBindSuccessRunnable();
                    return true;
                }

                // On bind failure the bind-fail runnable runs after going back or finishing.
                if(CadPocketsApiManager.getInstance().getBindEmailPhoneFailTips() != null && url.startsWith(CadPocketsApiManager.getInstance().getBindEmailPhoneFailTips())){
                    ZWBaseCPWebViewFragment.this.goBackOrFinish();
                    ElreVan_Api_User.shareInstance().executeBindFailRunnable();
                    return true;
                }
                // Email or phone update success refreshes premium state and closes the activity.
                // Failure, below, only closes it.
                if(CadPocketsApiManager.getInstance().getUpdateEmailPhoneSuccessTips() != null && url.startsWith(CadPocketsApiManager.getInstance().getUpdateEmailPhoneSuccessTips())){
                    ZWCPUserManager.getInstance().refreshPremiumState(false);
                    ZWBaseCPWebViewFragment.this.getActivity().finish();
                    ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                    return true;
                }
                if(CadPocketsApiManager.getInstance().getUpdateEmailPhoneFailTips() != null && url.startsWith(CadPocketsApiManager.getInstance().getUpdateEmailPhoneFailTips())){
                    ZWBaseCPWebViewFragment.this.getActivity().finish();
                    ZWBaseCPWebViewFragment.this.hideProgressOverlay();
                    return true;
                }

                // A pushNewWindow=1 query opens the URL in a new ZWWebActivity and leaves the
                // current page where it is.
                Uri parseUri = Uri.parse(url);

                String newWindow = null;
                newWindow = parseUri.getQueryParameter("pushNewWindow");
                if ("1".equals(newWindow)) {
                    Intent intent = new Intent(getActivity(), ZWWebActivity.class);
                    intent.putExtra("webUrl", url);
                    intent.putExtra("webType", "pushNewWindow");
                    getActivity().startActivity(intent);
                    return true;
                }

                // No rule matched, so the WebView loads the URL itself.
                return false;
            }
        });

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);

        // Cache mode is chosen once, when the view is built: no cache when online, cache only when
        // offline.
        if(ElreVan_Api_Utility.checkNetWorkAvailable()){
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }else{
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);

        String appCacheDir = FileUtils.getWebCacheDirectory();

        // Database storage uses the app's web cache directory from FileUtils.
        webSettings.setDatabasePath(appCacheDir);

        backButton = ((ZWImageButton) view.findViewById(R.id.backButton));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        try {
            // Offsets the back button by the host's insets. If the host is not a
            // ZWBaseCPWebActivity, the cast throws, the error is logged and the layout's default
            // margins stay.
            int topOffset = ((ZWBaseCPWebActivity) getActivity()).getTopInset2();
            int leftOffset = ((ZWBaseCPWebActivity) getActivity()).getLeftInset();

            ((RelativeLayout.LayoutParams)backButton.getLayoutParams()).topMargin = topOffset;
            ((RelativeLayout.LayoutParams)backButton.getLayoutParams()).leftMargin = leftOffset;
        }catch (Exception e){
            e.printStackTrace();
        }

        // Content loads only when the network is available at view creation. Otherwise the
        // no-network view is shown.
        if(ElreVan_Api_Utility.checkNetWorkAvailable()){
            this.loadContentByType();
        }else{
            showNoNetworkView();
        }

        return view;
    }

    /**
     * Overridable template with three %s slots: page index, price and product id, e.g.
     * setProduct('3', '9.99', 'someId').
     */
    protected String getProductScriptFormat() {
        return "setProduct('%s', '%s', '%s')";
    }

    /**
     * Back handling: undo the status bar change, ignore the press during login, fire the bind-fail
     * runnable, step back through web history for types 2 and 7, then pop the back stack or
     * finish.
     */
    public void onBackClicked() {
        ElreVan_Api_Utility.resetStatusbarTranslucent(ZWBaseCPWebViewFragment.this);
        // The status bar is reset before this check, so even an ignored press during login changes
        // it.
        if(loggingIn){
            return;
        }
        popOnBack = false;
        // Runs on every back press outside login, so a pending bind is reported as failed when the
        // user leaves.
        ElreVan_Api_User.shareInstance().executeBindFailRunnable();

        if(getArguments() != null && getArguments().getInt("WebType") == 2 && webView != null) {
            if (webView.canGoBack()) {
                if (backButton != null)
                    backButton.setNormalImage(getResources().getDrawable(R.drawable.top_lg));
                webView.goBack();
                return;
            }
        }
        if(getArguments() != null && getArguments().getInt("WebType") == 7 && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }

        // Unlike goBackOrFinish, this pops whenever the back stack has entries, whatever popOnBack
        // is.
        if(getActivity().getFragmentManager().getBackStackEntryCount()>0){
            getActivity().getFragmentManager().popBackStack();
        }else {
            getActivity().finish();
        }
    }

    /**
     * Posted on the WebView's thread: refreshes the overlay, hides the page's JS loading, toasts a
     * server error only when show is true, then reloads the content for the current WebType.
     */
    public void showLoadFailed(final boolean show){
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                ZWBaseCPWebActivity.activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityDispatch.dispatchRefresh(ZWBaseCPWebActivity.activityHolder.getActivity());
                    }
                });
                ZWBaseCPWebViewFragment.this.hideJsLoading();
                if(show)
                ToastHelper.showMessageById(R.string.Server_Exception);

                ZWBaseCPWebViewFragment.this.loadContentByType();
            }
        });
    }

    /**
     * First posts a reset and a please-wait message through activityHolder. Then, on the WebView's
     * thread, logs the payment platform, shows a success toast, finishes the activity and
     * refreshes premium state.
     */
    public void onPaySuccess(final String platform){
        ZWBaseCPWebActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                ActivityDispatch.dispatchReset(ZWBaseCPWebActivity.activityHolder.getActivity());
                ActivityDispatch.dispatchMessage(ZWBaseCPWebActivity.activityHolder.getActivity(),ZWBaseCPWebActivity.activityHolder.getActivity().getString(R.string.Dialog_Please_Wait));
            }
        });
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                try {
                    object = new JSONObject();
                    object.put("Payment Platform",platform);
                } catch (JSONException e) {
                    // If building the JSON fails, the event is logged with null parameters.
                    object = null;
                }
                AnalyticsBase.logEventWithParams("Pay Success", object);
                ZWBaseCPWebViewFragment.this.hideJsLoading();
                ToastHelper.showMessageById(R.string.PayPay_Success);
                if(getActivity() != null)
                    getActivity().finish();
                ZWUserFragment.shouldRefreshCloud = true;
                ZWCPUserManager.getInstance().refreshPremiumState(true);
            }
        });
    }

    /**
     * Changes the existing LayoutParams in place without calling setLayoutParams, so the new
     * margins take effect at the next layout pass.
     */
    public void setButtonMargin(int top,int left){
        if(this.backButton != null){
            ((RelativeLayout.LayoutParams)this.backButton.getLayoutParams()).topMargin = top;
            ((RelativeLayout.LayoutParams)this.backButton.getLayoutParams()).leftMargin = left;
        }
    }

    /**
     * The text is placed unescaped inside single quotes in a call to the page's showLoading
     * function.
     */
    public void showLoadingWithText(String text){
        String loadingScript = String.format("showLoading('%s')", text);
        webView.loadUrl("javascript:" + loadingScript);
    }
}
