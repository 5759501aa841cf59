package session;

import com.BraroTra.ZWCAD.Client.Net.DropBox.ZWDropBoxClient2;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.client.HttpResponseException;

import app.error.ErrorInfo;

import oauth.OAuth2Flow;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * OAuth 2 settings and error mapping of Dropbox (API v2). The Dropbox clients share the instance
 * from getInstance(). Its hosts follow ZWHttpClient's base URL settings.
 */
public class DropBoxSession extends OAuth2Flow {
    private static DropBoxSession instance = null;
    private SimpleDateFormat dateFormat;

    public DropBoxSession() {
        super();
        serviceName = "Dropbox";
        clientId = "YOUR_DROPBOX_APP_KEY";
        clientSecret = "YOUR_DROPBOX_APP_SECRET";
        authEndpoint = "https://www.dropbox.com/oauth2/authorize";
        tokenEndpoint = "https://api.dropboxapi.com/oauth2/token";
        redirectUri = "https://localhost/dropbox";
        // offline access makes the token endpoint return the refresh token the client stores.
        tokenAccessType = "offline";
    }

    public static synchronized DropBoxSession getInstance() {
        if (instance == null) {
            instance = new DropBoxSession();
        }
        return instance;
    }

    @Override
    public String getIdFieldName() {
        return "uid";
    }

    @Override
    public Class<?> getClientClass() {
        return ZWDropBoxClient2.class;
    }

    public Future<?> refreshAccessToken(String refreshToken, JsonHttpResponseHandler handler) {
        return refreshToken(refreshToken, handler);
    }

    /**
     * Dropbox reports a missing path as 409 with "not_found" in error_summary, a taken path with
     * "conflict", and an expired token as 401.
     */
    public ErrorInfo errorFromResponse(Throwable throwable, JSONObject response) {
        if (throwable instanceof HttpResponseException) {
            int status = ((HttpResponseException) throwable).getStatusCode();
            String summary = response != null ? response.optString("error_summary") : "";
            if (status == 401) {
                return ErrorInfo.fromCode(3);
            }
            if (status == 409 && summary.contains("not_found")) {
                return ErrorInfo.fromCode(8);
            }
            if (status == 409 && summary.contains("conflict")) {
                return ErrorInfo.fromCode(6);
            }
            if (status == 409 && summary.contains("insufficient_space")) {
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
     * Dropbox times are UTC, e.g. "2015-05-12T15:50:38Z".
     */
    public SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat;
    }
}
