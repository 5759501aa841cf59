/*
 * Runs a three-legged OAuth 1.0 sign-in inside a WebView; subclasses supply the endpoints, keys
 * and a SignatureEncryptor. startLoad first fetches a request token and secret, then calls itself
 * to load the authorize page. When that page redirects to mApiCallbackUrl,
 * shouldOverrideUrlLoading takes the returned oauth_token, then signs and sends the access-token
 * request, passing its JSON to success. mOAuthToken, mOAuthTokenSecret and mTmpAccessToken carry
 * state between these steps. Every success, failure or cancel clears all three, so the next
 * startLoad starts again from the request token.
 */
package com.BraroTra.ZWCAD.Client.Net;

import android.net.Uri;
import android.util.Pair;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class ZWOAuth1Session extends ZWOAuthSession {
    public final static String SOAuth1CallBack = "oauth_callback";
    public final static String SOAuth1ConsumerKey = "oauth_consumer_key";
    public final static String SOAuth1SignatureMethod = "oauth_signature_method";
    public final static String SOAuth1Version = "oauth_version";
    public final static String SOAuth1Timestamp = "oauth_timestamp";
    public final static String SOAuth1Nonce = "oauth_nonce";
    public final static String SOAuth1Signature = "oauth_signature";
    public final static String SOAuth1OAuthToken = "oauth_token";
    public final static String sOAuth1OAuthTokenSecret = "oauth_token_secret";

    protected String mApiKey;
    protected String mApiSecret;
    protected String mRequestTokenRequestUrl;
    protected String mAccessTokenRequestUrl;
    protected String mAuthorizeRequestUrl;
    protected String mApiCallbackUrl;
    /**
     * These hold the request token and secret from the first leg. A non-null mOAuthToken tells
     * startLoad to go straight to the authorize page.
     */
    protected String mOAuthToken;
    protected String mOAuthTokenSecret;
    /**
     * Holds the token read from the callback URL. While it is non-null, startLoad does nothing.
     */
    private String mTmpAccessToken;


    /**
     * Implementations sign a parameter list in place by appending the oauth_signature pair.
     * getSigatureMethod gives the value sent as oauth_signature_method.
     */
    public interface SignatureEncryptor {
        void appendOAuthSignature(String requestUrl, String httpMethod, String ApiSecret, String OAuthTokenSecret, ArrayList<Pair<String, String> > paramsList);
        String getSigatureMethod();
    }

    protected abstract SignatureEncryptor getEncryptor();

    public void getRequestToken(AsyncHttpResponseHandler responseHandler) {
        ArrayList<Pair<String, String>> paramsList = getOAuthParameter();
        // The callback is added before signing so that the signature covers it.
        paramsList.add(new Pair<String, String>(SOAuth1CallBack, mApiCallbackUrl));
        // No token secret exists yet, so null is passed and the key comes from the API secret
        // alone.
        appendOAuthSignature(mRequestTokenRequestUrl, "GET", null, paramsList);
        RequestParams parameter = buildRequestParamsFromList(paramsList);
        // The in-flight request is kept in mRequest; the handlers set it back to null when they
        // finish.
        mRequest = getHttpClient().get(mRequestTokenRequestUrl, parameter, null, responseHandler);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only URLs that start with the callback prefix are consumed here (true is returned); any
        // other URL returns false.
        if (url.startsWith(mApiCallbackUrl)) {
            mTmpAccessToken = Uri.parse(url).getQueryParameter(ZWOAuth1Session.SOAuth1OAuthToken);
            // A callback without an oauth_token query parameter closes the page and fails with
            // error type 2.
            if (mTmpAccessToken == null) {
                hidePd();
                finishAuthWebActivity();
                failed(2);
            } else {
                ArrayList<Pair<String, String>> paramsList = getOAuthParameter();
                paramsList.add(new Pair<String, String>(SOAuth1OAuthToken, mTmpAccessToken));
                // The request-token secret from the first leg is passed as the token secret for
                // signing the access-token request.
                appendOAuthSignature(mAccessTokenRequestUrl, "GET", mOAuthTokenSecret, paramsList);
                RequestParams parameter = buildRequestParamsFromList(paramsList);
                showPd();
                mRequest = getHttpClient().get(mAccessTokenRequestUrl, parameter, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Clears the first-leg token before success, which clears it again along
                        // with the temporary token.
                        mOAuthToken = null;
                        mOAuthTokenSecret = null;
                        hidePd();
                        mRequest = null;
                        finishAuthWebActivity();
                        success(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        hidePd();
                        mRequest = null;
                        finishAuthWebActivity();
                        failed(throwable, errorResponse);
                    }
                });
            }
            return true;
        }
        return false;
    }

    @Override
    public void startLoad(final WebView webView) {
        // A non-null mTmpAccessToken means the access-token exchange is already under way, so a
        // reload does nothing.
        if (mTmpAccessToken == null) {
            if (mOAuthToken == null) {
                showPd();
                getRequestToken(new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        hidePd();
                        mRequest = null;
                        // optString returns "" for a missing key, so mOAuthToken is non-null after
                        // this line. The recursive startLoad therefore takes the authorize branch
                        // instead of requesting again.
                        mOAuthToken = response.optString(ZWOAuth1Session.SOAuth1OAuthToken);
                        mOAuthTokenSecret = response.optString(sOAuth1OAuthTokenSecret);
                        startLoad(webView);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        hidePd();
                        mRequest = null;
                        finishAuthWebActivity();
                        failed(throwable, errorResponse);
                    }
                });
            } else {
                // encodedPath treats mAuthorizeRequestUrl as already encoded, while the builder
                // encodes the ac, op and oauth_token values it appends.
                Uri.Builder builder = new Uri.Builder().encodedPath(mAuthorizeRequestUrl)
                        .appendQueryParameter("ac", "open")
                        .appendQueryParameter("op", "authorise")
                        .appendQueryParameter(ZWOAuth1Session.SOAuth1OAuthToken, mOAuthToken);
                webView.loadUrl(builder.toString());
            }
        }
    }

    @Override
    protected void success(JSONObject response) {
        // Clears all flow state before the parent reports the result, so a later startLoad begins
        // from the first leg.
        mOAuthToken = null;
        mOAuthTokenSecret = null;
        mTmpAccessToken = null;
        super.success(response);
    }

    @Override
    public void cancel() {
        mOAuthToken = null;
        mOAuthTokenSecret = null;
        mTmpAccessToken = null;
        super.cancel();
    }

    @Override
    protected void failed(int errorType) {
        mOAuthToken = null;
        mOAuthTokenSecret = null;
        mTmpAccessToken = null;
        super.failed(errorType);
    }

    @Override
    protected void failed(Throwable e, JSONObject responseBody) {
        mOAuthToken = null;
        mOAuthTokenSecret = null;
        mTmpAccessToken = null;
        super.failed(e, responseBody);
    }

    /**
     * Builds fresh base parameters for each request. The timestamp is whole seconds; for example,
     * 12345678 ms gives "12345". The nonce is a random integer from 0 to 99999999.
     */
    public ArrayList<Pair<String, String>> getOAuthParameter() {
        ArrayList<Pair<String, String>> paramsList = new ArrayList<Pair<String, String> >();
        paramsList.add(new Pair<String, String>(SOAuth1ConsumerKey, mApiKey));
        paramsList.add(new Pair<String, String>(SOAuth1SignatureMethod, getEncryptor().getSigatureMethod()));
        paramsList.add(new Pair<String, String>(SOAuth1Version, "1.0"));
        paramsList.add(new Pair<String, String>(SOAuth1Timestamp, String.valueOf(System.currentTimeMillis() / 1000)));
        paramsList.add(new Pair<String, String>(SOAuth1Nonce, String.valueOf((long) (Math.random() * 100000000)) ));


        return paramsList;
    }

    /**
     * Copies each pair, oauth_signature included, into loopj RequestParams in list order.
     */
    public RequestParams buildRequestParamsFromList(ArrayList<Pair<String, String>> paramsList) {
        Iterator<Pair<String, String>> iter = paramsList.iterator();
        RequestParams parameter = new RequestParams();
        while (iter.hasNext()) {
            Pair<String, String> entry = iter.next();
            parameter.put(entry.first, entry.second);
        }
        return parameter;
    }

    /**
     * Supplies mApiSecret, so callers pass only the token secret, which may be null.
     */
    public void appendOAuthSignature(String requestUrl, String httpMethod, String OAuthTokenSecret, ArrayList<Pair<String, String> > paramsList) {
        getEncryptor().appendOAuthSignature(requestUrl, httpMethod, mApiSecret, OAuthTokenSecret, paramsList);
    }
}
