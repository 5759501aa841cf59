/*
 * Runs a three-step OAuth 1.0 sign-in inside a WebView. On the first loadAuthPage it fetches a
 * request token signed without a token secret, then calls itself again to open the authorize page
 * for that token. shouldOverrideUrlLoading catches the redirect to callbackUrl, takes the returned
 * oauth_token, and signs the access-token request with the request token secret. The access-token
 * response is then delivered as the result. requestToken, tokenSecret and callbackToken hold the
 * progress of one attempt and are cleared on reset, on failure and on delivery.
 */
package oauth;

import android.net.Uri;
import android.util.Pair;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class OAuth1Flow extends AuthFlow {

    /**
     * The signer adds its signature to the parameter list it is given, and its method name goes
     * into oauth_signature_method.
     */
    public interface Signer {

        void addSignature(String url, String method, String consumerSecret, String tokenSecret, ArrayList<Pair<String, String>> params);

        String getSignatureMethod();
    }

    protected String requestTokenUrl;

    protected String authorizeUrl;

    protected String accessTokenUrl;

    protected String consumerKey;

    protected String consumerSecret;

    protected String callbackUrl;

    protected String requestToken;

    protected String tokenSecret;

    /**
     * Set once the callback URL returns a token; while it is set, loadAuthPage loads nothing more.
     */
    private String callbackToken;

    @Override
    public void reset() {
        requestToken = null;
        tokenSecret = null;
        callbackToken = null;
        super.reset();
    }

    @Override
    protected void fail(int errorId) {
        requestToken = null;
        tokenSecret = null;
        callbackToken = null;
        super.fail(errorId);
    }

    @Override
    protected void failWithError(Throwable throwable, JSONObject errorResponse) {
        requestToken = null;
        tokenSecret = null;
        callbackToken = null;
        super.failWithError(throwable, errorResponse);
    }

    @Override
    public void loadAuthPage(final WebView wv) {
        if (callbackToken != null) {
            // not load during second round
            return;
        }

        // With no request token yet, the method fetches one and then calls itself again, which
        // takes the authorize branch below.
        if (requestToken == null) {
            showProgress();
            requestRequestToken(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    hideProgress();
                    request = null;
                    // optString yields an empty string rather than null for a missing field, so
                    // the second call still takes the authorize branch.
                    requestToken = response.optString("oauth_token");
                    tokenSecret = response.optString("oauth_token_secret");
                    loadAuthPage(wv);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    hideProgress();
                    request = null;
                    clearSession();
                    failWithError(throwable, errorResponse);
                }
            });
        } else {
            // authorizeUrl is used as an already-encoded path, and resolveUrl is applied before
            // loading.
            String nextUrl = new Uri.Builder().encodedPath(authorizeUrl)
                    .appendQueryParameter("ac", "open")
                    .appendQueryParameter("op", "authorise")
                    .appendQueryParameter("oauth_token", requestToken).toString();
            wv.loadUrl(ZWHttpClient.resolveUrl(nextUrl));
        }
    }

    @Override
    protected void deliverResult(JSONObject result) {
        requestToken = null;
        tokenSecret = null;
        callbackToken = null;
        super.deliverResult(result);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL starting with callbackUrl is handled here and never loaded by the WebView, which
        // is why both branches return true.
        if (url.startsWith(callbackUrl)) {
            Uri uri = Uri.parse(url);

            callbackToken = uri.getQueryParameter("oauth_token");
            // A callback without oauth_token ends the flow with code 2.
            if (callbackToken == null) {
                hideProgress();
                clearSession();
                fail(2);
                return true;
            }

            //======================================================================================
            // Sign the access token request with the access token URL, HTTP method, request token
            // secret and the OAuth parameters
            //======================================================================================

            String method = "GET";
            ArrayList<Pair<String, String>> params = createOAuthParams();
            params.add(new Pair<String, String>("oauth_token", callbackToken));
            // Signs with the request token secret from the first step, with the callback token
            // added as oauth_token.
            signRequest(accessTokenUrl, method, tokenSecret, params);
            RequestParams requestParams = toRequestParams(params);
            showProgress();
            request = getHttpClient().get(accessTokenUrl, requestParams, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The request token and its secret are cleared before delivery, so a later
                    // loadAuthPage starts a fresh round.
                    requestToken = null;
                    tokenSecret = null;
                    hideProgress();
                    request = null;
                    clearSession();
                    deliverResult(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    hideProgress();
                    request = null;
                    clearSession();
                    failWithError(throwable, errorResponse);
                }
            });

            return true;
        }
        return false;
    }

    protected abstract Signer getSigner();

    /**
     * Always uses this flow's consumerSecret; tokenSecret is null for the request-token step.
     */
    public void signRequest(String url, String method, String tokenSecret, ArrayList<Pair<String, String>> params) {
        getSigner().addSignature(url, method, consumerSecret, tokenSecret, params);
    }

    public RequestParams toRequestParams(ArrayList<Pair<String, String>> params) {
        Iterator<Pair<String, String>> iterator = params.iterator();
        RequestParams result = new RequestParams();
        while (iterator.hasNext()) {
            Pair<String, String> entry = iterator.next();
            result.put(entry.first, entry.second);
        }
        return result;
    }

    /**
     * Each call gives a new timestamp and nonce, so every request is signed with fresh values.
     */
    public ArrayList<Pair<String, String>> createOAuthParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("oauth_consumer_key", consumerKey));
        params.add(new Pair<String, String>("oauth_signature_method", getSigner().getSignatureMethod()));
        params.add(new Pair<String, String>("oauth_version", "1.0"));
        // The timestamp is in whole seconds; 12345678901 ms gives "12345678".
        params.add(new Pair<String, String>("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        // The nonce is a random whole number from 0 to 99,999,999, written in decimal.
        params.add(new Pair<String, String>("oauth_nonce", String.valueOf((long) (100000000.0 * Math.random()))));
        return params;
    }

    /**
     * Stores the in-flight request in the request field so the base flow can track it.
     */
    public void requestRequestToken(AsyncHttpResponseHandler handler) {
        // =============================================================================================
        // Sign the request token request with the request token URL, HTTP method and the OAuth
        // parameters; there is no token secret yet
        // =============================================================================================

        String method = "GET";
        ArrayList<Pair<String, String>> params = createOAuthParams();
        // oauth_callback is included before signing, so it is covered by the signature.
        params.add(new Pair<String, String>("oauth_callback", callbackUrl));
        signRequest(requestTokenUrl, method, null, params);
        RequestParams requestParams = toRequestParams(params);
        request = getHttpClient().get(requestTokenUrl, requestParams, null, handler);
    }

}
