package cloud.baidu;

import com.BraroTra.ZWCAD.Client.Net.BaiduCloud.ZWBaiduCloudClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.client.HttpResponseException;

import app.error.ErrorInfo;

import oauth.OAuth2Flow;

import java.net.SocketTimeoutException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * OAuth 2 settings and error mapping of Baidu Pan (PCS). The Baidu clients share the instance from
 * getInstance(). Its hosts follow ZWHttpClient's base URL settings.
 */
public class Provider extends OAuth2Flow {
    private static Provider instance = null;

    public Provider() {
        super();
        serviceName = "Baidu Pan";
        clientId = "YOUR_BAIDU_API_KEY";
        clientSecret = "YOUR_BAIDU_SECRET_KEY";
        authEndpoint = "https://openapi.baidu.com/oauth/2.0/authorize";
        tokenEndpoint = "https://openapi.baidu.com/oauth/2.0/token";
        redirectUri = "https://openapi.baidu.com/oauth/2.0/login_success";
        scope = "basic netdisk";
        display = "mobile";
        // The user info call takes the token as a query parameter: "%s=%s" becomes
        // "access_token=<token>".
        userInfoEndpoint = "https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser?%s=%s";
    }

    public static synchronized Provider getInstance() {
        if (instance == null) {
            instance = new Provider();
        }
        return instance;
    }

    @Override
    public String getIdFieldName() {
        return "openid";
    }

    @Override
    public Class<?> getClientClass() {
        return ZWBaiduCloudClient.class;
    }

    public Future<?> refreshAccessToken(String refreshToken, JsonHttpResponseHandler handler) {
        return refreshToken(refreshToken, handler);
    }

    /**
     * PCS answers with an error_code: 31066 for a missing file, 31061 for an existing one, 31064
     * and 31045 for a bad token, 31112 for a full quota; the OAuth server with "invalid_grant".
     */
    public ErrorInfo mapError(Throwable throwable, JSONObject response) {
        if (response != null) {
            int code = response.optInt("error_code");
            if (code == 31066) {
                return ErrorInfo.fromCode(8);
            }
            if (code == 31061) {
                return ErrorInfo.fromCode(6);
            }
            if (code == 31064 || code == 31045 || code == 110 || code == 111) {
                return ErrorInfo.fromCode(3);
            }
            if (code == 31112) {
                return ErrorInfo.fromCode(11);
            }
            if ("invalid_grant".equalsIgnoreCase(response.optString("error"))) {
                return ErrorInfo.fromCode(3);
            }
        }
        if (throwable instanceof HttpResponseException
                && ((HttpResponseException) throwable).getStatusCode() == 404) {
            return ErrorInfo.fromCode(8);
        }
        if (throwable instanceof SocketTimeoutException) {
            return ErrorInfo.fromCode(1);
        }
        return ErrorInfo.fromCode(13);
    }

    @Override
    public ErrorInfo parseError(Throwable throwable, JSONObject response) {
        return mapError(throwable, response);
    }
}
