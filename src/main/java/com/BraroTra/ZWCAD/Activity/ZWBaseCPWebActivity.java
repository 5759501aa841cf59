/*
 * Hosts one page at a time in its detail container, chosen by the integer IntentTag extra: 1 to 7
 * open a web-view fragment of that type, 8 the login method fragment, 9 the activity fragment, 10
 * a pushed page through openPage and 11 a page at a given URL. Fragments are found again by their
 * tags CPWebFragment, loginMethodFragment and ActivityFragment for back presses, insets and
 * activity results. A new intent replaces the current page and adds it to the back stack.
 * ActivityDispatch callbacks drive the progress overlay and title, which are kept across
 * recreation, and the static task queue holds this activity only while resumed.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Fragment.ZWActivityFragment;
import com.BraroTra.ZWCAD.Fragment.ZWBaseCPWebViewFragment;
import com.BraroTra.ZWCAD.Fragment.ZWBaseLoginMethodFragment;
import com.BraroTra.ZWCAD.Fragment.ZWCPWebViewFragment;
import com.BraroTra.ZWCAD.Fragment.ZWLoginMethodFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import app.error.ActivityTaskQueue;
import app.error.ErrorInfo;
import app.error.TaskQueueProvider;
import app.file.Base64Encoder;

import java.util.Date;

public class ZWBaseCPWebActivity extends ZWBaseActivity implements ActivityDispatch.Callbacks, TaskQueueProvider {
    /**
     * Returned by getTaskQueue; onResume stores this activity in it and onPause clears it.
     */
    public static ActivityTaskQueue activityHolder = new ActivityTaskQueue();

    /**
     * Pixel insets used as fragment margins, 20 dp and 1 dp until applyInsetMargins stores the
     * real values, which fragments read through the getters below.
     */
    int topInset2 = ElreVan_Api_Utility.dip2px(20);
    int leftInset = ElreVan_Api_Utility.dip2px(1);
    private final String visibilityStateKey = "PdVisibility";
    private final String titleStateKey = "PdText";
    private RelativeLayout progressOverlay;
    private TextView titleView;

    @Override
    public ActivityTaskQueue getTaskQueue()
    {
        return activityHolder;
    }

    @Override
    public void onMessage(String message) {
        titleView.setText(message);
    }

    @Override
    public void onReset() {
        progressOverlay.setVisibility(View.VISIBLE);
        // A reset shows the overlay and also empties the title that onMessage set.
        titleView.setText("");
    }

    @Override
    public void onRefresh() {
        progressOverlay.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        // Stored first so fragments added later can read the insets from the getters; fragments
        // already attached are updated directly below.
        topInset2 = top;
        leftInset = left;

        final ZWBaseCPWebViewFragment cpFragment = (ZWCPWebViewFragment) getFragmentManager().findFragmentByTag("CPWebFragment");
        if (cpFragment != null) {
            cpFragment.setButtonMargin(topInset2, leftInset);
        }


        final ZWBaseLoginMethodFragment loginFragment = (ZWLoginMethodFragment) getFragmentManager().findFragmentByTag("loginMethodFragment");
        if (loginFragment != null) {
            loginFragment.setBackButtonMargins(topInset2, leftInset);
        }

        final ZWActivityFragment activityFragment = (ZWActivityFragment) getFragmentManager().findFragmentByTag("ActivityFragment");
        if (activityFragment != null) {
            activityFragment.setActionBarMargins(topInset2, leftInset);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 ends the activity when canceled and request 1118 when it succeeds; any other
        // result goes to the login method fragment if it is attached.
        if (requestCode == 101) {
            if(resultCode == Activity.RESULT_CANCELED){
                finish();
            }
        } else if (requestCode == 1118) {
            if(resultCode == Activity.RESULT_OK){
                finish();
            }
        } else {
            // Exceptions from the fragment's handler are printed and not passed on.
            try {
                if (getFragmentManager().findFragmentByTag("loginMethodFragment") != null) {
                    getFragmentManager().findFragmentByTag("loginMethodFragment").onActivityResult(requestCode, resultCode, data);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a web fragment is attached it handles back itself; otherwise the default handling
        // applies, which pops the back stack or finishes.
        ZWCPWebViewFragment cpFragment = (ZWCPWebViewFragment) getFragmentManager().findFragmentByTag("CPWebFragment");
        if (cpFragment != null)
        {
            cpFragment.onBackClicked();
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.cp_web_view_action_bar);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setupWindow();

        ElreVan_Api_Utility.onAppStart(this);

// set up progress and title from previous instance if applicable
        progressOverlay = (RelativeLayout) findViewById(R.id.progressOverlay);
        titleView = (TextView) findViewById(R.id.title);
        if (savedState != null) {
            progressOverlay.setVisibility(savedState.getInt(visibilityStateKey));
            titleView.setText(savedState.getString(titleStateKey));
        }

        // Without extras no fragment is added and only the layout is shown.
        if (getIntent().getExtras() == null)
            return;

        int intentTag = getIntent().getExtras().getInt("IntentTag");
        // On recreation the fragment manager restores attached fragments itself, so each branch
        // adds a fragment only when none with its tag exists.
        if (intentTag >= 1 && intentTag <= 7) {
            // Check if the Fragment is already added (i.e. it's not a newly created Fragment)
            if (getFragmentManager().findFragmentByTag("CPWebFragment") == null) {
                // Create the Fragment
                // Add the Fragment to the Activity
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment webFragMent;
                // Tag 1 with a LoginType extra opens the login page with that type and the
                // LoginCode extra; any other tag from 1 to 7 opens that web type.
                if (intentTag == 1 && getIntent().getExtras().getString("LoginType") != null)
                {
                    webFragMent = ZWCPWebViewFragment.newLoginFragment(intentTag, getIntent().getExtras().getString("LoginType"), getIntent().getExtras().getString("LoginCode"));
                }
                else
                    webFragMent = ZWCPWebViewFragment.newWithWebType(intentTag);

                // add is used rather than replace and nothing goes on the back stack, so this
                // first page is the bottom of the stack.
                transaction.add(R.id.detail_container, webFragMent, "CPWebFragment");
                transaction.commit();
            }
        } else if (intentTag == 8) {
            if (getFragmentManager().findFragmentByTag("loginMethodFragment") == null) {
                // Create the Fragment
                // Add the Fragment to the Activity
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                Fragment webFragMent = new ZWLoginMethodFragment();
                transaction.add(R.id.detail_container, webFragMent, "loginMethodFragment");
                transaction.commit();
            }
        } else if (intentTag == 9) {
            if (getFragmentManager().findFragmentByTag("ActivityFragment") == null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment webFragMent = new ZWActivityFragment();
                transaction.add(R.id.detail_container, webFragMent, "ActivityFragment");
                transaction.commit();
            }
        } else if (intentTag == 10) {
            Bundle pushBundle = getIntent().getBundleExtra("PushBundle");
            if (pushBundle != null && getFragmentManager().findFragmentByTag("CPWebFragment") == null) {
                openPage(pushBundle.getString("ActivityTitle"), pushBundle.getString("ActivityUrl"), pushBundle.getInt("ActivityID"), false);
            }

        }
        else if (intentTag == 11) {
            if (getFragmentManager().findFragmentByTag("CPWebFragment") == null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                Fragment webFragMent = ZWCPWebViewFragment.newUrlFragment(getIntent().getExtras().getString(ZWBaseCPWebViewFragment.adUrlKey));
                transaction.add(R.id.detail_container, webFragMent, "CPWebFragment");
                transaction.commit();
            }
        }

        // A touch outside the window's bounds finishes the activity.
        setFinishOnTouchOutside(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A PushBundle takes priority over IntentTag, and its page replaces the current one on the
        // back stack.
        Bundle pushBundle = intent.getBundleExtra("PushBundle");
        if (pushBundle != null) {
            openPage(pushBundle.getString("ActivityTitle"), pushBundle.getString("ActivityUrl"), pushBundle.getInt("ActivityID"), true);
        }
        else {

            if (intent.getExtras() == null)
                return;
            int intentTag = intent.getExtras().getInt("IntentTag");
            // Tags above 9 are ignored here, so tag 11 and a tag 10 without PushBundle leave the
            // current page; a tag of 0, as from a missing extra, picks no fragment.
            if (intentTag > 9)
                return;

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment webFragMent = null;
            if (intentTag >= 1 && intentTag <= 7) {
                if (intentTag == 1 && intent.getExtras().getString("LoginType") != null)
                {
                    webFragMent = ZWCPWebViewFragment.newLoginFragment(intentTag, intent.getExtras().getString("LoginType"), intent.getExtras().getString("LoginCode"));
                }
                else
                    webFragMent = ZWCPWebViewFragment.newWithWebType(intentTag);
                transaction.replace(R.id.detail_container, webFragMent, "CPWebFragment");

            } else if (intentTag == 8) {
                webFragMent = new ZWLoginMethodFragment();
                transaction.replace(R.id.detail_container, webFragMent, "loginMethodFragment");
            } else if (intentTag == 9) {
                webFragMent = new ZWActivityFragment();
                transaction.replace(R.id.detail_container, webFragMent, "ActivityFragment");

            }

            // The transaction is committed only when a fragment was chosen; the back stack entry
            // lets back return to the previous page.
            if (webFragMent != null) {
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    @Override
    public void onPause() {
        // The holder is cleared before pausing so the queue holds no activity while this one is
        // paused.
        activityHolder.setActivity(null);
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ElreVan_Api_Utility.onResume(this);
        activityHolder.setActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(visibilityStateKey, progressOverlay.getVisibility());
        savedInstanceState.putString(titleStateKey, titleView.getText().toString());
    }

    /**
     * Left inset in pixels, as last passed to applyInsetMargins, or the 1 dp default.
     */
    public int getLeftInset()
    {
        return leftInset;
    }

    public int getTopInset2() {
        return topInset2;
    }

    public void openPage(String title, final String url, int androidHtml, final boolean replace)
    {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment webFragMent;

        // A buy feature URL opens web type 2 straight away and is always added onto the back
        // stack, whatever replace says.
        if(url.startsWith("zwcad://buyFeature")){
            webFragMent = ZWCPWebViewFragment.newWithWebType(2);
            transaction.add(R.id.detail_container, webFragMent, "CPWebFragment");
            transaction.addToBackStack(null);
            transaction.commit();

        }else{
            // Other URLs are opened from the token callback, with their query parameters built
            // there.
            ZWCPUserManager.getInstance().getValidAccessToken(new ZWCPUserManager.AccessTokenCallback() {
                @Override
                public void onAccessToken(String access_token, ErrorInfo error)
                {
                    RequestParams params = new RequestParams();
                    params.put("platform", "android");
                    // The version code is written in decimal and then Base64-encoded, so version
                    // 82 sends the Base64 form of the string 82.
                    String buildCode = String.format("%d", ((ZWBaseApplication) getApplicationContext()).getVersionCode());
                    buildCode = Base64Encoder.encodeToString(buildCode);
                    params.put("buildcode", buildCode);

                    // The token and the visit time, in seconds since the epoch, are sent only when
                    // a token arrived; otherwise the page gets just platform and build code.
                    if (access_token != null) {
                        params.put("access_token", access_token);
                        long visitTime = (new Date().getTime() / 1000);
                        params.put("visitTime", visitTime);
                    }
                    String finalUrl = AsyncHttpClient.getUrlWithQueryString(false, url, params);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    ZWCPWebViewFragment webFragMent = ZWCPWebViewFragment.newPayFragment(finalUrl);
                    // With replace, the new page swaps out the current one and back returns to it;
                    // without it, the page is added over the current one with no back stack entry.
                    if (replace) {
                        transaction.replace(R.id.detail_container, webFragMent, "CPWebFragment");
                        transaction.addToBackStack(null);
                    }
                    else
                        transaction.add(R.id.detail_container, webFragMent, "CPWebFragment");
                    // commitAllowingStateLoss avoids the exception commit throws when the callback
                    // runs after the state was saved.
                    transaction.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Refreshes the list of an attached activity fragment; no fragment is removed.
     */
    public void closeActivityFragment()
    {
        ZWActivityFragment fragment = (ZWActivityFragment) getFragmentManager().findFragmentByTag("ActivityFragment");
        if (fragment != null)
            fragment.refreshList();
    }


}
