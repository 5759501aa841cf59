/*
 * Runs an OAuth 2.0 authorization-code sign-in inside a WebView. loadAuthPage opens the authorize
 * endpoint with a fresh random state, and shouldOverrideUrlLoading catches the redirect. There it
 * checks the code and state, then posts the code to the token endpoint. The token response is
 * delivered as is, or first merged with the profile from userInfoEndpoint when one is set.
 * refreshToken is a separate call that exchanges a refresh token and leaves the flow's state
 * untouched.
 */
package oauth;

import android.net.Uri;
import android.webkit.WebView;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.UUID;
import java.util.concurrent.Future;

import org.json.JSONObject;

public abstract class OAuth2Flow extends AuthFlow {

    protected String tokenEndpoint;

    protected String authEndpoint;

    protected String userInfoEndpoint;

    protected String clientId;

    protected String clientSecret;

    protected String scope;

    /**
     * Set from the redirect; while it is set, a token exchange is under way and loadAuthPage loads
     * nothing.
     */
    protected String authCode;

    protected String redirectUri;

    /**
     * Random state of the latest authorize page; only a redirect echoing it is accepted.
     */
    private String state;

    protected String tokenAccessType;

    protected String display;

    /**
     * When set, user info is requested with a Bearer header instead of a token in the URL.
     */
    protected boolean useBearerHeader = false;

    protected boolean useFormHeader = false;

    /**
     * sendClientSecret and sendRedirectUri shape only refreshToken; the code exchange sends
     * client_secret whenever it is set and always sends redirect_uri.
     */
    protected boolean sendClientSecret = true;

    protected boolean sendRedirectUri = false;

    @Override
    public void reset() {
        authCode = null;
        super.reset();
    }

    @Override
    protected void fail(int errorId) {
        authCode = null;
        super.fail(errorId);
    }

    @Override
    protected void failWithError(Throwable throwable, JSONObject errorResponse) {
        authCode = null;
        super.failWithError(throwable, errorResponse);
    }

    @Override
    public void loadAuthPage(WebView wv) {
        if (authCode != null) {
            return;
        }
        // A new state is drawn on every load, so a redirect from an earlier page fails the state
        // check.
        state = UUID.randomUUID().toString();
        // authEndpoint is used as an already-encoded path; optional parameters are added only when
        // non-null.
        Uri.Builder uri = new Uri.Builder().encodedPath(authEndpoint)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("state", state);
        if (scope != null) {
            uri = uri.appendQueryParameter("scope", scope);
        }
        if (tokenAccessType != null) {
            uri = uri.appendQueryParameter("token_access_type", tokenAccessType);
        }
        if (display != null) {
            uri = uri.appendQueryParameter("display", display);
        }
        wv.loadUrl(ZWHttpClient.resolveUrl(uri.toString()));
    }

    @Override
    protected void deliverResult(JSONObject result) {
        authCode = null;
        super.deliverResult(result);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Redirects to redirectUri are handled here and never loaded by the WebView, so this
        // branch always returns true.
        if (url.startsWith(redirectUri)) {
            Uri uri = Uri.parse(url);
            authCode = uri.getQueryParameter("code");
            // A redirect without a code, or with a state other than the one sent, ends the flow.
            if (authCode == null || state == null || !state.equals(uri.getQueryParameter("state"))) {
                authCode = null;
                hideProgress();
                clearSession();
                fail(2);
                return true;
            }
            RequestParams urlParams = new RequestParams();
            urlParams.put("code", authCode);
            urlParams.put("grant_type", "authorization_code");
            urlParams.put("client_id", clientId);
            if (clientSecret != null) {
                urlParams.put("client_secret", clientSecret);
            }
            urlParams.put("redirect_uri", redirectUri);
            showProgress();
            // The token request is a form POST; with a userInfoEndpoint the token response is
            // enriched before delivery, otherwise it is delivered directly.
            request = getHttpClient().post(tokenEndpoint, null, urlParams, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    hideProgress();
                    request = null;
                    if (userInfoEndpoint != null) {
                        fetchUserInfo(response);
                    } else {
                        clearSession();
                        deliverResult(response);
                    }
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
        } else {
            return false;
        }
    }

    /**
     * Returns the Future so the caller can cancel it; the request is not stored in the request
     * field and shows no progress.
     */
    public Future<?> refreshToken(String oldToken, JsonHttpResponseHandler handler) {
        Header[] headers;

        // The explicit form content type is sent only when useFormHeader is set; otherwise no
        // extra headers go out.
        headers = useFormHeader ? new Header[] {
                new BasicHeader("Content-type", "application/x-www-form-urlencoded")
        } : null;

        RequestParams params = new RequestParams();
        params.put("client_id", clientId);
        if (sendClientSecret) {
            params.put("client_secret", clientSecret);
        }
        params.put("refresh_token", oldToken);
        params.put("grant_type", "refresh_token");
        if (sendRedirectUri) {
            params.put("redirect_uri", redirectUri);
        }
        return getHttpClient().post(tokenEndpoint, headers, params, null, handler);
    }

    protected void fetchUserInfo(final JSONObject result) {
        final String accessToken = result.optString("access_token");
        // A token response with no access_token is delivered as is, without a user-info call.
        if (accessToken.isEmpty()) {
            clearSession();
            deliverResult(result);
            return;
        }

        String endpoint;
        Header[] headers = null;

        showProgress();
        if (useBearerHeader) {
            endpoint = userInfoEndpoint;
            headers = new Header[] {
                    new BasicHeader("Authorization", String.format("Bearer %s", accessToken))
            };
        } else {
            endpoint = String.format(userInfoEndpoint, "access_token", accessToken);
        }

        request = getHttpClient()
                .get(endpoint, null, headers, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        hideProgress();
                        request = null;
                        // The token response and the profile are merged, so the caller receives
                        // tokens and user data in one object.
                        response = ElreVan_Api_Utility.mergeJsonObject(result, response);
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
    }

}
