/*
 * Runs an OAuth 2 authorization-code login inside a WebView and reports the outcome through the
 * base session's success and failed hooks. startLoad builds the authorization URL with a fresh
 * random state and loads it. shouldOverrideUrlLoading catches the navigation to the redirect URI,
 * checks the returned code and state, and posts the code to the token endpoint. When a user-info
 * URL is configured, requestUserInfo then fetches it with the access token before reporting. mCode
 * and mState are shared across these steps, and cancel, success and both failed overloads reset
 * mCode to null.
 */
package com.BraroTra.ZWCAD.Client.Net;

import android.net.Uri;
import android.webkit.WebView;

import com.BraroTra.ZWCAD.Utilities.ZWUtility;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.UUID;

public abstract class ZWOAuth2Session extends ZWOAuthSession {
    protected String mAccessTokenRequestUrl;
    protected String mAuthorizationCodeRequestUrl;
    protected String mClientId;
    protected String mClientSecret;
    protected String mCode;
    protected String mDisplayType;
    protected String mRedirectURI;
    protected String mScope;
    /**
     * Set to a new random UUID on each startLoad and compared with the state parameter of the
     * redirect, so a redirect from another flow is rejected.
     */
    protected String mState;
    /**
     * Used as a String.format template with two %s slots, the parameter name and then the token
     * value, and null disables the user-info step.
     */
    protected String mUserInfoRequestUrl;
    public static final String sOAuth2ResponseType = "response_type";
    public static final String sOAuth2AuthorizationCode = "code";
    public static final String sOAuth2GrantTypeAuthorizationCode = "authorization_code";
    public static final String sOAuth2GrantType = "grant_type";
    public static final String sOAuth2ClientId = "client_id";
    public static final String sOAuth2ClientSecret = "client_secret";
    public static final String sOAuth2RedirectURI = "redirect_uri";
    public static final String sOAuth2Scope = "scope";
    public static final String sOAuth2ExpiresIn = "expires_in";
    public static final String sOAuth2RefreshToken = "refresh_token";
    public static final String sOAuth2AccessToken = "access_token";

    @Override // com.BraroTra.ZWCAD.Client.Net.ZWOAuthSession
    public void startLoad(WebView webView) {
        // A non-null code means an exchange is already under way, so the page is not reloaded
        // until a terminal hook clears it.
        if (this.mCode == null) {
            this.mState = UUID.randomUUID().toString();
            Uri.Builder builder = new Uri.Builder().encodedPath(this.mAuthorizationCodeRequestUrl).appendQueryParameter(sOAuth2ResponseType, "code").appendQueryParameter(sOAuth2ClientId, this.mClientId).appendQueryParameter(sOAuth2RedirectURI, this.mRedirectURI).appendQueryParameter("state", this.mState);
            // Scope is optional and is only sent when set.
            if (this.mScope != null) {
                builder.appendQueryParameter(sOAuth2Scope, this.mScope);
            }
            String url = builder.toString();
            webView.loadUrl(url);
        }
    }

