/*
 * Chooses which login methods the login screen offers and runs whichever one the user takes. When
 * isLastLocEnabled() holds, it shows the WeChat, weibo-layout and QQ entries and may open a
 * one-key auth page through PhoneNumberAuthHelper. Otherwise it shows phone, Alipay, Google and
 * Facebook entries. When no method applies, it swaps in the web login fragment. Each successful
 * route ends in startTokenLogin with a login type and a token. The callbacks set two flags,
 * authPageOpened and thirdPartyLoginPending, which onResume and onActivityResult then read to
 * decide whether to finish the activity and which store page to open.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.R;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.error.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.file.DialogHelper;
import app.file.FileUtils2;

import auth.ui.AuthViewProvider;

import appcheck.ThirdPartyAppChecker;

public class ZWLoginMethodFragment extends ZWBaseLoginMethodFragment {
    /**
     * Becomes true only when the auth SDK reports code 600001 and is cleared on the success code
     * 600000. onTokenFailed uses it to tell a failure on an open page from a failure to open the
     * page at all.
     */
    private boolean authPageOpened = false;
    /**
     * Set only by loginWithQq and cleared by its listener or by onActivityResult. While it is
     * true, onResume will not finish the activity, and the store dialog targets QQ rather than
     * WeChat.
     */
    private boolean thirdPartyLoginPending = false;

    /**
     * Set to null after every quitLoginPage call, so startOneKeyLogin has to recreate it before
     * its next use.
     */
    private PhoneNumberAuthHelper authHelper;
    private TokenResultListener tokenListener;
    private AuthViewProvider authUiManager;

    /**
     * Builds the token listener, binds it to a PhoneNumberAuthHelper for this activity, loads the
     * SDK info string and wraps the helper in an AuthViewProvider. Both authHelper and
     * authUiManager are replaced together, so they always refer to the same helper.
     */
    private void initAuthHelper(String authInfo) {
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenFailed(final String s) {
                // When the page is open, the failure is reported with a toast and the page stays
                // up. When it is not open, the one-key path is abandoned in favour of the other
                // login options.
                if(authPageOpened) {
                    try {
                        TokenRet tokenRet = TokenRet.fromJson(s);
                        // Code 700000 gets no toast. 600008 gets the network-error message, and
                        // any other code is appended to the generic login error, for example
                        // "…600015".
                        if (!"700000".equals(tokenRet.getCode()) ) {
                            if ("600008".equals(tokenRet.getCode())){
                                ToastHelper.showMessageById(R.string.network_error);
                            } else {
                                ToastHelper.showMessage2(getString(R.string.login_error) + tokenRet.getCode());
                            }
                        }
                        // Clears the page's loading indicator after any failure on the open page,
                        // whether or not a toast was shown.
                        authHelper.hideLoginLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // 启动授权页失败
                    showAlternativeLogin();
                }
            }

            @Override
            public void onTokenSuccess(final String s) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Both codes arrive through onTokenSuccess: 600001 only marks the page as
                    // launched, while 600000 carries the token.
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("ZWLoginMethodFragment", "唤起授权页成功：" + s);
                        authPageOpened = true;
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        // The listener is detached before the page closes, and the helper is
                        // dropped, so no further callbacks reach this fragment for that session.
                        // authPageOpened is reset before the token login starts.
                        authHelper.setAuthListener(null);
                        authHelper.quitLoginPage();
                        authHelper = null;
                        authPageOpened = false;
                        startTokenLogin("mobileToken",tokenRet.getToken());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The reporter's logging is switched on for this helper before the SDK info string is set.
        authHelper = PhoneNumberAuthHelper.getInstance(getActivity(), tokenListener);
        authHelper.getReporter().setLoggerEnable(true);
        authHelper.setAuthSDKInfo(authInfo);
        authUiManager = AuthViewProvider.create(getActivity(), authHelper);
    }

    private void showCpWebFragment(){
        // Sets loginType to "ldap" and replaces the shared container with web fragment type 1
        // under the tag "CPWebFragment", so the base class sees the web-based login mode.
        loginType = "ldap";
        getFragmentManager().beginTransaction()
                .replace(R.id.slide_fragment_container, ZWCPWebViewFragment.newWithWebType(1), "CPWebFragment")
                .commit();
    }

    private void loginWithQq() {
        // The pending flag is set before the install check. If the dialog appears, the flag stays
        // true so that onActivityResult opens the QQ store page.
        thirdPartyLoginPending = true;
        ThirdPartyAppChecker.INSTANCE.setEnabled(true);
        List<String> whitelist = new ArrayList<>();
        whitelist.add("com.tencent.mobileqq");
        ThirdPartyAppChecker.INSTANCE.setWhitelist(whitelist);

        // When no app handles the QQ package, dialog 1110 is shown and nothing else happens. The
        // user's answer comes back through onActivityResult.
        if (!FileUtils2.canHandleShare(getActivity(), "com.tencent.mobileqq")) {
            DialogHelper.showInfoDialog(ZWLoginMethodFragment.this, 1110);
            return;
        }

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        Tencent.setIsPermissionGranted(true);
        UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    // On success the app checker is disabled and the pending flag cleared before
                    // the access_token from the returned map is passed on as a "qqToken" login.
                    ThirdPartyAppChecker.INSTANCE.setEnabled(false);
                    thirdPartyLoginPending = false;
                    startTokenLogin("qqToken",data.get("access_token"));
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    thirdPartyLoginPending = false;
                    ThirdPartyAppChecker.INSTANCE.setEnabled(false);
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    thirdPartyLoginPending = false;
                    ThirdPartyAppChecker.INSTANCE.setEnabled(false);
                }
            });
    }

    private void loginWithWeChat() {
        ThirdPartyAppChecker.INSTANCE.setEnabled(true);
        List<String> whitelist = new ArrayList<>();
        whitelist.add("com.tencent.mm");
        ThirdPartyAppChecker.INSTANCE.setWhitelist(whitelist);

        // The WeChat API is registered with the app id even when the install check below then
        // stops the flow.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "");
        api.registerApp(getString(R.string.wechat_app_id));

        // This uses the same dialog 1110 as QQ. Because the pending flag is left false,
        // onActivityResult picks the WeChat store page.
        if (!FileUtils2.canHandleShare(getActivity(), "com.tencent.mm")) {
            DialogHelper.showInfoDialog(ZWLoginMethodFragment.this, 1110);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // The request asks for user info scope. Its state string lets the WeChat response handler
        // recognise this login request.
        req.scope = "snsapi_userinfo";
        req.state = "login_cp_with_wechat";
        api.sendReq(req);
    }

    private void startOneKeyLogin() {
        // The helper is null after any earlier quit, so it is rebuilt here. Otherwise the instance
        // created in onCreate is reused.
        if ( authHelper == null ) {
            initAuthHelper(getString(R.string.authsdk_info));
        }
        // Runs the environment check, configures the UI and registers the click callbacks, then
        // clears cookies and requests the token with a 5000 ms timeout. The result arrives in
        // tokenListener.
        authHelper.checkEnvAvailable();
        authUiManager.configureAuthUi();
        authUiManager.setClickCallback(new AuthViewProvider.AuthClickCallback() {
            @Override
            public void onQqLoginClick() { // 点击QQ登录按钮
                // Third-party buttons on the auth page need the privacy box checked. Otherwise
                // only a toast is shown and the page stays open.
                if ( authUiManager.isPrivacyChecked() ) {
                    // QQ login starts before the auth page is closed. authPageOpened stays true,
                    // so onResume's finish check depends on thirdPartyLoginPending.
                    loginWithQq();
                    authHelper.setAuthListener(null);
                    authHelper.quitLoginPage();
                    authHelper = null;
                } else {
                    ToastHelper.showMessageById(R.string.toast_privacy_hint_please_agree);
                }
            }

            @Override
            public void onAccountLoginClick() { // 点击账号密码登录按钮
                loginType = "ldap";
                Intent intent = new Intent(getActivity(), ZWCPWebActivity.class);
                intent.putExtra("IntentTag", 1);
                startActivity(intent);
                authHelper.setAuthListener(null);
                authHelper.quitLoginPage();
                authHelper = null;
            }

            @Override
            public void onWeChatLoginClick() { // 点击微信登录按钮
                if ( authUiManager.isPrivacyChecked() ) {
                    // For WeChat the page is closed first and only then is the WeChat request
                    // sent.
                    authHelper.setAuthListener(null);
                    authHelper.quitLoginPage();
                    authHelper = null;

                    loginWithWeChat();
                } else {
                    ToastHelper.showMessageById(R.string.toast_privacy_hint_please_agree);
                }
            }
        });
        clearCookies();
        requestLoginToken(5000);
    }

    private void requestLoginToken(final int timeoutMillis) {
        authHelper.getLoginToken(getActivity(), timeoutMillis);
    }

    public void showAlternativeLogin() {
        if (getActivity() == null) {
            return;
        }
        // Flags 2 and 64 are the ones that can offer an app-based login. Without either flag, or
        // with neither WeChat nor QQ installed, the web fragment is used instead.
        if ( hasFlag(2) || hasFlag(64) ) {
            WXAPIFactory.createWXAPI(getActivity(), "").registerApp(getString(R.string.wechat_app_id));
            if ( FileUtils2.canHandleShare(getActivity(), "com.tencent.mm") || FileUtils2.canHandleShare(getActivity(), "com.tencent.mobileqq") ) {
                phoneLoginLayout.setVisibility(View.VISIBLE);
            } else {
                showCpWebFragment();
            }
        } else {
            showCpWebFragment();
        }
    }

    @Override
    public void setupViews(View rootView) {
        // Both flags are reset each time the views are built, so state from an earlier view does
        // not carry over.
        authPageOpened = false;
        thirdPartyLoginPending = false;
        wechatLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( needsAgreement() ) {
                    ToastHelper.showMessageById(R.string.toast_privacy_hint_please_agree);
                } else {
                    loginWithWeChat();
                }
            }
        });
        weiboLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( needsAgreement() ) {
                    ToastHelper.showMessageById(R.string.toast_privacy_hint_please_agree);
                } else {
                    loginWithQq();
                }
            }
        });
        // In this mode flag 4 takes precedence and starts the one-key login. Flag 2 or 64 falls
        // back to showAlternativeLogin, and with neither flag the web fragment is shown.
        if ( isLastLocEnabled() ) {
            if ( hasFlag(2) ) {
                wechatLoginLayout.setVisibility(View.VISIBLE);
            }
            if ( hasFlag(64) ) {
                weiboLoginLayout.setVisibility(View.VISIBLE);
            }
            googleLoginLayout.setVisibility(View.GONE);
            facebookLoginLayout.setVisibility(View.GONE);
            phoneLoginLayout.setVisibility(View.GONE);
            qqLoginLayout.setVisibility(View.VISIBLE);
            alipayLoginLayout.setVisibility(View.GONE);

            if ( hasFlag(4) ) {
                startOneKeyLogin();
            } else if ( hasFlag(2) || hasFlag(64) ) {
                showAlternativeLogin();
            } else {
                showCpWebFragment();
            }
        } else {
            wechatLoginLayout.setVisibility(View.GONE);
            weiboLoginLayout.setVisibility(View.GONE);
            googleLoginLayout.setVisibility(View.GONE);
            facebookLoginLayout.setVisibility(View.GONE);
            phoneLoginLayout.setVisibility(View.VISIBLE);
            qqLoginLayout.setVisibility(View.GONE);
            alipayLoginLayout.setVisibility(View.VISIBLE);
            // In the other mode Google and Facebook entries are shown per flags 16 and 32. If
            // neither flag is set, the web fragment replaces these options.
            if ( hasFlag(16) || hasFlag(32) ) {
                if ( hasFlag(16) ) {
                    googleLoginLayout.setVisibility(View.VISIBLE);
                }
                if ( hasFlag(32) ) {
                    facebookLoginLayout.setVisibility(View.VISIBLE);
                }
            } else {
                showCpWebFragment();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the install dialog's result is handled. The pending flag chooses the QQ or the
        // WeChat store listing.
        if (requestCode == 1110) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri;
                if ( thirdPartyLoginPending ) {
                    uri = Uri.parse("market://details?id=com.tencent.mobileqq");
                } else {
                    uri = Uri.parse("market://details?id=com.tencent.mm");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // A new task is required because this activity may not host the store.
                // resolveActivity guards against devices with no store app, which get a toast
                // instead.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivity(intent);
                    ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());
                } else {
                    ToastHelper.showMessageById(R.string.activity_not_found);
                }
            }
            // The flag is cleared whatever the dialog result, ending the pending QQ attempt.
            thirdPartyLoginPending = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The auth helper is created early only when the one-key flow can run. Google sign-in and
        // the Facebook callback are set up only in the other mode and only per their flags.
        if ( isLastLocEnabled() ) {
            if ( hasFlag(4) ) {
                initAuthHelper(getString(R.string.authsdk_info));
            }
        } else {
            if ( hasFlag(16) ) {
                initGoogleSignIn();
            }
            if ( hasFlag(32) ) {
                registerFacebookCallback();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( hasFlag(4) ) {
            // Returning to this screen after the auth page was opened finishes the activity,
            // except while a QQ login is still pending. Without flag 4, cookies are cleared
            // instead.
            if ( isLastLocEnabled() && authPageOpened && !thirdPartyLoginPending ) {
                getActivity().finish();
            }
        } else {
            clearCookies();
        }
    }
}
