/*
 * Holds the Kuaipan OAuth 1 endpoints and consumer settings in fields inherited from OAuth1Flow,
 * and supplies what the flow asks for: the HMAC-SHA1 signer, the name of the user id field, the
 * client class and the error mapping. getInstance lazily builds one shared instance under the
 * class lock. parseError hands each failure to mapError, which turns an HTTP status or a timeout
 * into an ErrorInfo code. getDateFormat lazily builds one parser for the service's timestamps and
 * keeps it on the instance.
 */
package app.kuaipan;

import com.BraroTra.ZWCAD.Client.Net.KuaiPan.ZWKuaiPanClient;

import cz.msebera.android.httpclient.client.HttpResponseException;

import app.error.ErrorInfo;

import oauth.HmacSha1Signer;
import oauth.OAuth1Flow;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * OAuth 1 settings and error mapping of Kuaipan; requests are signed with HMAC-SHA1. The Kuaipan
 * clients share the instance from getInstance(). Its hosts follow ZWHttpClient's base URL
 * settings.
 */
public class KuaiPanClientConfig extends OAuth1Flow {
    /**
     * Built by the first getInstance call; every later call returns the same object.
     */
    private static KuaiPanClientConfig instance = null;
    private SimpleDateFormat dateFormat;

    /**
     * The fields are assigned after super() has run, so these values replace anything the base
     * constructor put there.
     */
    public KuaiPanClientConfig() {
        super();
        serviceName = "Kuaipan";
        consumerKey = "YOUR_KUAIPAN_CONSUMER_KEY";
        consumerSecret = "YOUR_KUAIPAN_CONSUMER_SECRET";
        requestTokenUrl = "https://openapi.kuaipan.cn/open/requestToken";
        authorizeUrl = "https://www.kuaipan.cn/api.php";
        accessTokenUrl = "https://openapi.kuaipan.cn/open/accessToken";
        callbackUrl = "https://localhost/kuaipan";
    }

    /**
     * The method is synchronized so that two threads reaching the first call together cannot each
     * build an instance.
     */
    public static synchronized KuaiPanClientConfig getInstance() {
        if (instance == null) {
            instance = new KuaiPanClientConfig();
        }
        return instance;
    }

    @Override
    protected Signer getSigner() {
        return HmacSha1Signer.getInstance();
    }

    @Override
    public String getIdFieldName() {
        return "user_id";
    }

    @Override
    public Class<?> getClientClass() {
        return ZWKuaiPanClient.class;
    }

    /**
     * Kuaipan answers 404 for a missing path, 403 with "file exist" for a taken one, and 401 for a
     * token it no longer accepts.
     */
    public ErrorInfo mapError(Throwable throwable, JSONObject response) {
        if (throwable instanceof HttpResponseException) {
            int status = ((HttpResponseException) throwable).getStatusCode();
            // optString gives an empty string for a missing key, and a null response gives an
            // empty string too. Example: 403 with msg "file exist" maps to 6, while 403 with
            // "forbidden" or with no response falls through to 13.
            String msg = response != null ? response.optString("msg") : "";
            if (status == 401) {
                return ErrorInfo.fromCode(3);
            }
            if (status == 404) {
                return ErrorInfo.fromCode(8);
            }
            if (status == 403 && msg.contains("exist")) {
                return ErrorInfo.fromCode(6);
            }
        } else if (throwable instanceof SocketTimeoutException) {
            return ErrorInfo.fromCode(1);
        }
        return ErrorInfo.fromCode(13);
    }

    @Override
    public ErrorInfo parseError(Throwable throwable, JSONObject response) {
        return mapError(throwable, response);
    }

    /**
     * Kuaipan times read like "2013-01-16 11:38:09", in China time.
     */
    public SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            // Locale.US keeps the digits and parsing the same whatever the device language is.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // GMT+8 is a fixed offset, so no daylight-saving change ever moves the parsed times.
            dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        }
        return dateFormat;
    }
}
