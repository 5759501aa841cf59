/*
 * Hosts the sign-in choice screen. It inflates a portrait or landscape layout and wires taps on
 * the agreement text, policy links, back button and the Google, Facebook and single-sign-on rows.
 * Google and Facebook tokens both end in startTokenLogin, which records the provider in the static
 * loginType and posts a task that starts ZWCPWebActivity with the token as intent extras.
 * initGoogleSignIn and registerFacebookCallback must run before the matching row is tapped,
 * because the Google click uses googleSignInClient and the Facebook result is delivered only
 * through callbackManager. Subclasses add their own wiring in setupViews, which runs last in
 * onCreateView.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWBaseCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWWebActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import app.error.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import guard.ExternalAppGuard;

public class ZWBaseLoginMethodFragment extends Fragment {
    /**
     * Built by initGoogleSignIn and null until then, so loginWithGoogle throws a
     * NullPointerException if that call has not happened first.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Created by registerFacebookCallback; onActivityResult forwards results to it only when it is
     * non-null and flag 32 is set.
     */
    private CallbackManager callbackManager;
    protected TextView agreementLabel;
    protected TextView privacyLink;
    protected TextView userAgreementLink;
    protected CheckBox agreeCheckBox;
    private ImageButton backButton;
    protected RelativeLayout facebookLoginLayout;
    protected RelativeLayout wechatLoginLayout;
    protected RelativeLayout weiboLoginLayout;
    protected RelativeLayout googleLoginLayout;
    protected RelativeLayout qqLoginLayout;
    protected RelativeLayout alipayLoginLayout;
    /**
     * Bit set read by hasFlag, starting at 3 (bits 1 and 2); being public and static it is shared
     * by every instance and can be changed from outside.
     */
    public static int featureFlags = (1 << 0) | (1 << 1);

    /**
     * Static, so the last chosen method outlives this instance: the SSO row sets it to ldap and
     * startTokenLogin sets it to a provider name.
     */
    public static String loginType;

    protected RelativeLayout phoneLoginLayout;

    /**
     * Replaces callbackManager on each call and registers it with the shared LoginManager; success
     * sends the token on, cancel also clears web cookies, and error only shows the message.
     */
    public void registerFacebookCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                startTokenLogin("facebookToken", loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                ToastHelper.showMessageById(R.string.user_author_failed);
                clearCookies();
            }

            @Override
            public void onError(FacebookException exception) {
                ToastHelper.showMessageById(R.string.user_author_failed);
            }
        });
    }

    /**
     * Requests an ID token for the web client id from resources plus the email;
     * handleGoogleSignInResult later sends that ID token on.
     */
    public void initGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    /**
     * Empty hook for subclasses, called at the end of onCreateView after the base views are bound,
     * so overrides can use the protected fields.
     */
    public void setupViews(View parentView) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // The layout is chosen by the current orientation; a later rotation is handled in
        // onConfigurationChanged by a fragment replace rather than here.
        if (!ElreVan_Api_Utility.isLandscape(getActivity())) {
            rootView = inflater.inflate(R.layout.fragment_login_method, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_login_method_landscape, container, false);
        }

        phoneLoginLayout = rootView.findViewById(R.id.layout_login_phone);
        qqLoginLayout = rootView.findViewById(R.id.layout_login_qq);
        alipayLoginLayout = rootView.findViewById(R.id.layout_login_alipay);
        agreeCheckBox = rootView.findViewById(R.id.agree_checkbox);
        agreementLabel = rootView.findViewById(R.id.login_agreement_label);
        privacyLink = rootView.findViewById(R.id.login_privacy_link);
        userAgreementLink = rootView.findViewById(R.id.login_agreement_link);
        // Tapping the label toggles the checkbox, so the text works as a larger tap target for it.
        agreementLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebPage(CadPocketsApiManager.getInstance().getPrivacyPolicyUrl());
            }
        });
        userAgreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebPage(CadPocketsApiManager.getInstance().getLegalNoticesUrl());
            }
        });

        backButton = rootView.findViewById(R.id.login_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this screen when the back stack has entries, such as the one the SSO row
                // adds; otherwise the whole activity is closed.
                if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });
        // Aligns the back button with the host's insets; a host that is not a ZWBaseCPWebActivity
        // throws ClassCastException, which is caught so the layout's own margins stay.
        try {
            int topMargin = ((ZWBaseCPWebActivity)getActivity()).getTopInset2();
            int leftMargin = ((ZWBaseCPWebActivity)getActivity()).getLeftInset();
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            buttonParams.topMargin = topMargin;
            buttonParams.leftMargin = leftMargin;
        } catch (Exception x) {
            x.printStackTrace();
        }
        wechatLoginLayout = rootView.findViewById(R.id.layout_login_wechat);
        weiboLoginLayout = rootView.findViewById(R.id.layout_login_weibo);
        googleLoginLayout = rootView.findViewById(R.id.layout_login_google);
        googleLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithGoogle();
            }
        });
        facebookLoginLayout = rootView.findViewById(R.id.layout_login_facebook);
        facebookLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });

        // SSO path: loginType is set before web type 1 replaces this screen, and the back-stack
        // entry lets the back button return here.
        rootView.findViewById(R.id.layout_login_cpsso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = "ldap";
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_base_frame, ZWCPWebViewFragment.newWithWebType(1), "CPWebFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * True only if every bit of flag is set: with featureFlags 3, hasFlag(2) gives 3&2=2 and is
     * true, while hasFlag(32) gives 3&32=0 and is false.
     */
    public static boolean hasFlag(int flag) {
        return (featureFlags & flag) == flag;
    }

    private void loginWithGoogle() {
        // The guard is switched on with an allow-list of the two listed packages before the
        // sign-in screen opens; onActivityResult for 9001 and onPause switch it off again.
        ExternalAppGuard.INSTANCE.setActive(true);
        List<String> list = new ArrayList<>();
        list.add("com.google.android.gms");
        list.add("com.android.vending");
        ExternalAppGuard.INSTANCE.setAllowedPackages(list);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // 9001 is the request code onActivityResult matches to route the result into
        // handleGoogleSignInResult.
        startActivityForResult(signInIntent, 9001);
    }

    private void loginWithFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        // A cached login is reused only if a token exists, has not expired and a profile is
        // loaded; otherwise the login UI opens and its result arrives through callbackManager.
        if (accessToken == null || accessToken.isExpired() || profile == null) {
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
        } else {
            startTokenLogin("facebookToken", accessToken.getToken());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the request code openWebPage uses; after a policy page returns, a new
        // ZWLoginMethodFragment replaces this screen and the Facebook forwarding below is skipped.
        if (requestCode == 3) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_base_frame, new ZWLoginMethodFragment(), "loginMethodFragment");
            transaction.commit();
            return;
        } else if (requestCode == 9001) {
            ExternalAppGuard.INSTANCE.setActive(false);
            handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
        // Facebook results reach callbackManager only past this gate, which is false with the
        // initial featureFlags value of 3.
        if (hasFlag(32)) {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Committing a transaction after state has been saved throws IllegalStateException;
        // catching it keeps a configuration change from crashing the app.
        try {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_base_frame, new ZWLoginMethodFragment(), "loginMethodFragment");
            transaction.commit();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turning the guard off on every pause keeps it from staying on when no sign-in result
        // comes back.
        ExternalAppGuard.INSTANCE.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from an external sign-in app.
        applyWebSession();
    }

    protected void clearCookies() {
        try {
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Reads LastLoc from the ZWLanuage preferences, giving true when the key is absent or the
     * preferences object is null.
     */
    protected boolean isLastLocEnabled() {
        SharedPreferences setting = getActivity().getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
        if (setting != null) {
            return setting.getBoolean("LastLoc", true);
        }

        return true;
    }

    /**
     * True only when LastLoc is on and the checkbox is unchecked; with LastLoc false the result is
     * false whatever the box shows.
     */
    protected boolean needsAgreement() {
        if (isLastLocEnabled() == false || agreeCheckBox.isChecked() == true) {
            return false;
        } else {
            return true;
        }
    }

    protected void applyWebSession() {
        // Posted through the shared holder, so the refresh targets whatever activity the holder
        // has at run time rather than this fragment's own activity.
        ZWBaseCPWebActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                ActivityDispatch.dispatchRefresh(ZWBaseCPWebActivity.activityHolder.getActivity());
            }
        });
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in as ApiException, whose status code is appended
            // to both the toast and the log line.
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            startTokenLogin("googleToken", acct.getIdToken());
        } catch (ApiException e) {
            ToastHelper.showMessage2(getString(R.string.GoogleSignInFailed) + e.getStatusCode());
            Log.w("ZWLoginMethodFragment", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    private void openWebPage(String webUrl) {
        Intent wechatIntent = new Intent(getActivity(), ZWWebActivity.class);
        wechatIntent.putExtra("webUrl", webUrl);
        // Started from the activity, not the fragment, with request code 3.
        getActivity().startActivityForResult(wechatIntent,3);
    }

    /**
     * Does nothing before onCreateView has bound backButton; the cast requires the button's layout
     * params to be RelativeLayout params.
     */
    public void setBackButtonMargins(int topMargin, int leftMargin) {
        if (backButton != null) {
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            buttonParams.topMargin = topMargin;
            buttonParams.leftMargin = leftMargin;
        }
    }

    public void startTokenLogin(String startFrom, String authCode) {
        // Maps the token key to loginType, so googleToken gives google; unlisted keys leave
        // loginType as it was, such as ldap from the SSO row.
        switch (startFrom) {
            case "mobileToken":
                loginType = "number";
                break;
            case "googleToken":
                loginType = "google";
                break;
            case "qqToken":
                loginType = "qq";
                break;
            case "facebookToken":
                loginType = "facebook";
                break;
            default:
                break;
        }
        applyWebSession();
        // The raw key such as facebookToken, not loginType, is sent as LoginType, and the launch
        // is skipped if the holder has no activity when the task runs.
        ZWBaseCPWebActivity.activityHolder.post(new Runnable() {
            @Override
            public void run() {
                if(ZWBaseCPWebActivity.activityHolder.getActivity() != null) {
                    Intent intent = new Intent(ZWBaseCPWebActivity.activityHolder.getActivity(), ZWCPWebActivity.class);
                    intent.putExtra("IntentTag", 1);
                    intent.putExtra("LoginType", startFrom);
                    intent.putExtra("LoginCode", authCode);
                    ZWBaseCPWebActivity.activityHolder.getActivity().startActivity(intent);
                }
            }
        });
    }
}
