package com.BraroTra.ZWCAD.Client.Net.HuaweiCloud;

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
 * AppAuth settings and error mapping of Huawei Drive. The Huawei Drive clients share the instance
 * from getInstance(). Its hosts follow ZWHttpClient's base URL settings.
 */
public class HuaweiCloudOAuth extends AppAuthFlow {
    private static HuaweiCloudOAuth instance = null;
    private SimpleDateFormat dateFormat;

    public HuaweiCloudOAuth() {
        super();
        serviceName = "Huawei Drive";
        discoveryUri = Uri.parse("https://oauth-login.cloud.huawei.com/.well-known/openid-configuration");
        clientId = "YOUR_HUAWEI_CLIENT_ID";
        redirectUriString = "com.BraroTra.ZWCAD:/oauth2redirect";
        scope = "openid profile https://www.huawei.com/auth/drive";
        clientAuthentication = NoClientAuthentication.INSTANCE;
    }

    public static synchronized HuaweiCloudOAuth getInstance() {
        if (instance == null) {
            instance = new HuaweiCloudOAuth();
        }
        return instance;
    }

    @Override
    public String getIdFieldName() {
        return "openID";
    }

    @Override
    public Class<?> getClientClass() {
        return ZWHuaweiCloud.class;
    }

    @Override
    protected void requestUserInfo(String accessToken, JsonHttpResponseHandler responseHandler) {
        Header[] headers = new Header[] {
                new BasicHeader("Authorization", String.format("Bearer %s", accessToken))
        };
        getHttpClient().get("https://account.cloud.huawei.com/rest.php?nsp_svc=GOpen.User.getInfo", null, headers, responseHandler);
    }

    /**
     * Drive Kit answers 401 for an expired token, 404 for a missing file and 403 with
     * "storageQuotaExceeded" for a full drive. Without a throwable (a successful status) the
     * answer is an error only when its body holds one; otherwise there is none (null).
     */
    @Override
    public ErrorInfo parseError(Throwable throwable, JSONObject response) {
        if (throwable == null) {
            return response != null && response.has("error") ? ErrorInfo.fromCode(13) : null;
        }
        if (throwable instanceof HttpResponseException) {
            int status = ((HttpResponseException) throwable).getStatusCode();
            if (status == 401) {
                return ErrorInfo.fromCode(3);
            }
            if (status == 404) {
                return ErrorInfo.fromCode(8);
            }
            if (status == 403 && response != null && response.toString().contains("storageQuotaExceeded")) {
                return ErrorInfo.fromCode(11);
            }
        } else if (throwable instanceof SocketTimeoutException) {
            return ErrorInfo.fromCode(1);
        }
        return ErrorInfo.fromCode(13);
    }

    /**
     * Drive Kit times are RFC 3339 in UTC, e.g. "2020-01-02T03:04:05.678Z".
     */
    public SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat;
    }
}
