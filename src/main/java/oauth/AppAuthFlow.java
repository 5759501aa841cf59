/*
 * Runs an OAuth sign-in through the AppAuth library in an external browser instead of a WebView.
 * It then gives the caller one JSON object that joins the serialized token state with the user's
 * profile. start stores the caller's queue and callback and calls fetchConfiguration, which reads
 * the discovery document and passes the endpoints to startAuthorization. The browser's answer
 * comes back through ElreVanAuthActivity's static listener to exchangeAuthCode, then to
 * fetchUserInfo and finally deliverResult. authService and authState exist only for one attempt,
 * and cleanup releases them when it ends; progress and result tasks are posted to the task queue
 * and recheck that an activity and callback still exist.
 */
package oauth;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Fragment.Dialog.ZWReOAuthFragment;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ElreVanAuthActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;

import app.error.ActivityTaskQueue;
import app.error.ToastHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.connectivity.ConnectionBuilder;

import org.json.JSONObject;

public class AppAuthFlow extends AuthFlow {
    /**
     * Process-wide context shared by all instances, stored by setAppContext and returned by
     * getAppContext.
     */
    private static Context appContext = null;

    protected Uri discoveryUri;

    /**
     * Passed to AppAuth's token request in exchangeAuthCode so the token endpoint can authenticate
     * the client.
     */
    protected ClientAuthentication clientAuthentication;

    protected String clientId;

    protected String accountType;

    protected String redirectUriString;

    protected String scope;

    /**
     * When null, the authorization request carries no extra query parameters.
     */
    protected Map<String, String> additionalParams = null;

    /**
     * Holds the discovery configuration and, after the browser round, the authorization and token
     * responses; null between attempts.
     */
    private AuthState authState;

    private AuthorizationService authService;

    /**
     * Builds an authorization-code request for the fetched endpoints and launches it in the
     * browser; the outcome reaches ElreVanAuthActivity, which reports back through the listener
     * set here.
     */
    @SuppressLint("WrongConstant")
    private void startAuthorization(AuthorizationServiceConfiguration serviceConfiguration) {
        // The same AuthState object is stored in ElreVanAuthActivity's static field and in this
        // flow, and exchangeAuthCode later reads the last authorization response from it.
        ElreVanAuthActivity.responseHandler = authState = new AuthState(serviceConfiguration);
        // The listener is static, so only the most recent attempt's listener is live; success
        // leads to the token exchange, failure releases the service and ends the flow with code 2
        // or 13.
        ElreVanAuthActivity.resultListener = new ElreVanAuthActivity.AuthResultListener() {
            @Override
            public void success() {
                exchangeAuthCode();
            }

            @Override
            public void onFailure(AuthorizationException ex) {
                cleanup();
                // user cancelled the flow or denied access
                if ((ex.type == 0 && ex.code == 1) || (ex.type == 1 && ex.code == 1002)) {
                    fail(2);
                } else {
                    fail(13);
                }
            }
        };
        AuthorizationRequest.Builder builder =
                new AuthorizationRequest.Builder(
                        serviceConfiguration,
                        clientId,
                        "code",
                        Uri.parse(redirectUriString));
        builder.setScope(scope);
        if (additionalParams != null) {
            builder.setAdditionalParameters(additionalParams);
        }
        // Built with the same configuration as the discovery fetch, so token requests reuse its
        // connection builder and timeouts.
        authService = new AuthorizationService(taskQueue.getActivity(), getConfiguration());
        int intentFlags = 0;
        // Android 12 and later require each PendingIntent to state its mutability, so FLAG_MUTABLE
        // is set there; on HarmonyOS the flags stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !ElreVan_Api_Utility.isHarmonyOs()) {
            intentFlags = PendingIntent.FLAG_MUTABLE;
        }

