/*
 * Displays the page named by the "webUrl" extra in a WebView with JavaScript and DOM storage
 * turned on. The WebView client shows the progress overlay while a page loads and puts the
 * finished page's title in the header. The page history survives recreation through the saved
 * instance state.
 */
package com.BraroTra.ZWCAD.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;

/**
 * Shows one web page in the app: the address comes as "webUrl", the bar shows the page's title,
 * and back goes back through the page's history before it closes the screen.
 */
public class ZWWebActivity extends ZWBaseActivity {
    private RelativeLayout progressOverlay;
    private WebView webView;
    private TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_aciton_bar);
        setupWindow();

        findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.header_text);
        progressOverlay = (RelativeLayout) findViewById(R.id.progressOverlay);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A page with no title leaves the header showing the previous title.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressOverlay.setVisibility(View.INVISIBLE);
                if (view.getTitle() != null) {
                    titleText.setText(view.getTitle());
                }
            }
        });

        String url = getIntent().getStringExtra("webUrl");
        // Saved state wins over the extra, so a recreated screen keeps its page and history
        // instead of reloading the start address; with neither a saved state nor a URL, nothing
        // loads.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the activity and resumed after it, so the page's processing
        // stops while the screen is not in front.
        webView.onPause();
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate: the WebView's back and forward list goes into the
        // same bundle as the activity's own state.
        webView.saveState(outState);
    }

    /**
     * The four values replace all four margins of the header frame, so only the header is moved by
     * them.
     */
    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header_frame);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        header.setLayoutParams(params);
    }
}
