/*
 * Shows one web page in a WebView, taking its URL and title from the arguments built by
 * newInstance. The title goes into the action bar, and its up arrow pops the fragment back stack.
 * The instance is retained, and the WebView uses the same cache directory and network-dependent
 * cache mode as the activity list rows.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import app.file.FileUtils;

public class ZWActivityWebFragment extends Fragment {

    private String url = "";
    private String title = "";
    protected WebView webView;

    /**
     * Builds the fragment with Url and Title arguments. onCreate reads them back, so the fragment
     * should be created through this method.
     */
    public static ZWActivityWebFragment newInstance(String url, String aTitle) {
        Bundle args = new Bundle();
        args.putString("Url", url);
        args.putString("Title", aTitle);
        ZWActivityWebFragment fragment = new ZWActivityWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        title = bundle.getString("Title");
        url = bundle.getString("Url");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webviewlayout, container, false);
        webView = (WebView) view.findViewById(R.id.webView);

        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        // Fetches fresh content when online and falls back to the cache only when offline.
        if (DeviceUtils.isNetworkAvailable())
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        else
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = FileUtils.getWebCacheDirectory();
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAppCacheEnabled(true);

        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(title);
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up pops the back stack, returning to whatever was shown before the transaction
                // that added this page, such as the activity list.
                getActivity().getFragmentManager().popBackStack();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
