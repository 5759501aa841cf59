/*
 * Shows one help page in a WebView, chosen by the HelpIndex argument (0 introduction, 1 getting
 * started, 2 file operations, 3 viewing and editing). loadHelpPage builds the page URL from
 * CadPocketsApiManager plus mobile, language and version query parameters, and sets the action-bar
 * title. It reports the start and end of loading to the hosting ZWHelpActivity through onReset and
 * onRefresh. On a phone, the action bar's back button pops this fragment; on a pad, the action bar
 * is hidden.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ElreVan.Api.Fragment.ZWCommonActionbar;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWHelpActivity;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.R;

import app.file.FileUtils;

public class ZWHelpContentFragment extends Fragment {
	private WebView webView;
	private int helpIndex = 0;

	private ZWCommonActionbar actionBar;

	/**
	 * Both loading helpers cast the host to ZWHelpActivity, so this fragment must live in that
	 * activity; they do nothing once detached.
	 */
	private void hideLoading() {
		if (getActivity() != null) {
			((ZWHelpActivity) getActivity()).onRefresh();
		}
	}

	private void showLoading() {
		if (getActivity() != null) {
			((ZWHelpActivity) getActivity()).onReset();
		}
	}

	/**
	 * Public, so a host can load another page into the existing WebView. Example: index 2 gives
	 * the file-management URL with isMobile=1, lan=<mapped language> and version=2 appended, and
	 * the file-operation title.
	 */
	public void loadHelpPage(int index) {
		RequestParams urlParams = new RequestParams();
		urlParams.put("isMobile", 1);
		urlParams.put("lan", ElreVan_Api_Utility.mapLanuage());
		urlParams.put("version", 2);

		String url = null;
		int strId = 0;
		switch (index) {
		case 0:
			url = CadPocketsApiManager.getInstance().getIntroductionUrl();
			strId = R.string.String_ProductIntro;
			break;
		case 1:
			url = CadPocketsApiManager.getInstance().getNewUserGuideUrl();
			strId = R.string.String_GetStart;
			break;
		case 2:
			url = CadPocketsApiManager.getInstance().getFileManagementUrl();
			strId = R.string.String_Help_FileOperation;
			break;
		case 3:
			url = CadPocketsApiManager.getInstance().getViewEditorUrl();
			strId = R.string.String_Help_EditDimension;
			break;
		default:
			url = null;
			break;
		}

		url = AsyncHttpClient.getUrlWithQueryString(false, url, urlParams);
		showLoading();
		webView.loadUrl(url);
		// The client is replaced on each call. Page finish and both error callbacks end the
		// loading state begun just above.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				hideLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				hideLoading();
			}

		});
		actionBar.setTitle(getString(strId));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
	}

	@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.zwhelpcontentfragment, container, false);

		actionBar = (ZWCommonActionbar) contentView.findViewById(R.id.helpContentActionbar);
		actionBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().getFragmentManager().popBackStack();
			}
		});
		if (ElreVan_Api_Utility.isPad()) {
			actionBar.setVisibility(View.GONE);
		}

		webView = (WebView) contentView.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setTextZoom(100);
		// without a network connection the pages are served from the cache only
		if (ElreVan_Api_Utility.checkNetWorkAvailable()) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web database storage goes to the web cache directory.
		String cacheDirPath = FileUtils.getWebCacheDirectory();
		webView.getSettings().setDatabasePath(cacheDirPath);

		Bundle args = getArguments();
		// Without arguments, helpIndex stays 0 and the introduction page is shown.
		if (args != null) {
			helpIndex = args.getInt("HelpIndex");
		}
		loadHelpPage(helpIndex);
		return contentView;
	}

	/**
	 * Ends the host's loading state in case the view is torn down while a page is still loading.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hideLoading();
	}
}
