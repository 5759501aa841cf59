/*
 * Abstract base for retained fragments that show a WebView, optionally after loading the user's
 * web session. Subclasses supply initViews, called from onActivityCreated, and onSessionPrepared,
 * called once the cookie step settles; they must set loginRequired before onCreateView. For a
 * logged-in user with login required, a response with StatusCode 600 copies the HTTP client's
 * cookies into the WebView's CookieManager, any other status or failure clears web cookies
 * instead, and every path ends in onSessionPrepared if the view still exists. The WebViewClient
 * flips pageLoaded, which drives the back, forward and refresh menu items.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.BraroTra.ZWCAD.Activity.ProgressHelper;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.Utilities.StringUtils;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

public abstract class ZWWebViewFragment extends Fragment {
    /**
     * False while a page loads, true once it finishes or fails; onPrepareOptionsMenu and the
     * refresh item read it.
     */
    private boolean pageLoaded = false;
    private WebView webView;

    /**
     * Read only in onCreateView, so a subclass must set it before the view is created.
     */
    protected boolean loginRequired = false;

    /**
     * Non-null only while the cookie request is pending; each response handler clears it, and
     * onDestroyView cancels it if it is still set.
     */
    Future<?> cookieRequest = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        setHasOptionsMenu(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webviewlayout, container, false);

        webView = (WebView) view.findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each start and end invalidates the options menu, so the items are rebuilt from
                // the new pageLoaded and history state.
                pageLoaded = false;

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // An error counts as finished, so the refresh item switches back from stop to
                // reload.
                pageLoaded = true;

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                pageLoaded = true;

                getActivity().invalidateOptionsMenu();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        if ( loginRequired ) {
            if(ZWUser.shareInstance().isLogined()) {
                showProgress();

                RequestParams params = new RequestParams();
                params.put("key", StringUtils.encodeKey(ZWUser.shareInstance().getDatebaseId()));

                // Fetch the session cookies and copy them into the WebView before loading
                cookieRequest = ZWHttpClient.getInstance().get("https://www.cadservice.example/api/cookie/", params,
                        null, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // Cleared first, so onDestroyView no longer cancels a request that
                                // has already answered.
                                cookieRequest = null;

                                hideProgress();

                                // A missing StatusCode reads as 0 and is handled like any status
                                // other than 600: web cookies are cleared and the page is prepared
                                // without a session.
                                if (response.optInt("StatusCode", 0) != 600) {
                                    ZWMainActivity.activityHolder.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ZWCPUserManager.clearWebCookies();

                                            // The view may have been destroyed before this
                                            // Runnable runs; getWebView then returns null and
                                            // onSessionPrepared is skipped.
                                            if(null != getWebView()) {
                                                onSessionPrepared();
                                            }
                                        }
                                    });
                                } else {
                                    ZWMainActivity.activityHolder.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<Cookie> cookieList = ZWHttpClient.getInstance().getCookie();

                                            // createInstance must come before
                                            // CookieSyncManager.getInstance, which the sync call
                                            // below uses.
                                            CookieSyncManager.createInstance(
                                                    ZWMainActivity.activityHolder.getActivity());
                                            CookieManager cm = CookieManager.getInstance();

                                            if ((null != cookieList) && (0 != cookieList.size())) {
                                                // Old session cookies are removed only when there
                                                // are new ones to set; with an empty or null list
                                                // the manager is left as it was and nothing is
                                                // synced.
                                                cm.removeSessionCookie();

                                                for (int i = 0; i < cookieList.size(); ++i) {
                                                    Cookie co = cookieList.get(i);

                                                    // Each cookie becomes a string of the form
                                                    // name=value; domain=<domain> and is set under its
                                                    // own domain.
                                                    String material = co.getName() + "=" + co.getValue()
                                                            + "; domain=" + co.getDomain();

                                                    cm.setCookie(co.getDomain(), material);
                                                }

                                                // Flushes the cookies just set, so the WebView has
                                                // them before onSessionPrepared runs.
                                                CookieSyncManager.getInstance().sync();
                                            }

                                            if(null != getWebView()) {
                                                onSessionPrepared();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // Both failure overloads behave like a non-600 response: they
                                // clear web cookies, then prepare the page without a session.
                                cookieRequest = null;

                                hideProgress();

                                ZWMainActivity.activityHolder.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ZWCPUserManager.clearWebCookies();

                                        if(null != getWebView()) {
                                            onSessionPrepared();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                cookieRequest = null;

                                hideProgress();

                                ZWMainActivity.activityHolder.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ZWCPUserManager.clearWebCookies();

                                        if(null != getWebView()) {
                                            onSessionPrepared();
                                        }
                                    }
                                });
                            }
                        });
            } else {
                // Logged out: stale web cookies are cleared before the page is prepared.
                ZWCPUserManager.clearWebCookies();

                // In both branches that make no request, onSessionPrepared runs inside
                // onCreateView, before initViews runs in onActivityCreated. After a request it
                // runs later, from a posted Runnable.
                onSessionPrepared();
            }
        } else {
            onSessionPrepared();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching the client first stops its callbacks, which call getActivity, from firing
        // during or after destroy.
        webView.setWebViewClient(null);

        // The retained fragment must not hold the WebView, or its activity, past this view.
        webView.destroy();
        webView = null;

        // A pending request means no handler has run, so its progress indicator would stay up;
        // cancelling the request and hiding the progress here handles that.
        if ( null != cookieRequest ) {
            cookieRequest.cancel(true);

            cookieRequest = null;
            hideProgress();
        }

        // After the superclass call, the activity's web-page shown and active flags are set to
        // false, undoing the two calls made in onActivityCreated.
        super.onDestroyView();

        ((ZWMainActivity)getActivity()).setWebPageShown(false);
        ((ZWMainActivity)getActivity()).setWebPageActive(false);
    }

    public abstract void initViews();

    public abstract void onSessionPrepared();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews runs before the action bar and activity flags are set, and it may run before
        // onSessionPrepared when a cookie request is still pending.
        initViews();

        ActionBar bar = getActivity().getActionBar();

        if(null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        ((ZWMainActivity)getActivity()).setWebPageShown(true);
        ((ZWMainActivity)getActivity()).setWebPageActive(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // invalidateOptionsMenu rebuilds the menu from this resource each time, so
        // onPrepareOptionsMenu only has to change items away from their inflated state.
        inflater.inflate(R.menu.webview, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item;

        item = menu.findItem(R.id.menu_backward);

        // A null webView, as after onDestroyView, is treated like having no history.
        if((null == webView) || (!webView.canGoBack())) {
            DeviceUtils.updateMenuItem(item, R.drawable.ic_menu_backward, false);
        }

        item = menu.findItem(R.id.menu_forward);

        if ((null == webView) || (!webView.canGoForward())) {
            DeviceUtils.updateMenuItem(item, R.drawable.ic_menu_forward, false);
        }

        item = menu.findItem(R.id.menu_refresh);

        // While a page loads, the refresh item gets the cancel icon, matching
        // onOptionsItemSelected, where the same item stops the load.
        if(!pageLoaded) {
            DeviceUtils.updateMenuItem(item,
                    R.drawable.ic_menu_close_clear_cancel, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
            case R.id.menu_backward : {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                return true;
            }

            case R.id.menu_forward : {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                return true;
            }

            case R.id.menu_refresh : {
                // Refresh doubles as stop: it stops a page that is still loading and reloads one
                // that has finished or failed.
                if (!pageLoaded) {
                    webView.stopLoading();
                }
                else {
                    webView.reload();
                }
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    protected void showProgress() {
        // Posted to the main activity's holder and shown on its current activity, so the response
        // handlers can call this and hideProgress without touching a view themselves.
        ZWMainActivity.activityHolder.post(
                new Runnable() {
                    @Override
                    public void run() {
                        ProgressHelper.show(ZWMainActivity.activityHolder.getActivity());
                    }
                });
    }

    protected void hideProgress() {
        ZWMainActivity.activityHolder.post(
                new Runnable() {
                    @Override
                    public void run() {
                        ProgressHelper.hide(ZWMainActivity.activityHolder.getActivity());
                    }
                });
    }

    protected  WebView getWebView() {
        // Null before onCreateView and after onDestroyView; the posted Runnables above check for
        // null before calling onSessionPrepared.
        return webView;
    }
}
