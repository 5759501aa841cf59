/*
 * Shows a web feedback form in a WebView. onCreateView posts device details to a fixed support
 * URL, adding masked account details when a user is logged in. Links with two specific prefixes
 * are handed to external apps, while all other links load inside the WebView. When the page asks
 * for a file, the WebChromeClient stores the callback and opens an image chooser as request 1, and
 * onActivityResult passes the picked URIs back through that callback, or null on cancel. The
 * retained instance destroys its WebView when its view is torn down.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.View.ZWWebView;
import com.umeng.R;

public class ZWTuCaoFeedbackFragment extends Fragment {

    private WebView webView;

    /**
     * Each callback is cleared after it delivers a value. onActivityResult ignores request 1 when
     * both are null.
     */
    private ValueCallback<Uri> filePathCallback = null;
    private ValueCallback<Uri[]> filePathsCallback = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        activity.setTitle(R.string.UserFeedback);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tucao_feedback_view, container, false);

        webView=(ZWWebView)rootView.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Empty URLs are swallowed. Matching prefixes are opened by an external app with
                // ACTION_VIEW and return true, so the WebView doesn't load them. Any other URL
                // returns false and loads in place. If startActivity throws, for example when no
                // app handles the scheme, the error is printed and true is still returned, so the
                // link is dropped.
                if (TextUtils.isEmpty(url)) {
                    return true;
                }

                boolean requestOpenLink = true;
                try {

                    if (url.startsWith("weixin://")) {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(i);
                        ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());
                        requestOpenLink = true;
                    } else if (url.startsWith("https://txc.qq.com/")) {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(i);
                        ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());
                        requestOpenLink = true;
                    }else {
                        return false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

                return requestOpenLink;


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


        });
        webView.setWebChromeClient(new WebChromeClient() {
            //For Android 5.0+
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                // display OpenFileChooser
                ZWTuCaoFeedbackFragment.this.filePathsCallback = filePathCallback;

                // Returning true tells the WebView the app owns the callback. The callback must
                // later receive a value, even null, which handleFileChooserResult supplies.
                ZWTuCaoFeedbackFragment.this.openFileChooser();
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Builds a form-style body. Only the logged-in fields pass through encodeFormValue.
        String postData = "customInfo="+String.format("DeviceName=%s&SystemName=%s&SystemVersion=%s", Build.USER, Build.MODEL, Build.VERSION.RELEASE);
        if (ZWCPUserManager.getInstance().isLogined()) {
            String displayName = ZWCPUserManager.getInstance().getDisplayName();
            int labelResId = ZWCPUserManager.getInstance().getDisplayNameLabelResId();
            // Phone-number display names are masked, keeping characters 0 to 3 and 8 to 10. An
            // 11-character name ABCDEFGHIJK becomes ABCD****IJK.
            if (labelResId == R.string.MobilePhone) {
                displayName = displayName.subSequence(0, 4) + "****" + displayName.subSequence(8, 11);
            }
            postData += String.format("&nickname=%s&avatar=%s&openid=%s",
                    encodeFormValue(String.valueOf(displayName)),
                    encodeFormValue("http://wx.qlogo.cn/mmopen/AVATAR_PLACEHOLDER/0"),
                    encodeFormValue(String.valueOf(ZWCPUserManager.getInstance().getDatebaseId())));
        }
        // postUrl sends the body as an HTTP POST along with the page load.
        webView.postUrl("https://support.qq.com/product/YOUR_PRODUCT_ID",postData.getBytes());


        ZWCommonActionbarCenter actionbarCenter = (ZWCommonActionbarCenter) rootView.findViewById(R.id.actionbar);
        actionbarCenter.setTitle(R.string.UserFeedback);
        actionbarCenter.setLeftBtnDrawable(getResources().getDrawable(R.drawable.ic_back_arrow));
        actionbarCenter.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        actionbarCenter.hideRightButton();
        actionbarCenter.setVisibility(View.VISIBLE);

        View adividerNotch = rootView.findViewById(R.id.backButton);
        adividerNotch.setVisibility(View.GONE);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // The WebView is detached and destroyed before the reference is dropped. Because the
        // instance is retained, the field would otherwise keep the old view across re-creation.
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }

    /**
     * UTF-8 is always available on the Java platform, so the fallback of returning the raw value
     * is not expected to run.
     */
    private static String encodeFormValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1 ||
                filePathsCallback == null) {
            return;
        }

        Uri[] result = null;
        // Only an OK result with data yields URIs. A multiple selection arrives as ClipData with
        // one URI per item, so three picked images give a three-element array. If the intent also
        // carries a data string, that single URI replaces the array. Anything else delivers null,
        // which the WebView takes as a cancelled choice.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();

            if (clipData != null) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    result[i] = item.getUri();
                }
            }

            if (dataString != null)
                result = new Uri[]{Uri.parse(dataString)};
        }

        filePathsCallback.onReceiveValue(result);
        // Cleared so a later chooser request starts fresh and this callback is never invoked
        // twice.
        filePathsCallback = null;
    }


    private void openFileChooser() {
        // Offers only openable image content through a system chooser titled File Chooser. The
        // result returns as request 1.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 ) {
            // The array callback takes priority. The single-URI callback gets the intent's data,
            // or null if the chooser was cancelled.
            if( null == filePathCallback && filePathsCallback == null ) return;


            Uri result = (null == intent ||resultCode != Activity.RESULT_OK) ? null : intent.getData();
            if( filePathsCallback != null){
                // For Android 5.0+
                handleFileChooserResult(requestCode, resultCode, intent);
            } else {
                // For Android 3.0+
                if( filePathCallback != null ){
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
            }
        }
    }

}
