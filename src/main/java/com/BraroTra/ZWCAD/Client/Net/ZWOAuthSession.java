package com.BraroTra.ZWCAD.Client.Net;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.BraroTra.ZWCAD.Activity.ZWActivityProgressViewHelper;
import com.BraroTra.ZWCAD.Activity.ZWAuthWebActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ZWClientList;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWReOAuthFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWError;
import com.BraroTra.ZWCAD.Utilities.ZWRunnableProcesser;
import com.loopj.android.http.ZWHttpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * WebViewClient that drives an authorization page shown in ZWAuthWebActivity and reports one
 * result to a ZWSessionLinkListener through the caller's runnable processer.
 */
public abstract class ZWOAuthSession extends WebViewClient {
    protected String mDescription;
    private boolean mIsCancel;
    private ZWSessionLinkListener mListener;
    protected String mOldUserId;
    protected Future<?> mRequest;
    protected ZWRunnableProcesser mRunnableProcesser;
    protected WebView mWebView;

    public abstract void startLoad(WebView webView);

    public abstract ZWError translateError(Throwable throwable, JSONObject responseBody);

    public ZWHttpClient getHttpClient() {
        return ZWHttpClient.getInstance();
    }

    /**
     * userId is the account being re-linked, or null for a new link. Resetting mIsCancel lets a
     * cancelled session be used again. The activity reads this session from the static sSession.
     */
    public void linkUserIdFromActivity(String userId, ZWRunnableProcesser runnableProcesser, ZWSessionLinkListener listener) {
        this.mListener = listener;
        this.mRunnableProcesser = runnableProcesser;
        this.mOldUserId = userId;
        this.mIsCancel = false;
        this.mRunnableProcesser.postRunnable(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ZWAuthWebActivity.sSession = ZWOAuthSession.this;
                ZWOAuthSession.this.mRunnableProcesser.getActivity().startActivity(new Intent(ZWOAuthSession.this.mRunnableProcesser.getActivity(), ZWAuthWebActivity.class));
            }
        });
    }

    public String getDescription() {
        return this.mDescription;
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        hidePd();
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showPd();
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
        hidePd();
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Certificate errors are handled by the platform's default behaviour
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Setting mIsCancel makes later success/failure calls from this flow return without reaching
     * the listener, until the next linkUserIdFromActivity.
     */
    public void cancel() {
        if (this.mRequest != null) {
            this.mRequest.cancel(true);
            this.mRequest = null;
        }
        hidePd();
        finishAuthWebActivity();
        failed(2);
        this.mIsCancel = true;
    }

    /**
     * Subclasses override this. A null here means checkUserExist never finds a match.
     */
    public Class<?> clientClass() {
        return null;
    }

    public String ClientUserIdKey() {
        return null;
    }

    /**
     * The session also counts as done once the listener or processer has been cleared after a
     * result, so at most one result is delivered per link.
     */
    private boolean isCancel() {
        return this.mIsCancel || this.mRunnableProcesser == null || this.mListener == null;
    }

    protected void success(final JSONObject response) {
        if (isCancel()) {
            return;
        }
        // optString gives "" when the key is absent, and "" never matches a non-empty old id.
        final String userId = response.optString(ClientUserIdKey());
        int messageId = 0;
        // A re-link must return the same account, compared ignoring case. A new link is refused if
        // the same client type already holds that user.
        if (this.mOldUserId != null && !userId.equalsIgnoreCase(this.mOldUserId)) {
            messageId = R.string.LoginSameAccount;
        } else if (this.mOldUserId == null && checkUserExist(userId)) {
            messageId = R.string.ClientAdded;
        }
        // On refusal the listener is kept, so a later authorization from the dialog can still
        // report.
        if (messageId != 0) {
            // Ask the user to authorize again with another account
            final ZWReOAuthFragment fragment = new ZWReOAuthFragment();
            // Message and callback are handed to the fragment through static fields. The fragment
            // is created with no arguments.
            ZWReOAuthFragment.sMessageId = messageId;
            ZWReOAuthFragment.sCallback = new ZWReOAuthFragment.ReOAuthCallback() {
                @Override // com.BraroTra.ZWCAD.Fragment.Dialog.ZWReOAuthFragment.ReOAuthCallback
                public void OAuth() {
                    if (ZWOAuthSession.this.isCancel()) {
                        return;
                    }
                    ZWOAuthSession.this.mRunnableProcesser.postRunnable(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            // The check is repeated in every posted step because cancel can happen
                            // between posting and running.
                            if (ZWOAuthSession.this.isCancel()) {
                                return;
                            }
                            ZWAuthWebActivity.sSession = ZWOAuthSession.this;
                            ZWOAuthSession.this.mRunnableProcesser.getActivity().startActivity(new Intent(ZWOAuthSession.this.mRunnableProcesser.getActivity(), ZWAuthWebActivity.class));
                        }
                    });
                }
            };
            this.mRunnableProcesser.postRunnable(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (ZWOAuthSession.this.isCancel()) {
                        return;
                    }
                    // The dialog cannot be dismissed, so the user has to answer it.
                    fragment.setCancelable(false);
                    fragment.show(ZWOAuthSession.this.mRunnableProcesser.getActivity().getFragmentManager(), null);
                }
            });
            return;
        }
        this.mRunnableProcesser.postRunnable(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (ZWOAuthSession.this.isCancel()) {
                    return;
                }
                ZWOAuthSession.this.mListener.onSuccess(response);
                // Clearing these makes isCancel() true, which blocks any second result.
                ZWOAuthSession.this.mListener = null;
                ZWOAuthSession.this.mRunnableProcesser = null;
            }
        });
    }

    protected void failed(final int errorType) {
        // Here the old user id is cleared even when the session is already cancelled. The other
        // overload clears it only when the session is not cancelled.
        this.mOldUserId = null;
        if (isCancel()) {
            return;
        }
        this.mRunnableProcesser.postRunnable(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (ZWOAuthSession.this.isCancel()) {
                    return;
                }
                ZWOAuthSession.this.mListener.onFailure(ZWError.getErrorByType(errorType));
                ZWOAuthSession.this.mListener = null;
                ZWOAuthSession.this.mRunnableProcesser = null;
            }
        });
    }

    protected void failed(final Throwable e, final JSONObject responseBody) {
        if (isCancel()) {
            return;
        }
        this.mOldUserId = null;
        this.mRunnableProcesser.postRunnable(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (ZWOAuthSession.this.isCancel()) {
                    return;
                }
                ZWOAuthSession.this.mListener.onFailure(ZWOAuthSession.this.translateError(e, responseBody));
                ZWOAuthSession.this.mListener = null;
                ZWOAuthSession.this.mRunnableProcesser = null;
            }
        });
    }

    /**
     * The progress view and finish calls target the auth page's activity through the static
     * sRunnableProcesser, not mRunnableProcesser.
     */
    protected void showPd() {
        postRunnable(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ZWActivityProgressViewHelper.showPd(ZWOAuthSession.getActivity());
            }
        });
    }

    protected void hidePd() {
        postRunnable(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ZWActivityProgressViewHelper.hidePd(ZWOAuthSession.getActivity());
            }
        });
    }

    protected void finishAuthWebActivity() {
        postRunnable(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Clear the web session cookies before closing the auth page
                Activity activity = ZWOAuthSession.getActivity();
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
     * Only clients of exactly clientClass() count, not subclasses. User ids are compared ignoring
     * case.
     */
    protected boolean checkUserExist(String userId) {
        ArrayList<ZWClient> clientList = ZWClientList.getInstance().getClientList();
        Class<?> clientClass = clientClass();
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
        ZWAuthWebActivity.sRunnableProcesser.postRunnable(runnable);
    }

    private static Activity getActivity() {
        return ZWAuthWebActivity.sRunnableProcesser.getActivity();
    }
}
