/*
 * Builds the home screen: it adds a "LatestFragment" child list, wires the search button and
 * toolbar, and shows a dismissible banner carousel fetched from the server. Banners move through
 * three stages. loadBanners parses the response into allBanners, keeping only entries whose scale
 * matches this screen and whose version is newer than the stored one. updateBanners then copies
 * the entries for the current orientation into the parallel lists matchedBanners and
 * bannerImageUrls, and showBanner starts a ZWAdBannerManager over them. The static bannerStatus is
 * shared by every instance, and the user singleton is observed between onActivityCreated and
 * onDestroyView so the top view follows login changes.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWSearchFileActivity;
import com.BraroTra.ZWCAD.Fragment.ZWBaseCPWebViewFragment;
import com.BraroTra.ZWCAD.Fragment.ZWFileListFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.ZWAdBannerManager;
import com.BraroTra.ZWCAD.View.ZWMainTopView;
import com.BraroTra.ZWCAD.View.ZWViewPager;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import app.error.ErrorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

import recent.BannerItem;

public class ZWHomeFragement extends Fragment implements Observer, ZWFileListFragment.FileListHost {
    private ZWMainTopView topView;
    private RelativeLayout bannerLayout;

    private CardView cardView;
    private View searchButton;
    private CardView bannerCard;
    private ZWViewPager bannerPager;
    private ZWAdBannerManager adBannerManager;
    /**
     * Every entry parsed from the server for this density, in response order, across both
     * orientations.
     */
    private List<BannerItem> allBanners = new ArrayList<BannerItem>();
    /**
     * Entries for the current orientation; index i here belongs to image i in bannerImageUrls.
     */
    private List<BannerItem> matchedBanners = new ArrayList<BannerItem>();
    private List<String> bannerImageUrls = new ArrayList<String>();

    /**
     * Written for each entry read while parsing, before the version check, so it ends holding the
     * version of the response's last entry. Closing the card stores it as "BannerVersion", and
     * later fetches skip entries at or below it.
     */
    private int bannerVersion;
    private LinearLayout bannerIndicator;
    private ImageView bannerClose;

    public ZWHomeFragement() {
    }

    // Picks the banner image scale matching the screen density.
    private int columnCount() {
        // For example, sScale 3.0 fails the first test and passes the second, so 3 is returned;
        // 2.5 gives 2 and 4.0 gives 4.
        if (ElreVan_Api_Utility.sScale <= 2.5)
            return 2;
        else if (ElreVan_Api_Utility.sScale <= 3.5)
            return 3;
        else
            return 4;
    }

    /**
     * Shows the card and starts a new pager driver over bannerImageUrls. This runs on every
     * orientation change, so any previous manager is released first to keep only one running.
     */
    private void showBanner() {
        // Callers reach here only with a non-empty bannerImageUrls, which updateBanners checks.
        bannerCard.setVisibility(View.VISIBLE);

        if (adBannerManager != null)
            adBannerManager.release();

        // The manager keeps this list instance, which updateBanners clears and refills in place
        // before each new manager is built.
        adBannerManager = new ZWAdBannerManager(getActivity(), bannerPager, bannerIndicator, 4, bannerImageUrls);
        adBannerManager.start();

        adBannerManager.setOnBannerClickListener(new ZWAdBannerManager.OnBannerClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // pos indexes matchedBanners, which updateBanners fills in step with bannerImageUrls.
                // The two lists must stay the same length and order.
                if (matchedBanners.get(pos).isExternal()) {
                    // Any failure inside this block falls through to the in-app web page below.
                    try {
                        Uri webpage = Uri.parse(matchedBanners.get(pos).getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Ignore app lock when jump to external app
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            // The app-lock exemption is requested only after an activity has been
                            // resolved, just before the launch.
                            ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());
                            startActivity(intent);
                            return;
                        }
                    } catch (ActivityNotFoundException ex) {
                    }
                }

                // Reached for internal banners, and for external ones that no installed app can
                // open.
                Intent intent = new Intent(getActivity(), ZWCPWebActivity.class);
                intent.putExtra("IntentTag", 11);
                intent.putExtra(ZWBaseCPWebViewFragment.adUrlKey, matchedBanners.get(pos).getUrl());
                startActivityForResult(intent, 1002);
            }
        });

        bannerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button also drops the manager and sets the shared status to CLOESED,
                // so updateBanners and loadBanners return at once in every instance for the rest
                // of the process.
                bannerCard.setVisibility(View.GONE);
                adBannerManager.release();
                adBannerManager = null;
                bannerStatus = BannerStatus.CLOESED;

                // Same preference file and key that loadBanners reads as userVersion. For example,
                // storing 5 hides entries with versions 5 and lower on later launches, and an
                // entry with version 6 is shown again.
                SharedPreferences preference = getActivity().getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putInt("BannerVersion", bannerVersion);
                editor.commit();
            }
        });
    }

    /**
     * Re-filters allBanners for the current orientation and either hides the card or restarts the
     * carousel. It is called after a fetch, on configuration change and when reusing held banners.
     */
    private void updateBanners() {
        if (bannerStatus == BannerStatus.CLOESED)
            return;

        final String orientation = ElreVan_Api_Utility.isLandscape(getActivity()) ? "horizontal" : "vertical";
        // Both lists are cleared together so they stay parallel and never keep entries from the
        // previous orientation.
        matchedBanners.clear();
        bannerImageUrls.clear();

        if (allBanners.size() == 0)
            return;

        // For example, with one "horizontal" entry and two "vertical" ones, portrait mode yields
        // two matched entries in their original order.
        for (BannerItem item : allBanners) {
            if (orientation.equals(item.getOrientation())) {
                matchedBanners.add(item);
                bannerImageUrls.add(item.getImage());
            }
        }

        // With no banner for this orientation, the card is hidden and the old pager driver released.
        if (bannerImageUrls.size() == 0) {
            bannerCard.setVisibility(View.GONE);
            if (adBannerManager != null) {
                adBannerManager.release();
                adBannerManager = null;
            }
            return;
        }

        showBanner();
    }

    /**
     * Fetches banners while bannerStatus is UNLOAD, or LOADED with no banners held by this
     * instance, and never on first launch. Banners already held are shown again on the new view.
     * It is called from onCreateView, so a failed fetch can run again later.
     */
    private void loadBanners() {
        // The activity is null when the fragment is not attached, and the application context
        // below depends on it.
        if (getActivity() == null)
            return;

        ZWBaseApplication application = (ZWApplication) (getActivity().getApplicationContext());

        if (application.isFirstLaunch()) {
            return;
        }

        // Banners already parsed by this instance are reused without a network call.
        if (bannerStatus == BannerStatus.LOADED && allBanners.size() > 0) {
            updateBanners();
            return;
        }

        if (bannerStatus == BannerStatus.CLOESED) {
            return;
        }

        // The app's version code goes to the server with the banner request.
        final String versionCode = String.valueOf(application.getVersionCode());
        CadPocketsApiManager.getInstance().getAppBanner(versionCode, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(final JSONObject jsonObject, ErrorInfo errorInfo) {
                if (errorInfo != null) {
                    // Banner loading errors are ignored silently.
                    return;
                }

                // The status becomes LOADED before parsing, so an empty or unparseable response
                // also counts as loaded. Because allBanners then stays empty, the next loadBanners
                // call fetches again.
                bannerStatus = BannerStatus.LOADED;
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("banners");
                    if (jsonArray == null || jsonArray.length() == 0) {
                        return;
                    }

                    // Only url entries whose "scale" equals this value (2, 3 or 4) are kept. For
                    // example, on a screen with sScale 3.0, a url entry with scale 2 is dropped.
                    int scale = ZWHomeFragement.this.columnCount();

                    int userVersion = 0;
                    SharedPreferences preference = getActivity().getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
                    if (preference != null) {
                        userVersion = preference.getInt("BannerVersion", 0);
                    }

                    for (int i = 0; i < jsonArray.length(); ++i) {
                        final JSONObject bannerJsonObject = (JSONObject) jsonArray.get(i);
                        bannerVersion = bannerJsonObject.getInt("version");
                        if (bannerVersion <= userVersion) {
                            continue;
                        }

                        JSONArray urlArray = bannerJsonObject.getJSONArray("urls");
                        if (urlArray == null || urlArray.length() == 0) {
                            continue;
                        }

                        // One banner can add several items here, for example one per orientation
                        // at the matching scale.
                        for (int j = 0; j < urlArray.length(); ++j) {
                            final JSONObject urlObject = (JSONObject) urlArray.get(j);
                            if (urlObject.optInt("scale") == scale) {
                                // Each item takes its "to", "url", "orientation" and "external"
                                // fields from the url entry; absent fields get the optString and
                                // optBoolean defaults.
                                allBanners.add(new BannerItem(urlObject.optString("to"), urlObject.optString("url"), urlObject.optString("orientation"), urlObject.optBoolean("external")));
                            }
                        }
                    }

                    // allBanners is only appended to. That is sound because this path only runs
                    // while this instance holds no banners.
                    updateBanners();
                } catch (Exception ex) {
                    // A missing required field stops parsing here. Items added before the failure
                    // stay in allBanners but are shown only at the next updateBanners call, for
                    // example on a configuration change.
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public ZWCommonActionbarCenter getSelectionActionBar() {
        // These host lookups read the current view, so they need onCreateView to have run and
        // onDestroyView not yet.
        return (ZWCommonActionbarCenter) getView().findViewById(R.id.zw_main_toolbar);
    }

    @Override
    public ZWCommonActionbarCenter getNormalActionBar() {
        return (ZWCommonActionbarCenter) getView().findViewById(R.id.zw_commonToolBar);
    }

    @Override
    public ZWFileSelectionBar getSelectionBar() {
        return (ZWFileSelectionBar) getView().findViewById(R.id.zw_bottom_tool_bar);
    }

    @Override
    public void showSelectionMode() {
    }

    @Override
    public void showNormalMode() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with deleteObserver in onDestroyView, so the observer is attached only while a
        // view exists.
        ElreVan_Api_User.shareInstance().addObserver(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-filters the banners already held for the new orientation without fetching again.
        updateBanners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.l_home, container, false);
        // On a non-default host, a strip shows the endpoint. When the endpoint contains the fixed
        // address checked below, the strip shows the host instead.
        if (CadPocketsApiManager.getInstance().isNonDefaultHost()) {
            bannerLayout = v.findViewById(R.id.zwBanner);
            bannerLayout.setVisibility(View.VISIBLE);
            TextView tv = v.findViewById(R.id.zwTextViewBanner);
            if (!CadPocketsApiManager.getGeturlEndpoint().contains("https://www.drawings.example")){
                tv.setText(CadPocketsApiManager.getGeturlEndpoint());
            }else {
                tv.setText(CadPocketsApiManager.getCadPocketsHost());
            }
        }

        topView = (ZWMainTopView) v.findViewById(R.id.home_top_view);
        // Index 0 marks the home page; the local file wrapper uses 1.
        topView.setPageIndex(0);
        topView.updateUserInfo();

        cardView = v.findViewById(R.id.zwCardView);

        Fragment fragment;
        // The child manager keeps the child when the view is rebuilt, so it is looked up by tag
        // first to avoid adding a second copy.
        fragment = getChildFragmentManager().findFragmentByTag("LatestFragment");
        if (fragment == null) {
            fragment = new ZWLatestFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.zwMainLayout, fragment, "LatestFragment");
            transaction.commit();
        }

        searchButton = v.findViewById(R.id.zw_home_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getActivity(), ZWSearchFileActivity.class);
                getActivity().startActivity(searchIntent);
            }
        });

        final ZWCommonActionbarCenter actionbar = (ZWCommonActionbarCenter) v.findViewById(R.id.zw_main_toolbar);
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLeftClick();
            }
        });

        actionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final ZWFileSelectionBar selectionBar = (ZWFileSelectionBar) v.findViewById(R.id.zw_bottom_tool_bar);
        // Whatever fragment is registered as "LatestFragment" is cast to the delegate type, so it
        // must implement it.
        selectionBar.setSelectionBarDelegate((ZWFileSelectionBar.SelectionBarDelegate) fragment);

        bannerCard = (CardView) v.findViewById(R.id.zw_banner_card);
        bannerPager = (ZWViewPager) v.findViewById(R.id.zw_banner_pager);
        bannerIndicator = (LinearLayout) v.findViewById(R.id.zw_indicator);
        bannerClose = (ImageView) v.findViewById(R.id.zw_close_btn);

        // Called last, because updateBanners and showBanner use the banner views assigned just
        // above.
        loadBanners();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ElreVan_Api_User.shareInstance().deleteObserver(this);
        // Stops the carousel from driving the destroyed pager; showBanner builds a fresh manager
        // for the next view.
        if (adBannerManager != null) {
            adBannerManager.release();
            adBannerManager = null;
        }
    }

    public void handleLeftClick() {
    }

    public void refreshLatest() {
        // Does nothing until the child has been added.
        final Fragment fragment = getChildFragmentManager().findFragmentByTag("LatestFragment");
        if (fragment != null)
            ((ZWLatestFragment) fragment).refreshIfNeeded();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o == ElreVan_Api_User.shareInstance()) {
            topView.updateUserInfo();
        }
    }

    /**
     * UNLOAD is the start state and is kept after a failed fetch. LOADED follows any successful
     * response, and CLOESED follows the user's close tap.
     */
    enum BannerStatus {
        UNLOAD,
        LOADED,
        CLOESED
    }

    /**
     * Static, so the state lasts for the whole process and is shared by every home fragment
     * instance.
     */
    public static BannerStatus bannerStatus = BannerStatus.UNLOAD;
}
