// Stand-in for the closed Aliyun number-authentication SDK: one-tap sign-in needs the carrier's
// gateway, which is not reachable, so a token request fails (code NOT_AVAILABLE) before any page opens.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    /** Result code of a request that found no carrier gateway. */
    public static final String NOT_AVAILABLE = "600011";

    /** Switches the SDK's own logging. */
    public static class Reporter {
        public void setLoggerEnable(boolean enabled) {
        }
    }

    private final Reporter reporter = new Reporter();
    private TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void checkEnvAvailable() {
    }

    /** Reports onTokenFailed on the main thread. */
    public void getLoginToken(Context context, int timeoutMillis) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("code", NOT_AVAILABLE);
                    result.put("msg", "No carrier gateway for one-tap sign-in");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onTokenFailed(result.toString());
            }
        });
    }

    public void quitLoginPage() {
    }

    public void hideLoginLoading() {
    }
}
