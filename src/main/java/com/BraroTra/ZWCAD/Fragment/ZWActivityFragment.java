/*
 * Shows the app-wide activity list as a pull-to-refresh list whose rows each host a WebView
 * loading an entry's page. Rows the user has opened are tracked by activity ID in a JSON array
 * that is saved to and reloaded from private shared preferences. A row's badge stays visible until
 * its ID is in that array. Tapping a row either opens the purchase page or, after fetching an
 * access token, pushes a web fragment for the entry's URL with platform, build and token
 * parameters added. A pull asks the application to reload, and refreshList redraws rows and ends
 * the spinner.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.Fragment.ZWCommonActionbar;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWBaseCPWebActivity;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.View.ZWWebView;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.R;

import app.error.ErrorInfo;
import app.error.ToastHelper;

import java.util.Date;

import org.json.JSONArray;

import app.file.Base64Encoder;
import app.file.FileUtils;

public class ZWActivityFragment extends Fragment {

	
	private PullToRefreshListView refreshView;
	private ListView listView;
	private ZWCommonActionbar actionBar;
	private ActivityAdapter adapter;
	/**
	 * IDs of opened activities, replaced in onActivityCreated by the saved copy and rewritten to
	 * preferences on every row tap; tapping the same row again appends its ID again.
	 */
	private JSONArray readIds = new JSONArray();
	
	
	/**
	 * Redraws every row from the current list and, if a pull is in progress, ends the spinner 50
	 * ms later through a Handler on the calling thread's looper.
	 */
	public void refreshList() {
		adapter.notifyDataSetChanged();
		if (refreshView.isRefreshing()) {
			Handler h = new Handler();
			h.postDelayed((new Runnable() {
				public void run() {
					refreshView.onRefreshComplete();
				}
			}), 50);
		}
	}
	
	/**
	 * Does nothing before onCreateView has found the action bar; otherwise edits its existing
	 * layout params in place.
	 */
	public void setActionBarMargins(int top, int left) {
		if (actionBar != null) {
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
			param.topMargin = top;
			param.leftMargin = left;
		}
	}
	
	private class ViewHolder {
		ZWWebView webView;
		View progressView;
		View badgeView;
		/**
		 * Row index from the latest getView call, read by the click listener because a recycled
		 * row shows a different entry than when the listener was attached.
		 */
		int position;
	}
	
	
	private class ActivityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			// A null list counts as empty, so the pull-to-refresh empty view is shown.
			return ZWBaseApplication.activityList == null ? 0 : ZWBaseApplication.activityList.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a row the first time (layout, click handling, WebView setup); every call then
		 * rebinds position, page URL and badge, so recycled rows repeat only that binding.
		 */
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(ElreVan_Api_Utility.isPad() ? R.layout.activitylistrow_pad : R.layout.activitylistrow, parent, false);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.webView = (ZWWebView) convertView.findViewById(R.id.webView);
				final View progressView = holder.progressView = convertView.findViewById(R.id.box_loading);
				holder.badgeView = convertView.findViewById(R.id.badge);
				convertView.findViewById(R.id.layoutContainer).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Walks up two parents from the clicked container to the row root carrying
						// the ViewHolder tag, so the row layout must keep that nesting.
						final int clickPosition = ((ViewHolder) ((View) v.getParent().getParent()).getTag()).position;
						readIds.put(ZWBaseApplication.activityList.get(clickPosition).optInt("activityID"));
						// Saves the whole array as a JSON string, e.g. [3,7], for
						// onActivityCreated to restore.
						SharedPreferences.Editor editor = getActivity().getSharedPreferences("ZWActivityList", Context.MODE_PRIVATE).edit();
						if (editor != null) {
							editor.putString("ZWReadedList_Count", readIds.toString());
							editor.commit();
						}
						String url = ZWBaseApplication.activityList.get(clickPosition).optString("url");
						// Purchase links open the purchase page directly, skipping the token
						// request and web fragment.
						if (url.startsWith("zwcad://buyFeature")) {
							// 打开购买
							ZWCPUserManager.getInstance().openPurchasePage(getActivity());
							return;
						}
						// The fragment is pushed only inside this callback, which may arrive after
						// the fragment has left its activity.
						ZWCPUserManager.getInstance().getValidAccessToken(new ZWCPUserManager.AccessTokenCallback() {

							@Override
							public void onAccessToken(String token, ErrorInfo error) {								
								// Stops when the fragment is detached or its activity is closing,
								// since everything below needs the activity.
								if (getActivity() == null || getActivity().isFinishing()) {
									return;
								}
								RequestParams requestParams = new RequestParams();
								requestParams.put("platform", "android");
								// 加传构建编号
								requestParams.put("buildcode", Base64Encoder.encodeToString(String.format("%d", ((ZWBaseApplication) getActivity().getApplicationContext()).getVersionCode())));
								// Without a token only platform and buildcode are sent.
								if (token != null) {
									requestParams.put("access_token", token);
									// Seconds since the epoch by integer division, e.g. 12345 ms
									// gives 12.
									requestParams.put("visitTime", new Date().getTime() / 1000);
								}

								String detailUrl = AsyncHttpClient.getUrlWithQueryString(false, url, requestParams);
								FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
								transaction.replace(R.id.content_panel_center, ZWCPWebViewFragment.newPayFragment(detailUrl), "CPWebFragment");
								transaction.addToBackStack(null);
								// commitAllowingStateLoss avoids the IllegalStateException a plain
								// commit throws when the callback lands after the activity has
								// saved its state.
								transaction.commitAllowingStateLoss();
							}
						});
					}
				});
				
				WebView webView = holder.webView;
				// The loading box shows when a page starts and hides when it finishes or fails; on
				// finish the page's viewport element is rewritten to a fixed 320-pixel width with
				// scaling off and the app's target density.
				WebViewClient webViewClient = new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						progressView.setVisibility(View.INVISIBLE);
						view.loadUrl("javascript:(function(){" +
                            "  document.getElementById(\"viewport\").content = \"width=320, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no, target-densityDpi=" +
                            ElreVan_Api_Utility.sTargetDensityDpi +
                            "\"; " +
                            "})()");
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						progressView.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						progressView.setVisibility(View.INVISIBLE);
					}
					
				};
				webView.setWebViewClient(webViewClient);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				// Cache mode is fixed when the row is created: fresh loads online, cached content
				// only offline, and a recycled row keeps whichever it got.
				if (ElreVan_Api_Utility.checkNetWorkAvailable()) {
					webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				} else {
					webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
				}
				webView.getSettings().setDomStorageEnabled(true);
				webView.getSettings().setDatabaseEnabled(true);
				String cacheDir = FileUtils.getWebCacheDirectory();
		        webView.getSettings().setDatabasePath(cacheDir);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;
			// Each bind reloads the page, even when a recycled row gets the same entry back.
			holder.webView.loadUrl(ZWBaseApplication.activityList.get(position).optString("htmlUrl"));
			// Reset to visible first because a recycled row may still hide the badge from its
			// previous entry; the scan below then hides it if this entry's ID is in readIds.
			holder.badgeView.setVisibility(View.VISIBLE);
			for (int i = 0; i < readIds.length(); ++i) {
				if (readIds.optInt(i) == ZWBaseApplication.activityList.get(position).optInt("activityID")) {
					holder.badgeView.setVisibility(View.INVISIBLE);
					break;
				}
			}
			return convertView;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setRetainInstance(true);
		
		adapter = new ActivityAdapter();
		// listView is assigned in onCreateView, which runs before this method.
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ZWActivityList", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			try {
				// A missing key yields an empty array, and unparsable text falls back to an empty
				// one.
				readIds = new JSONArray(sharedPreferences.getString("ZWReadedList_Count", "[]"));
			} catch (Exception e) {
				readIds = new JSONArray();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Handler handler = new Handler();
		// 100 ms after a configuration change, the application's onActivityResumed is called again
		// with the host activity.
		handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((ZWBaseApplication) getActivity().getApplicationContext()).onActivityResumed(getActivity());
            }

        }, 100);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activitylistlayout, container, false);
		
		refreshView = (PullToRefreshListView) view.findViewById(R.id.listView);
		refreshView.setScrollingWhileRefreshingEnabled(false);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> rv) {
				// Offline pulls show a toast and end the spinner after 50 ms; online pulls ask the
				// application to reload and leave the spinner running for refreshList to end.
				if (!ElreVan_Api_Utility.checkNetWorkAvailable()) {
					ToastHelper.showToast(R.string.NoConnection);
					Handler h = new Handler();
					h.postDelayed((new Runnable() {
						public void run() {
							refreshView.onRefreshComplete();
						}
					}), 50);
                } else {

					((ZWApplication) getActivity().getApplicationContext()).loadActivityList();
                }
			}
		});		
		
		actionBar = (ZWCommonActionbar) view.findViewById(R.id.action_bar);
		
		actionBar.setLeftBtnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
        // The host may not be a ZWBaseCPWebActivity; the ClassCastException is caught and the
        // action bar keeps the margins from its layout.
        try {
            int inset = ((ZWBaseCPWebActivity) getActivity()).getTopInset2();
            int leftInset = ((ZWBaseCPWebActivity) getActivity()).getLeftInset();
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
            param.topMargin = inset;
            param.leftMargin = leftInset;
        } catch (Exception e) {
            e.printStackTrace();
        }

		// empty view
		View emptyView = inflater.inflate(R.layout.clientemptyview, container, false);
		TextView noVipTipView = (TextView)emptyView.findViewById(R.id.shop_empty_hint);
		noVipTipView.setText(R.string.NoActivity);
		emptyView.setVisibility(View.GONE);
		refreshView.setEmptyView(emptyView);
		
		listView = (ListView) view.findViewById(android.R.id.list);
		// When the application flag is set, the list is put into the refreshing state 500 ms after
		// the view is built.
		if (ZWBaseApplication.autoRefreshActivities) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.setRefreshing();
				}
			}, 500);
		}
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
