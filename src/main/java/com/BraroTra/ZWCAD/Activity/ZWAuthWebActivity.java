/*
 * Shows an authorization flow in a WebView driven by the static AuthFlow, which must be set before
 * launch. The flow becomes the WebView client, is started from onCreate and receives back presses.
 * The header title comes from building an instance of the flow's client class and naming its
 * client type. ActivityDispatch callbacks show or hide the progress overlay, whose visibility
 * survives recreation through the saved state. The static task queue points at this activity only
 * while it is resumed.
 */
package com.BraroTra.ZWCAD.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.View.ZWWebView;

import app.error.ActivityTaskQueue;

import oauth.AuthFlow;

public final class ZWAuthWebActivity extends ZWBaseActivity implements ActivityDispatch.Callbacks {

    public static ActivityTaskQueue currentActivityHolder = new ActivityTaskQueue();
    public static AuthFlow authController;
    private final String visibilityStateKey = "PdVisibility";
    private RelativeLayout progressOverlay;
    private WebView webView;

    @Override
    public void onBackPressed() {
        // Back navigation is handed to the flow; the default handling is not called, so the
        // activity does not close here.
        authController.goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view_aciton_bar);
        setupWindow();

        findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Class<?> clientClass = authController.getClientClass();
        if (clientClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor; if it fails, the trace
                // is printed and the header keeps its layout text.
                ZWClient client = (ZWClient) clientClass.newInstance();
                int type = client.getClientType();
                final String nTitle = ClientTypes.getName(type);

                TextView titleTextView = (TextView) findViewById(R.id.header_text);
                titleTextView.setText(nTitle);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        ElreVan_Api_Utility.onAppStart(this);

        progressOverlay = (RelativeLayout) findViewById(R.id.progressOverlay);
        webView = (ZWWebView) findViewById(R.id.web_view);
        webView.setWebViewClient(authController);
        webView.getSettings().setJavaScriptEnabled(true);

// restore the progress overlay state of the previous instance
        if (savedInstanceState != null) {
            // The saved int is the View visibility constant stored by onSaveInstanceState, such as
            // View.INVISIBLE after onRefresh.
            progressOverlay.setVisibility(savedInstanceState.getInt(visibilityStateKey));
        }

        authController.startAuth(webView);
    }

    @Override
    public void onPause() {
        // Clearing the holder before pausing leaves the queue with no activity while this one is
        // in the background; onResume sets it again.
        currentActivityHolder.setActivity(null);
        webView.onPause();
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
        webView.onResume();
        currentActivityHolder.setActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(visibilityStateKey, progressOverlay.getVisibility());
    }

    @Override
    public void onMessage(String message) {
// not used in this activity
    }

    @Override
    public void onReset() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        progressOverlay.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        // The header frame takes all four inset values as margins, so its content sits inside the
        // given insets.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.header_frame);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        relativeLayout.setLayoutParams(layoutParams);
    }
}