    @Override // com.BraroTra.ZWCAD.Client.Net.ZWOAuthSession
    public void cancel() {
        this.mCode = null;
        super.cancel();
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Prefix match, so the redirect URI with any query string is caught here. Returning true
        // stops the WebView from loading the redirect page, and any other URL returns false and
        // loads normally.
        if (url.startsWith(this.mRedirectURI)) {
            // A redirect without a code parameter, such as a denied consent, or whose state does
            // not match the one sent, ends the flow with the same error type that cancel() reports.
            Uri redirectUri = Uri.parse(url);
            this.mCode = redirectUri.getQueryParameter("code");
            // A null mState means startLoad never issued a state, so even a redirect carrying a
            // code is refused.
            if (this.mCode == null || this.mState == null || !this.mState.equals(redirectUri.getQueryParameter("state"))) {
                // Cleared before failed(2) so the rejected code is never left behind.
                this.mCode = null;
                hidePd();
                finishAuthWebActivity();
                failed(2);
            } else {
                // Exchange the authorization code for an access token
                RequestParams params = new RequestParams();
                params.put("code", this.mCode);
                params.put("grant_type", "authorization_code");
                params.put(sOAuth2ClientId, this.mClientId);
                params.put(sOAuth2ClientSecret, this.mClientSecret);
                params.put(sOAuth2RedirectURI, this.mRedirectURI);
                showPd();
                // The pending call is kept in mRequest while it runs, and each callback sets it
                // back to null before reporting.
                this.mRequest = getHttpClient().post(this.mAccessTokenRequestUrl, null, params, null, new JsonHttpResponseHandler() {
                    @Override // com.loopj.android.http.JsonHttpResponseHandler
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        ZWOAuth2Session.this.hidePd();
                        ZWOAuth2Session.this.mRequest = null;
                        // With no user-info URL the token response is reported as it stands;
                        // otherwise the second request reports instead.
                        if (ZWOAuth2Session.this.mUserInfoRequestUrl != null) {
                            ZWOAuth2Session.this.requestUserInfo(response);
                        } else {
                            ZWOAuth2Session.this.finishAuthWebActivity();
                            ZWOAuth2Session.this.success(response);
                        }
                    }

                    @Override // com.loopj.android.http.JsonHttpResponseHandler
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        ZWOAuth2Session.this.hidePd();
                        ZWOAuth2Session.this.mRequest = null;
                        ZWOAuth2Session.this.finishAuthWebActivity();
                        ZWOAuth2Session.this.failed(throwable, errorResponse);
                    }
                });
            }
            return true;
        }
        return false;
    }

    protected void requestUserInfo(JSONObject response) {
        String accessToken = response.optString(sOAuth2AccessToken);
        // optString yields an empty string when the key is absent, so a response without a token
        // skips the user-info call and reports the token response unchanged.
        if (accessToken.isEmpty()) {
            finishAuthWebActivity();
            success(response);
            return;
        }
        showPd();
        // For a template ending in "me?%s=%s" and token abc, the requested path ends in
        // "me?access_token=abc".
        this.mRequest = getHttpClient().get(String.format(this.mUserInfoRequestUrl, sOAuth2AccessToken, accessToken), null, null, new JsonHttpResponseHandler() {
            @Override // com.loopj.android.http.JsonHttpResponseHandler
            public void onSuccess(int statusCode, Header[] headers, JSONObject userInfoResponse) {
                ZWOAuth2Session.this.hidePd();
                ZWOAuth2Session.this.mRequest = null;
                // The callers get the token response and the user-info response together as one
                // object rather than only the second.
                JSONObject object = ZWUtility.mergeJsonObject(response, userInfoResponse);
                ZWOAuth2Session.this.finishAuthWebActivity();
                ZWOAuth2Session.this.success(object);
            }

            @Override // com.loopj.android.http.JsonHttpResponseHandler
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ZWOAuth2Session.this.hidePd();
                ZWOAuth2Session.this.mRequest = null;
                ZWOAuth2Session.this.finishAuthWebActivity();
                ZWOAuth2Session.this.failed(throwable, errorResponse);
            }
        });
    }

    @Override // com.BraroTra.ZWCAD.Client.Net.ZWOAuthSession
    protected void success(JSONObject response) {
        // Clearing the code here lets a later startLoad begin a new authorization.
        this.mCode = null;
        super.success(response);
    }

    @Override // com.BraroTra.ZWCAD.Client.Net.ZWOAuthSession
    protected void failed(int errorType) {
        // Clears the code on failures that carry only an error type, such as a bad redirect.
        this.mCode = null;
        super.failed(errorType);
    }

    @Override // com.BraroTra.ZWCAD.Client.Net.ZWOAuthSession
    protected void failed(Throwable e, JSONObject responseBody) {
        // Clears the code when either HTTP request fails, so the next startLoad loads the login
        // page again.
        this.mCode = null;
        super.failed(e, responseBody);
    }
}
