/*
 * Configures the OAuth 2 flow for GoKuai: the service name, client credentials, authorize, token
 * and user-info endpoints, and redirect. It also supplies what the flow asks of each service: the
 * id field name, the client class, and a mapping of failures to ErrorInfo. generateSign signs
 * request parameters with the client secret set in the constructor. refreshAccessToken forwards to
 * the inherited refreshToken.
 */
package session;

import android.util.Base64;
import android.util.Pair;

import com.BraroTra.ZWCAD.Client.Net.GoKuai.ZWGoKuaiClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.client.HttpResponseException;

import app.error.ErrorInfo;

import oauth.OAuth2Flow;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Future;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * OAuth 2 settings, request signing and error mapping of GoKuai. The GoKuai clients share the
 * instance from getInstance(). Its hosts follow ZWHttpClient's base URL settings.
 */
public class GoKuaiSession extends OAuth2Flow {
    private static GoKuaiSession instance = null;

    public GoKuaiSession() {
        super();
        serviceName = "GoKuai";
        clientId = "YOUR_GOKUAI_CLIENT_ID";
        clientSecret = "YOUR_GOKUAI_CLIENT_SECRET";
        authEndpoint = "https://a.goukuai.cn/oauth2/authorize";
        tokenEndpoint = "https://a.goukuai.cn/oauth2/token";
        redirectUri = "https://localhost/gokuai";
        userInfoEndpoint = "https://a.goukuai.cn/1/account/info?%s=%s";
    }

    /**
     * Synchronized, so threads that make the first call at the same moment still share a single
     * instance.
     */
    public static synchronized GoKuaiSession getInstance() {
        if (instance == null) {
            instance = new GoKuaiSession();
        }
        return instance;
    }

    @Override
    public String getIdFieldName() {
        return "uuid";
    }

    @Override
    public Class<?> getClientClass() {
        return ZWGoKuaiClient.class;
    }

    public Future<?> refreshAccessToken(String refreshToken, JsonHttpResponseHandler handler) {
        return refreshToken(refreshToken, handler);
    }

    /**
     * The "sign" parameter: the values sorted by their names and joined with line feeds, signed
     * with HMAC-SHA1 under the client secret, in Base64.
     */
    public String generateSign(ArrayList<Pair<String, String>> parameter) {
        // Sorts a copy, so the caller's list keeps its own order.
        ArrayList<Pair<String, String>> sorted = new ArrayList<Pair<String, String>>(parameter);
        Collections.sort(sorted, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> o1, Pair<String, String> o2) {
                // Collections.sort is stable, so pairs with the same name keep their input order.
                // Example: [(b,2),(a,1)] sorts to [(a,1),(b,2)] and gives the base text 1, a line
                // feed, then 2.
                return o1.first.compareTo(o2.first);
            }
        });
        StringBuilder base = new StringBuilder();
        // Only the values enter the signed text and the names only set the order; no line feed
        // follows the last value.
        for (int i = 0; i < sorted.size(); i++) {
            if (i > 0) {
                base.append('\n');
            }
            base.append(sorted.get(i).second);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key and the signed text are both taken as UTF-8 bytes.
            mac.init(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // NO_WRAP keeps the 28-character Base64 form of the 20-byte HMAC-SHA1 digest on a
            // single line.
            return Base64.encodeToString(mac.doFinal(base.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * GoKuai's status codes: 401 for a token it no longer accepts, 404 for a missing file, 409 for
     * an existing one.
     */
    public ErrorInfo createError(Throwable throwable, JSONObject response) {
        // Only the HTTP status counts here: 401 gives code 3, 404 gives 8, 409 gives 6. A socket
        // timeout gives 1, and any other status or throwable falls through to 13.
        if (throwable instanceof HttpResponseException) {
            int status = ((HttpResponseException) throwable).getStatusCode();
            if (status == 401) {
                return ErrorInfo.fromCode(3);
            }
            if (status == 404) {
                return ErrorInfo.fromCode(8);
            }
            if (status == 409) {
                return ErrorInfo.fromCode(6);
            }
        } else if (throwable instanceof SocketTimeoutException) {
            return ErrorInfo.fromCode(1);
        }
        return ErrorInfo.fromCode(13);
    }

    @Override
    public ErrorInfo parseError(Throwable throwable, JSONObject response) {
        // The flow's error hook delegates to createError.
        return createError(throwable, response);
    }
}
