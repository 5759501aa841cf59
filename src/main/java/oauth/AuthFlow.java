package oauth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Fragment.Dialog.ZWReOAuthFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWAuthWebActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.loopj.android.http.ZWHttpClient;

import app.error.ActivityTaskQueue;
import app.error.ErrorInfo;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * WebViewClient that drives an authorization page shown in ZWAuthWebActivity and reports one
 * result to an OAuthCallback through the caller's task queue.
 */
public abstract class AuthFlow extends WebViewClient {
    private static OkHttpClient callFactory;
    protected String serviceName;
    protected boolean cancelled;
    protected OAuthCallback callback;
    /**
     * The account being re-linked, or null for a new link.
     */
    protected String expectedState;
    protected Future<?> request;
    protected ActivityTaskQueue taskQueue;
    protected WebView webView;

    public abstract void loadAuthPage(WebView webView);

    /**
     * Maps a failed request to an ErrorInfo. A timeout is code 1; everything else is code 13 unless
     * a flow knows its service's errors better.
     */
    public ErrorInfo parseError(Throwable throwable, JSONObject responseBody) {
        if (throwable instanceof SocketTimeoutException) {
            return ErrorInfo.fromCode(1);
        }
        return ErrorInfo.fromCode(13);
    }

    public ZWHttpClient getHttpClient() {
        return ZWHttpClient.getInstance();
    }

    public ZWHttpClient getAsyncClient() {
        return ZWHttpClient.getInstance();
    }

