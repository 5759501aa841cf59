package com.BraroTra.ZWCAD.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Activity.ZWFeedbackActivity;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.View.ZWWebView;
import com.umeng.R;

import app.error.ToastHelper;

import java.io.File;

import app.file.DialogHelper;
import app.file.FileUtils2;
import app.file.ImageDownloader;

public class ZWFeedbackFragment extends Fragment {
	private WebView webView;

	/**
	 * Builds an ACTION_SEND intent for a local file. The MIME type is looked up from the path, the
	 * file is exposed as a public Uri in EXTRA_STREAM, and read permission is granted so the
	 * receiving app can open it.
	 */
	private Intent createShareIntent(Activity activity, String str) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setData(Uri.parse("mailto:"));
		shareIntent.setType(ElreVan_Api_FileTypeManager.mimeType(str));
		shareIntent.putExtra(Intent.EXTRA_STREAM, ElreVan_Api_FileManager.getPublicUriForFile(activity, str));
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return shareIntent;
	}

	/**
	 * Downloads the image at the given address into the public cache. Then it targets the share
	 * intent at a fixed component of the package checked in shareFeedback, so the share opens that
	 * screen directly. Download failures are ignored.
	 */
	private void shareImageToWeChat(String str) {
		ImageDownloader.downloadImage(str,
				ImageDownloader.getPortalHosts(),
				ElreVan_Api_FileManager.getPublicCacheDirectory(),
				new ImageDownloader.DownloadCallback() {
			@Override
			public void onSuccess(File file) {
				Activity activity = getActivity();
				// The download finishes asynchronously; if the fragment was detached meanwhile,
				// there is no activity to start from.
				if (activity == null) {
					return;
				}
				Intent shareIntent = createShareIntent(activity, file.getPath());
				shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
				activity.startActivity(shareIntent);
			}

			@Override
			public void onFailure() {}
		});
	}

	/**
	 * Shows info dialog 1110 instead of sharing when the target package cannot take the share.
	 * onActivityResult handles that dialog's answer.
	 */
	private void shareFeedback(String str) {
		if(!FileUtils2.canHandleShare(getActivity(), "com.tencent.mm")) {
			DialogHelper.showInfoDialog(this, 1110);
			return;
		}

		shareImageToWeChat(str);
	}

	/**
	 * Both loading helpers post to the feedback activity's handler, so the dispatch runs on that
	 * handler's thread and reaches the activity it currently holds.
	 */
	protected void hideLoading() {
		ZWFeedbackActivity.feedbackHandler.post(new Runnable() {

			@Override
			public void run() {
				ActivityDispatch.dispatchRefresh(ZWFeedbackActivity.feedbackHandler.getCurrentActivity());
			}

		});
	}

	protected void showLoading() {
		ZWFeedbackActivity.feedbackHandler.post(new Runnable() {

			@Override
			public void run() {
				ActivityDispatch.dispatchReset(ZWFeedbackActivity.feedbackHandler.getCurrentActivity());
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();
		activity.setTitle(R.string.String_Contact_Us);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A positive answer to the dialog from shareFeedback opens the market listing, or shows a
		// toast when nothing resolves market URIs. ignoreAppLockOnce is called right after
		// starting the store.
		case 1110:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = Uri.parse("market://details?id=com.tencent.mm");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					getActivity().startActivity(intent);
					ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());
				} else {
					ToastHelper.showMessageById(R.string.String_Message_CanNotOpenMarket);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.zwfeedbackfragment, container, false);
		webView = (ZWWebView) contentView.findViewById(R.id.webView);
		webView.getSettings().setTextZoom(100);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				hideLoading();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for an empty URL stops the WebView from loading it.
				if (TextUtils.isEmpty(url)) {
					return true;
				}

				// the feedback page asks the app to share an image through this scheme
				if (url.startsWith("zwcad://feedback")) {
					Uri uri = Uri.parse(url);
					String text = uri.getQueryParameter("source");
					shareFeedback(text);
					return true;
				} else {
					return false;
				}
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl(CadPocketsApiManager.getInstance().getUserFeedbackUrl());

		ZWCommonActionbarCenter actionBar = (ZWCommonActionbarCenter)contentView.findViewById(R.id.actionBar);
		actionBar.setTitle(R.string.String_Contact_Us);
		actionBar.setLeftBtnDrawable(this.getResources().getDrawable(R.drawable.actionbar_back_selector));
		actionBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		actionBar.hideRightButton();
		actionBar.setVisibility(View.VISIBLE);

		contentView.findViewById(R.id.titleBarBg).setVisibility(View.GONE);

		return contentView;
	}

	@Override
	public void onDestroyView() {
		// Detaches the client before the view is destroyed, so later page events no longer call
		// this fragment's loading helpers.
		webView.setWebViewClient(null);
		super.onDestroyView();
	}
}
