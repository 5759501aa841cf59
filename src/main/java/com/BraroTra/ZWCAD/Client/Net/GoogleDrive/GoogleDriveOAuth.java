/*
 * Configures the AppAuth sign-in for Google Drive, fetches the signed-in user's profile with a
 * bearer token, and turns failed Drive calls into the app's ErrorInfo codes. A single lazily
 * created instance is shared through getInstance(), and it also supplies a cached UTC formatter
 * for Drive timestamps.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import android.net.Uri;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.error.ErrorInfo;

import oauth.AppAuthFlow;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import net.openid.appauth.NoClientAuthentication;

import org.json.JSONObject;

/**
 * AppAuth settings and error mapping of Google Drive (API v3). The Google Drive clients share the
 * instance from getInstance(). Its hosts follow ZWHttpClient's base URL settings.
 */
public class GoogleDriveOAuth extends AppAuthFlow {
    private static GoogleDriveOAuth instance = null;
    private SimpleDateFormat dateFormat;

    public GoogleDriveOAuth() {
        super();
        serviceName = "Google Drive";
        // discoveryUri points at Google's OpenID Connect configuration document, which lists the
        // authorization and token endpoints.
        discoveryUri = Uri.parse("https://accounts.google.com/.well-known/openid-configuration");
        clientId = "YOUR_GOOGLE_CLIENT_ID";
        redirectUriString = "com.BraroTra.ZWCAD:/oauth2redirect";
        scope = "openid email profile https://www.googleapis.com/auth/drive";
        // NoClientAuthentication sends no client secret with token requests, which fits an
        // installed app that uses a custom-scheme redirect.
        clientAuthentication = NoClientAuthentication.INSTANCE;
    }

    /**
     * Synchronized so that threads calling it for the first time at the same moment still get a
     * single instance.
     */
    public static synchronized GoogleDriveOAuth getInstance() {
        if (instance == null) {
            instance = new GoogleDriveOAuth();
        }
        return instance;
    }

    @Override
    public String getIdFieldName() {
        return "id";
    }

    @Override
    public Class<?> getClientClass() {
        return ZWGoogleDriveClient3.class;
    }

    @Override
    protected void requestUserInfo(String accessToken, JsonHttpResponseHandler responseHandler) {
        // The token travels in an Authorization header as "Bearer <token>"; the userinfo answer
        // carries the user ID in its "id" field, the name getIdFieldName() returns.
        Header[] headers = new Header[] {
                new BasicHeader("Authorization", String.format("Bearer %s", accessToken))
        };
        getHttpClient().get("https://www.googleapis.com/oauth2/v2/userinfo", null, headers, responseHandler);
    }

    /**
     * Drive answers 401 for an expired token, 404 for a missing file and 403 with
     * "storageQuotaExceeded" for a full drive.
     */
    public ErrorInfo errorFromResponse(Throwable throwable, JSONObject response) {
        // No throwable and no "error" key means success, so the result is null; a body with
        // "error" but no throwable falls through every check to code 13.
        if (throwable == null && (response == null || !response.has("error"))) {
            return null;
        }
        if (throwable instanceof HttpResponseException) {
            int status = ((HttpResponseException) throwable).getStatusCode();
            if (status == 401) {
                return ErrorInfo.fromCode(3);
            }
            if (status == 404) {
                return ErrorInfo.fromCode(8);
            }
            // A 403 without the quota text, or any other status such as a 500, also ends at code
            // 13.
            if (status == 403 && response != null && response.toString().contains("storageQuotaExceeded")) {
                return ErrorInfo.fromCode(11);
            }
        } else if (throwable instanceof SocketTimeoutException) {
            return ErrorInfo.fromCode(1);
        }
        return ErrorInfo.fromCode(13);
    }

    @Override
    public ErrorInfo parseError(Throwable throwable, JSONObject response) {
        return errorFromResponse(throwable, response);
    }

    /**
     * Drive times are RFC 3339 in UTC, e.g. "2020-01-02T03:04:05.678Z".
     */
    public SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            // Locale.US keeps the digits and fields independent of the device language; the quoted
            // Z is literal text, so only the UTC zone set below makes the output real UTC.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat;
    }
}