    /**
     * One OkHttp client shared by the flows, for the transfers that stream through OkHttp. It
     * follows the same base URL settings as ZWHttpClient.
     */
    public Call.Factory getCallFactory() {
        synchronized (AuthFlow.class) {
            if (callFactory == null) {
                callFactory = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String url = ZWHttpClient.resolveUrl(request.url().toString());
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                }).build();
            }
            return callFactory;
        }
    }

    /**
     * expectedState is the account being re-linked, or null for a new link. Resetting cancelled lets
     * a cancelled flow be used again. The activity reads this flow from the static authController.
     */
    public void start(String expectedState, ActivityTaskQueue taskQueue, OAuthCallback callback) {
        this.callback = callback;
        this.taskQueue = taskQueue;
        this.expectedState = expectedState;
        this.cancelled = false;
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                ZWAuthWebActivity.authController = AuthFlow.this;
                AuthFlow.this.taskQueue.getActivity().startActivity(new Intent(AuthFlow.this.taskQueue.getActivity(), ZWAuthWebActivity.class));
            }
        });
    }

    /**
     * Called by the auth page once its web view exists.
     */
    public void startAuth(WebView webView) {
        this.webView = webView;
        loadAuthPage(webView);
    }

    /**
     * Back on the auth page walks the web history first, then gives up the flow.
     */
    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            reset();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        hideProgress();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        hideProgress();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Certificate errors are handled by the platform's default behaviour
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Setting cancelled makes later success/failure calls from this flow return without reaching
     * the callback, until the next start.
     */
    public void reset() {
        if (this.request != null) {
            this.request.cancel(true);
            this.request = null;
        }
        hideProgress();
        clearSession();
        fail(2);
        this.cancelled = true;
    }

    /**
     * Subclasses override this. A null here means isAlreadyBound never finds a match.
     */
    public Class<?> getClientClass() {
        return null;
    }

    /**
     * Name of the field of the service's answer that holds the account id.
     */
    public String getIdFieldName() {
        return null;
    }

    public String getUserIdKey() {
        return getIdFieldName();
    }

    /**
     * The flow also counts as done once the callback or queue has been cleared after a result, so
     * at most one result is delivered per start.
     */
    private boolean isCancelled() {
        return this.cancelled || this.taskQueue == null || this.callback == null;
    }

    protected void deliverResult(final JSONObject response) {
        if (isCancelled()) {
            return;
        }
        // optString gives "" when the key is absent, and "" never matches a non-empty old id.
        final String userId = response.optString(getUserIdKey());
        int messageId = 0;
        // A re-link must return the same account, compared ignoring case. A new link is refused if
        // the same client type already holds that user.
        if (this.expectedState != null && !userId.equalsIgnoreCase(this.expectedState)) {
            messageId = R.string.LoginSameAccount;
        } else if (this.expectedState == null && isAlreadyBound(userId)) {
            messageId = R.string.ClientAdded;
        }
        // On refusal the callback is kept, so a later authorization from the dialog can still
        // report.
        if (messageId != 0) {
            // Ask the user to authorize again with another account
            final ZWReOAuthFragment fragment = new ZWReOAuthFragment();
            // Message and callback are handed to the fragment through static fields. The fragment
            // is created with no arguments.
            ZWReOAuthFragment.titleId = messageId;
            ZWReOAuthFragment.pendingAction = new ZWReOAuthFragment.ActionCallback() {
                @Override
                public void onAction() {
                    if (AuthFlow.this.isCancelled()) {
                        return;
                    }
                    AuthFlow.this.taskQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            // The check is repeated in every posted step because cancel can happen
                            // between posting and running.
                            if (AuthFlow.this.isCancelled()) {
                                return;
                            }
                            ZWAuthWebActivity.authController = AuthFlow.this;
                            AuthFlow.this.taskQueue.getActivity().startActivity(new Intent(AuthFlow.this.taskQueue.getActivity(), ZWAuthWebActivity.class));
                        }
                    });
                }
            };
            this.taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    if (AuthFlow.this.isCancelled()) {
                        return;
                    }
                    // The dialog cannot be dismissed, so the user has to answer it.
                    fragment.setCancelable(false);
                    fragment.show(AuthFlow.this.taskQueue.getActivity().getFragmentManager(), null);
                }
            });
            return;
        }
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                if (AuthFlow.this.isCancelled()) {
                    return;
                }
                AuthFlow.this.callback.onSuccess(response);
                // Clearing these makes isCancelled() true, which blocks any second result.
                AuthFlow.this.callback = null;
                AuthFlow.this.taskQueue = null;
            }
        });
    }

    protected void fail(final int errorType) {
        // Here the expected account is cleared even when the flow is already cancelled. The other
        // overload clears it only when the flow is not cancelled.
        this.expectedState = null;
        if (isCancelled()) {
            return;
        }
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                if (AuthFlow.this.callback == null || AuthFlow.this.taskQueue == null) {
                    return;
                }
                AuthFlow.this.callback.onError(ErrorInfo.fromCode(errorType));
                AuthFlow.this.callback = null;
                AuthFlow.this.taskQueue = null;
            }
        });
    }

    protected void failWithError(final Throwable e, final JSONObject responseBody) {
        if (isCancelled()) {
            return;
        }
        this.expectedState = null;
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                if (AuthFlow.this.isCancelled()) {
                    return;
                }
                AuthFlow.this.callback.onError(AuthFlow.this.parseError(e, responseBody));
                AuthFlow.this.callback = null;
                AuthFlow.this.taskQueue = null;
            }
        });
    }

    /**
     * The progress view and finish calls target the auth page's activity through the static
     * currentActivityHolder, not the caller's queue.
     */
    protected void showProgress() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                ActivityDispatch.dispatchReset(AuthFlow.getActivity());
            }
        });
    }

    protected void hideProgress() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                ActivityDispatch.dispatchRefresh(AuthFlow.getActivity());
            }
        });
    }

    protected void clearSession() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // Clear the web session cookies before closing the auth page
                Activity activity = AuthFlow.getActivity();
                // The legacy CookieSyncManager must be created before getInstance() is called.
                // Removing cookies keeps the next authorization page from reusing the signed-in
                // web session, so a different account can be chosen.
                CookieSyncManager.createInstance(activity);
                CookieSyncManager.getInstance().startSync();
                CookieManager.getInstance().removeAllCookie();
                activity.finish();
            }
        });
    }

    /**
     * Only clients of exactly getClientClass() count, not subclasses. User ids are compared ignoring
     * case.
     */
    protected boolean isAlreadyBound(String userId) {
        ArrayList<ZWClient> clientList = ClientManager.getInstance().getClients();
        Class<?> clientClass = getClientClass();
        Iterator<ZWClient> iterator = clientList.iterator();
        while (iterator.hasNext()) {
            ZWClient existClient = iterator.next();
            if (existClient.getClass().equals(clientClass) && userId.equalsIgnoreCase(existClient.getUserId())) {
                return true;
            }
        }
        return false;
    }

    private static void postRunnable(Runnable runnable) {
        ZWAuthWebActivity.currentActivityHolder.post(runnable);
    }

    private static Activity getActivity() {
        return ZWAuthWebActivity.currentActivityHolder.getActivity();
    }
}