        try {
            // The completion and cancel intents both target ElreVanAuthActivity with request code
            // 0, so success and cancellation land in the same activity.
            authService.performAuthorizationRequest(
                    builder.build(),
                    PendingIntent.getActivity(taskQueue.getActivity(), 0, new Intent(taskQueue.getActivity(), ElreVanAuthActivity.class), intentFlags),
                    PendingIntent.getActivity(taskQueue.getActivity(), 0, new Intent(taskQueue.getActivity(), ElreVanAuthActivity.class), intentFlags));
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app can open the authorization intent; the attempt is
            // released, ends with code 2, and a toast tells the user an app is missing.
            e.printStackTrace();
            cleanup();
            fail(2);
            ToastHelper.showMessageById(R.string.NotInstallApp);
        }
    }

    /**
     * Entry point for each attempt, used by start and by the retry action of the re-login dialog;
     * runs on the task queue and shows progress while the discovery document loads.
     */
    private void fetchConfiguration() {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                showProgress();
                // The discovery URI goes through resolveUrl and is fetched with the same
                // connection builder as getConfiguration, so an overridden providers host is used
                // for discovery too.
                AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(ZWHttpClient.resolveUrl(discoveryUri.toString())),
                        new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                            @Override
                            public void onFetchConfigurationCompleted(@Nullable AuthorizationServiceConfiguration serviceConfiguration,
                                                              @Nullable AuthorizationException ex) {
                                hideProgress();
                                // On failure nothing is allocated yet, because authService is
                                // created only in startAuthorization, so the flow just fails with
                                // code 13.
                                if (ex != null) {
                                    fail(13);
                                } else {
                                    startAuthorization(serviceConfiguration);
                                }

                            }
                        }, getConfiguration().getConnectionBuilder());
            }
        });
    }

    /**
     * Can run more than once, because each step checks for null first; it also hides progress only
     * while a queue is still attached.
     */
    private void cleanup() {
        if (taskQueue != null) {
            hideProgress();
        }
        if (authService != null) {
            try {
                authService.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            authService = null;
        }
        authState = null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * AppAuth's settings. Its default connection takes https only; when "providers.host" points
     * the providers at a server for a run, the connections may use plain http to reach it.
     */
    public static AppAuthConfiguration getConfiguration() {
        // With no providers host set, AppAuth's default settings apply.
        if (ZWHttpClient.getProvidersHost() == null) {
            return AppAuthConfiguration.DEFAULT;
        }
        // Connect timeout is 15 s and read timeout 10 s; redirects are not followed, so a 3xx
        // response comes back to AppAuth unchanged.
        return new AppAuthConfiguration.Builder().setConnectionBuilder(new ConnectionBuilder() {
            @Override
            public HttpURLConnection openConnection(Uri uri) throws IOException {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(10000);
                connection.setInstanceFollowRedirects(false);
                return connection;
            }
        }).build();
    }

    /**
     * Runs after the listener's success, and depends on authState already holding the
     * authorization response to build the code-for-token request.
     */
    private void exchangeAuthCode() {
        showProgress();
        authService.performTokenRequest(
                authState.getLastAuthorizationResponse().createTokenExchangeRequest(),
                clientAuthentication,
                new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(@Nullable TokenResponse response,
                                                   @Nullable AuthorizationException ex) {
                        // Only a null response counts as failure; otherwise the response and any
                        // exception are both recorded in authState before user info is fetched.
                        if (response != null) {
                            authState.update(response, ex);
                            fetchUserInfo();
                        } else {
                            cleanup();
                            fail(13);
                        }

                    }
                });
    }

    private void fetchUserInfo() {
        // performActionWithFreshTokens refreshes the access token first if it has expired. The
        // callback's exception is not checked here, so requestUserInfo receives whatever token
        // came back.
        authState.performActionWithFreshTokens(authService, new AuthState.AuthStateAction() {
            @Override
            public void execute(@Nullable String accessToken, @Nullable String idToken,
                                                    @Nullable AuthorizationException ex) {
                requestUserInfo(accessToken, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // optString yields an empty string when the key is absent, so a profile
                        // without the user id key fails with code 13.
                        if (!response.optString(getUserIdKey()).isEmpty()) {
                            // The serialized AuthState is merged with the profile so the caller
                            // receives tokens and user data in one object.
                            response = ElreVan_Api_Utility.mergeJsonObject(authState.jsonSerialize(), response);
                            deliverResult(response);
                        } else {
                            fail(13);
                        }
                        // deliverResult only posts the callback or dialog, so this cleanup runs
                        // before either one fires.
                        cleanup();
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        cleanup();
                        failWithError(throwable, errorResponse);
                    }
                });
            }
        });
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public ClientAuthentication getClientAuthentication() {
        return clientAuthentication;
    }

    private boolean isCancelled() {
        // callback is set to null after onSuccess, so once a result has been delivered any later
        // delivery or retry is dropped.
        return cancelled || taskQueue == null || callback == null;
    }

    /**
     * Nothing to load, because the authorization page opens in the browser, not a WebView.
     */
    @Override
    public void loadAuthPage(WebView wv) {

    }

    /**
     * expectedState is compared in deliverResult with the returned user id, not with an OAuth
     * state parameter.
     */
    @Override
    public void start(String expectedState, ActivityTaskQueue taskQueue, OAuthCallback callback) {
        this.callback = callback;
        this.taskQueue = taskQueue;
        this.expectedState = expectedState;
        cancelled = false;
        fetchConfiguration();
    }

    /**
     * fetchUserInfo passes the fresh access token here and expects the handler to receive a JSON
     * profile carrying the user id key; this base version throws NullPointerException.
     */
    protected void requestUserInfo(String accessToken, JsonHttpResponseHandler responseHandler) {
        throw new NullPointerException();
    }

    @Override
    protected void showProgress() {
        // A null queue means the flow was never started, so there is nothing to post to.
        if (taskQueue == null) {
            return;
        }

        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                // The activity may be gone by the time the task runs, so it is checked again here.
                if (taskQueue != null && taskQueue.getActivity() != null)
                    ActivityDispatch.dispatchReset(taskQueue.getActivity());
            }
        });
    }

    @Override
    protected void hideProgress() {
        if (taskQueue == null) {
            return;
        }

        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                if (taskQueue != null && taskQueue.getActivity() != null)
                    ActivityDispatch.dispatchRefresh(taskQueue.getActivity());
            }
        });
    }

    @Override
    protected void deliverResult(JSONObject result) {
        if (isCancelled()) {
            return;
        }
        final String accountId = result.optString(getUserIdKey());
        // With expectedState "abc" and a returned id "ABC", the case-insensitive match gives 0 and
        // the sign-in succeeds; with "abd" it gives LoginSameAccount. With no expectedState, an id
        // that isAlreadyBound reports as already bound gives ClientAdded.
        int errorId = (expectedState != null && !accountId.equalsIgnoreCase(expectedState)) ? R.string.LoginSameAccount : (expectedState == null && isAlreadyBound(accountId)) ? R.string.ClientAdded : 0;
        if (errorId != 0) {
            final ZWReOAuthFragment dialog = new ZWReOAuthFragment();
            // The title and retry action reach the dialog through its static fields, so they must
            // be set before it is shown.
            ZWReOAuthFragment.titleId = errorId;
            ZWReOAuthFragment.pendingAction = new ZWReOAuthFragment.ActionCallback() {
                @Override
                public void onAction() {
                    if (isCancelled()) {
                        return;
                    }
                    // A retry restarts from discovery with the same callback and expectedState.
                    fetchConfiguration();
                }
            };
            taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        return;
                    }
                    if (taskQueue.getActivity() == null) {
                        return;
                    }
                    // Not cancellable, so the dialog closes only through its own actions.
                    dialog.setCancelable(false);
                    dialog.show(taskQueue.getActivity().getFragmentManager(), null);
                }
            });
        } else {
            // Releases the service before the callback is posted, so nothing of this attempt
            // remains when the caller runs.
            cleanup();
            taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        return;
                    }
                    callback.onSuccess(result);
                    // Clearing the callback makes isCancelled true, so the result is delivered at
                    // most once.
                    callback = null;
                }
            });
        }
    }
}
