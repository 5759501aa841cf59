/*
 * Lists the in-app activities held in ZWApplication.activities, with each row rendering the
 * activity's htmlUrl in its own WebView under a clickable cover. Pull-to-refresh asks the
 * application to reload the activities, and refreshList() redraws the rows and ends the refresh
 * animation. Tapping a row appends its activityID to readActivityIds, saves that array to shared
 * preferences, and opens either the premium details or a ZWActivityWebFragment pushed onto the
 * back stack. Rows whose ID is in the saved array hide their unread marker. On phones the fragment
 * locks the sliding menu while shown and unlocks it when its view is destroyed.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import app.file.FileUtils;
import app.error.ToastHelper;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import com.BraroTra.ZWCAD.ZWApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;

public class ZWActivitySlidingMenuFragment extends Fragment implements SlidingMenuContent {
    /**
     * Menu item ID for the Exit action, which is added only on tablets; it is matched in
     * onOptionsItemSelected alongside android.R.id.home.
     */
    private final int exitMenuId = 1;
    private ListView listView;
    private ActivityListAdapter adapter;
    private PullToRefreshListView pullRefreshListView;
    /**
     * IDs of activities the user has opened, in tap order. They are loaded from and saved to the
     * ZWActivityList preferences as a JSON string, and getView uses them to hide unread markers.
     */
    private JSONArray readActivityIds = new JSONArray();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.Activity));

        // On phones the list is a sub-page: home acts as up, and the sliding menu stays locked
        // until onDestroyView releases it. Tablets show no up arrow.
        if (!DeviceUtils.isPad()) {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
            ((ZWMainActivity) getActivity()).setSubPageShown(true);
            ((ZWMainActivity) getActivity()).setSlidingMenuLocked(true);
        } else {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(false);
        }

        setRetainInstance(true);
        setHasOptionsMenu(true);

        // listView was assigned in onCreateView, which runs before onActivityCreated, so it is set
        // by this point.
        adapter = new ActivityListAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        // Restores the read IDs saved by the row click handler. A missing key defaults to an empty
        // JSON array, and unparsable text also falls back to an empty array.
        SharedPreferences preferences = getActivity().getSharedPreferences("ZWActivityList", Context.MODE_PRIVATE);
        if (preferences != null) {
            try {
                String list = preferences.getString("ZWReadedList_Count", "[]");
                readActivityIds = new JSONArray(list);
            } catch (Exception e) {
                readActivityIds = new JSONArray();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activitylistlayout, container, false);
        pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        pullRefreshListView
                .setScrollingWhileRefreshingEnabled(false);
        pullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Without a network the refresh is abandoned after a toast.
                        // onRefreshComplete is posted 50 ms later instead of being called inside
                        // the refresh callback.
                        if (!DeviceUtils.isNetworkAvailable()) {
                            ToastHelper.showToast(R.string.NoConnection);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pullRefreshListView.onRefreshComplete();
                                }
                            }, 50);
                            return;
                        }

                        ((ZWApplication) getActivity()
                                .getApplicationContext()).reloadActivities();
                    }
                });

        // The empty view starts hidden and is given to the pull-to-refresh wrapper, which shows it
        // when the adapter has no rows.
        View emptyView = inflater.inflate(R.layout.clientemptyview, container, false);
        TextView locationDescripton = (TextView) emptyView
                .findViewById(R.id.location_descripton);
        locationDescripton.setText(R.string.NoActivity);
        emptyView.setVisibility(View.GONE);
        pullRefreshListView.setEmptyView(emptyView);
        // The inner ListView is found under android.R.id.list in the wrapper's layout and is kept
        // so onActivityCreated can attach the adapter.
        listView = (ListView) view.findViewById(android.R.id.list);

        // When ZWApplication.refreshOnStart is set, the refresh animation is started
        // programmatically half a second after the view is built.
        if (ZWApplication.refreshOnStart) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshListView.setRefreshing();
                }
            }, 500);

        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the phone-only locking done in onActivityCreated, so the sliding menu works again
        // once this page is gone.
        if (!DeviceUtils.isPad()) {
            ((ZWMainActivity) getActivity()).setSubPageShown(false);
            ((ZWMainActivity) getActivity()).setSlidingMenuLocked(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Tablets get an always-visible Exit action instead of the up arrow.
        if (DeviceUtils.isPad()) {
            MenuItem mi = menu.add(Menu.NONE, exitMenuId, Menu.NONE, R.string.Exit);
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mi.setIcon(R.drawable.ic_menu_close_clear_cancel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home navigates only on phones, where it is shown as up; on tablets the event is
                // still consumed.
                if (!DeviceUtils.isPad()) {
                    ZWMainActivity currentActivity = (ZWMainActivity) getActivity();
                    currentActivity.onHomeSelected();
                }
                return true;

            case exitMenuId:
                // Exit finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebinds all rows from ZWApplication.activities and, if a pull-to-refresh is in progress,
     * ends it 50 ms later.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
        if (pullRefreshListView.isRefreshing())
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshListView.onRefreshComplete();
                }
            }, 50);
    }

    /**
     * Per-row view references, stored as the row view's tag. position is rewritten on every bind,
     * so the click handler reads the row's current index.
     */
    private class ActivityViewHolder {
        int position;
        View unreadSymbol;
        View progressBar;
        WebView webView;
    }

    private class ActivityListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes straight from the shared static activity list, so changes to it
            // show up on the next notifyDataSetChanged().
            return ZWApplication.activities.size();
        }

        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ActivityViewHolder holder;
            if (view == null) {
                // A new row is set up only once: its views are looked up, the click and WebView
                // handlers are attached, and the WebView is configured. Recycled rows skip all of
                // this and are only rebound below.
                view = LayoutInflater.from(getActivity()).inflate(DeviceUtils.isPad() ? R.layout.activitylistrow_pad : R.layout.activitylistrow, parent, false);
                holder = new ActivityViewHolder();
                holder.webView = (WebView) view.findViewById(R.id.webView);
                holder.progressBar = view.findViewById(R.id.progressBar);
                holder.unreadSymbol = view.findViewById(R.id.unreadSymbol);

                view.setTag(holder);
                View coverView = view.findViewById(R.id.coverView);
                coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cover sits two levels below the row view, so the handler climbs two
                        // parents to reach the view tagged with the holder. Changing that nesting
                        // in either row layout breaks this lookup.
                        View parenLayout = (View) v.getParent();
                        View cellLayout = (View) parenLayout.getParent();
                        ActivityViewHolder holder = (ActivityViewHolder) cellLayout.getTag();
                        int position = holder.position;
                        // Marks the activity read by appending its ID. Existing entries are not
                        // checked, so reopening a row appends the same ID again; the whole array
                        // is then saved with commit().
                        readActivityIds.put(ZWApplication.activities.get(position).optInt("activityID"));
                        SharedPreferences preferences = getActivity().getSharedPreferences("ZWActivityList", Context.MODE_PRIVATE);
                        if (preferences != null) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("ZWReadedList_Count", readActivityIds.toString());
                            editor.commit();
                        }

                        String url = ZWApplication.activities.get(position).optString("url");
                        if (url.startsWith("zwcad://buyFeature")) {
                            ZWUser.shareInstance().showPremiumVersionDetailFromActivity(getActivity(), true);
                        } else {
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            Fragment fragment = ZWActivityWebFragment.newInstance(url, ZWApplication.activities.get(position).optString("urlTitle"));
                            // The web page replaces this list in FragmentContainer and the
                            // transaction goes on the back stack, so popping it returns to the
                            // list.
                            fragmentTransaction.replace(R.id.FragmentContainer, fragment, "ActivityWebFragment");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }
                });
                // Copied to a final local for the anonymous WebViewClient. The progress bar shows
                // while a page loads and hides when loading finishes or fails.
                final View progressBar = holder.progressBar;
                WebView webView = holder.webView;
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);

                // Cache mode is chosen once per row from the network state when the row is
                // created: always fetch when online, cache only when offline.
                if (DeviceUtils.isNetworkAvailable())
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                else
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);

                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setDatabaseEnabled(true);
                // DOM storage, the database and the app cache all use the shared web cache
                // directory from FileUtils.
                String cacheDirPath = FileUtils.getWebCacheDirectory();
                webView.getSettings().setDatabasePath(cacheDirPath);
                webView.getSettings().setAppCachePath(cacheDirPath);
                webView.getSettings().setAppCacheEnabled(true);
            } else {
                holder = (ActivityViewHolder) view.getTag();
            }
            // Runs for both new and recycled rows, so the stored position and the loaded page
            // always match the row being bound.
            holder.position = position;
            holder.webView.loadUrl(ZWApplication.activities.get(position).optString("htmlUrl"));
            // The marker defaults to unread, then a linear scan of the read IDs hides it on the
            // first match. For example, with reads [5, 9], a row with activityID 9 hides it after
            // two comparisons.
            holder.unreadSymbol.setVisibility(View.VISIBLE);
            for (int i = 0; i < readActivityIds.length(); i++) {
                int id = readActivityIds.optInt(i);
                if (id == ZWApplication.activities.get(position).optInt("activityID")) {
                    holder.unreadSymbol.setVisibility(View.INVISIBLE);
                    break;
                }
            }
            return view;
        }

    }
}
