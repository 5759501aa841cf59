/*
 * Builds the account page and keeps it in step with the logged-in user. onCreateView looks up the
 * views, wires the buttons and calls refreshUserInfo, which fills the plan labels from
 * ZWCPUserManager and the storage bar from per-account values cached in SharedPreferences.
 * refreshUserInfo then calls loadCloudSpace, which fetches fresh figures at most once per set of
 * the static shouldRefreshCloud flag and writes them back to the same keys. Taps on views using
 * this fragment as listener go through onClick, which either dispatches straight to
 * handleMenuClick or, on first launch, detours through ZWPrivacyActivity and returns the tapped id
 * via onActivityResult with request code 1. The observer is added in onActivityCreated and removed
 * in onDestroyView.
 */
package com.BraroTra.ZWCAD.Fragment.Me;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ElreVan.Api.View.ZWComplexButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWFeedbackActivity;
import com.BraroTra.ZWCAD.Activity.ZWHelpActivity;
import com.BraroTra.ZWCAD.Activity.ZWPrivacyActivity;
import com.BraroTra.ZWCAD.Activity.ZWSettingActivity;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWMagicCodeFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserInstance;
import com.BraroTra.ZWCAD.Utilities.ZWDrainageManager;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.View.ZWMainTopView;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import app.error.ErrorInfo;
import app.error.ToastHelper;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import app.file.AnalyticsBase;
import app.file.DialogHelper;

/**
 * The "Me" tab. It shows login and plan state, the cloud storage figures and the menu buttons. It
 * observes ElreVan_Api_User so that a change in user state redraws the labels.
 */
public class ZWUserFragment extends Fragment implements View.OnClickListener, Observer {
    /**
     * Static, so it is shared by every instance; loadCloudSpace clears it before fetching, and no
     * further fetch happens until it is set to true again.
     */
    public static boolean shouldRefreshCloud = true; //是否需要刷新云空间

    /**
     * All five view fields and vipBadge are assigned only in onCreateView, and refreshUserInfo
     * dereferences them, so refreshUserInfo must not run before the view exists.
     */
    private ZWMainTopView topView;
    private CardView cardView;
    private View loginPromptView;
    private TextView planLabel, vipStatusText, vipStatusTextSecondary, spaceLimitText;
    private ImageView vipBadge;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.zw_user_fragment, viewGroup, false);

        topView = view.findViewById(R.id.zw_main_top_view);
        topView.setPageIndex(3);
        topView.setHeadImageSize(ElreVan_Api_Utility.dip2px(48));
        topView.updateUserInfo();

        cardView = view.findViewById(R.id.zw_mycloud_area);
        // The card and the my-cloud button lead to the same branch in handleMenuClick, which opens
        // ZWCPWebActivity with IntentTag 9.
        cardView.setOnClickListener(this);

        loginPromptView = view.findViewById(R.id.zw_user_to_login);
        planLabel = view.findViewById(R.id.zw_user_plan);
        vipStatusText = view.findViewById(R.id.zw_user_card_vip_status);
        spaceLimitText = view.findViewById(R.id.zw_user_card_space);
        vipStatusTextSecondary = view.findViewById(R.id.zw_user_bottom_card_vip_status);

        // The login prompt and the plan label share one branch in handleMenuClick: purchase page
        // when logged in, web page 8 otherwise.
        loginPromptView.setOnClickListener(this);
        planLabel.setOnClickListener(this);

        ZWComplexButton zw_user_mycloud_btn = view.findViewById(R.id.zw_user_mycloud_btn);
        zw_user_mycloud_btn.bindViews(R.id.zw_user_mycloud_img, R.id.zw_user_mycloud_title);
        zw_user_mycloud_btn.setOnClickListener(this);

        ZWComplexButton zw_user_vip_btn = view.findViewById(R.id.zw_user_vip_btn);
        zw_user_vip_btn.bindViews(R.id.zw_user_vip_img, R.id.zw_user_vip_title);
        // The VIP button itself gets no listener; only its arrow is routed through onClick to
        // handleMenuClick.
        view.findViewById(R.id.zw_user_vip_arrow).setOnClickListener(this);
        // The secondary VIP panel and its arrow are shown only when ElreVan_Api_Utility.isZhCN() is
        // true, and are GONE otherwise.
        view.findViewById(R.id.zw_user_vip_panel_secondary).setVisibility(ElreVan_Api_Utility.isZhCN() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.zw_user_vip_arrow_secondary).setVisibility(ElreVan_Api_Utility.isZhCN() ? View.VISIBLE : View.GONE);

        ZWComplexButton zw_user_Purchase_btn = view.findViewById(R.id.zw_user_purchase_btn);
        // The purchase button binds the same text view that vipStatusTextSecondary holds, so the
        // plan name refreshUserInfo writes appears inside this button.
        zw_user_Purchase_btn.bindViews(R.id.zw_user_purchase_img, R.id.zw_user_bottom_card_vip_status);
        zw_user_Purchase_btn.setOnClickListener(this);

        ZWComplexButton zw_user_sync_btn = view.findViewById(R.id.zw_user_sync_btn);
        zw_user_sync_btn.bindViews(R.id.zw_user_sync_img, R.id.zw_user_sync_title);
        zw_user_sync_btn.setOnClickListener(this);

        ZWComplexButton zw_user_feedback_btn = view.findViewById(R.id.zw_user_feedback_btn);
        zw_user_feedback_btn.bindViews(R.id.zw_user_feedback_img, R.id.zw_user_feedback_title);
        zw_user_feedback_btn.setOnClickListener(this);

        ZWComplexButton zw_user_setting_btn = view.findViewById(R.id.zw_user_setting_btn);
        zw_user_setting_btn.bindViews(R.id.zw_user_setting_img, R.id.zw_user_setting_title);
        // Settings, help and about use their own listeners instead of this fragment, so they
        // bypass the first-launch privacy step in onClick.
        zw_user_setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), ZWSettingActivity.class));
            }
        });

        ZWComplexButton zw_user_help_btn = view.findViewById(R.id.zw_user_help_btn);
        zw_user_help_btn.bindViews(R.id.zw_user_help_img, R.id.zw_user_help_title);
        zw_user_help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ZWHelpActivity.class);
                getActivity().startActivity(intent);
            }
        });

        ZWComplexButton zw_user_about_btn = view.findViewById(R.id.zw_user_about_btn);
        zw_user_about_btn.bindViews(R.id.zw_user_about_img, R.id.zw_user_about_title);
        zw_user_about_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same threshold as vipBadge in refreshUserInfo: at 83 or more the dialog
                // shows pendingPath and pendingCount, at 82 or less only a toast appears.
                if (ZWBaseApplication.launchCount > 82) {
                    DialogHelper.showTextStyledDialog(getActivity(), ZWBaseApplication.pendingPath, ZWBaseApplication.pendingCount);
                } else {
                    ToastHelper.showMessageById(R.string.zw_no_newer_version);
                }
            }
        });
        vipBadge = view.findViewById(R.id.zw_user_vip_badge);

        // Runs after every field, including vipBadge, has been looked up, because refreshUserInfo
        // touches all of them.
        refreshUserInfo();

        // When cloudDrainageEnabled is set, the ladle's visibility is decided now; otherwise it is
        // decided later in the getSystemPermissionsUrl callback through showDrainageBadge. The
        // click listener below is attached in both cases.
        if (ZWDrainageManager.cloudDrainageEnabled) {
            if (ZWDrainageManager.getInstance().isDrainageAllowed()) {
                view.findViewById(R.id.zw_user_drainage_ladle).setVisibility(View.VISIBLE);
            }
        } else {
            CadPocketsApiManager.getInstance().getSystemPermissionsUrl(allow -> showDrainageBadge(view, allow));
        }
        view.findViewById(R.id.zw_user_drainage_ladle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZWDrainageManager.copyUrlToClipboard(ZWDrainageManager.DrainageType.DrainageTypeMine);
            }
        });
        return view;
    }

    /**
     * Visibility depends only on ZWDrainageManager.isDrainageAllowed(); nothing here hides the
     * ladle, so it otherwise keeps its layout visibility.
     */
    private static void showDrainageBadge(View view, boolean allow) {
        if (ZWDrainageManager.getInstance().isDrainageAllowed()) {
            view.findViewById(R.id.zw_user_drainage_ladle).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with deleteObserver in onDestroyView, so update() reaches refreshUserInfo only
        // while a view exists.
        ElreVan_Api_User.shareInstance().addObserver(this);
        ZWCPUserManager.getInstance().refreshPremiumState(false);
        AnalyticsBase.logEvent("App-View Me Page");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the privacy page started in onClick; FunctionItemId carries the tapped
        // view id back, and the fallback 0 matches no branch in handleMenuClick, so nothing
        // happens then.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                int buttonId = extras.getInt("FunctionItemId", 0);
                handleMenuClick(buttonId);
            }
        } else if (requestCode == 1100) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                String CodeEditText = extras.getString("InputFieldData");
                if (CodeEditText.equalsIgnoreCase("")) {
                    return;
                }
                ZWCPUserManager.getInstance().bindWithCode(ZWBaseMainActivity.activityHolder, CodeEditText);
            }
        }
    }

    /**
     * Dispatches on a view id, either a live tap or the id returned from the privacy page. Login,
     * plan, VIP arrow, purchase and sync all send a logged-out user to web page 8; for example a
     * logged-out tap on sync opens page 8 and never shows the code dialog.
     */
    private void handleMenuClick(int id) {

        if (id == R.id.zw_user_to_login || id == R.id.zw_user_plan) {
            if (ZWCPUserManager.getInstance().isLogined()) {
                ZWCPUserManager.getInstance().openPurchasePage(ZWBaseMainActivity.activityHolder.getActivity());
            } else {
                ZWCPUserManager.getInstance().openWebPage(getActivity(), 8);
            }
        } else if (id == R.id.zw_user_mycloud_btn || id == R.id.zw_mycloud_area) {
            Intent intent = new Intent(getActivity(), ZWCPWebActivity.class);
            intent.putExtra("IntentTag", 9);
            getActivity().startActivity(intent);
        } else if (id == R.id.zw_user_vip_arrow) {
            if (!ZWCPUserManager.getInstance().isLogined()) {
                ZWCPUserManager.getInstance().openWebPage(getActivity(), 8);
                return;
            }
            ZWCPUserManager.getInstance().openWebPage(getActivity(), 3);
        } else if (id == R.id.zw_user_purchase_btn) {
            if (!ZWCPUserManager.getInstance().isLogined()) {
                ZWCPUserManager.getInstance().openWebPage(getActivity(), 8);
            } else {
                ZWCPUserManager.getInstance().openPurchasePage(ZWBaseMainActivity.activityHolder.getActivity());
            }
        } else if (id == R.id.zw_user_sync_btn) {
            if (!ZWCPUserManager.getInstance().isLogined()) {
                ZWCPUserManager.getInstance().openWebPage(getActivity(), 8);
                return;
            }
            // The runnable may run after the fragment has left its activity, hence the getActivity
            // null check before showing the dialog whose result comes back as 1100.
            ElreVan_Api_User.shareInstance().checkBindFeatureAndRun(getActivity(), 1, new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ZWMagicCodeFragment VersionCodeFragment = new ZWMagicCodeFragment();
                        VersionCodeFragment.setTargetFragment(ZWUserFragment.this, 1100);
                        VersionCodeFragment.show(getActivity().getFragmentManager(), "MagicCodeFragment");
                    }
                }
            }, null, null);
        } else if (id == R.id.zw_user_feedback_btn) {
            // zh-CN users get the in-app feedback screen; others get a mail chooser whose body
            // lists version, Build.MODEL and "SDK_INT,RELEASE", for example "System:33,13".
            if (ElreVan_Api_Utility.isZhCN()) {
                Intent intent = new Intent(getActivity(), ZWFeedbackActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                String subject = new String();
                subject = String.format("ZWCAD Mobile Android V%s Feedback", ((ZWApplication) getActivity().getApplicationContext()).getVersionName());
                String text = new String();
                text = String.format("ZWCAD Mobile V%s\nDevice:%s\nSystem:%s", ((ZWApplication) getActivity().getApplicationContext()).getVersionName(), Build.MODEL, String.valueOf(Build.VERSION.SDK_INT) + "," + Build.VERSION.RELEASE);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                getActivity().startActivity(Intent.createChooser(intent, getActivity().getString(R.string.zw_feedback)));
                // Called right after the chooser is started, on the same activity.
                ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());
            }
        }
    }

    /**
     * Returns without fetching unless the flag is true and the user is logged in. The flag is
     * cleared before the post, so the repeated refreshUserInfo calls that every observer update
     * triggers do not start more fetches.
     */
    public void loadCloudSpace() {
        if (!shouldRefreshCloud) {
            return;
        }

        if (!ZWCPUserManager.getInstance().isLogined()) {
            return;
        }
        shouldRefreshCloud = false;

        // new Handler() binds to the calling thread's Looper, so the fetch starts on that thread
        // about 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CadPocketsApiManager.getInstance().fetchSpaceInfo(new CadPocketsApiManager.ResponseCallback() {
                    @Override
                    public void onResult(JSONObject result, ErrorInfo error) {
                        // On error nothing is shown or cached, and the flag stays false, so there
                        // is no retry until it is set again.
                        if (error != null) {
                            return;
                        }
                        try {
                            // 解析返回结果中的totalSize和usedSize
                            long spaceTotal = result.optLong("totalSize");
                            long spaceUsed = result.optLong("usedSize");
                            if (topView != null) {
                                topView.updateStorage(spaceTotal, spaceUsed);
                            }
                            // Keys are the database id plus a suffix, the same keys
                            // refreshUserInfo reads, so each account keeps its own cached figures;
                            // commit writes synchronously. If getActivity() is null by now, the
                            // resulting exception is caught below.
                            SharedPreferences sharedPref = getActivity().getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
                            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                            sharedPrefEditor.putLong(ZWCPUserManager.getInstance().getDatebaseId() + "CloudTotalSpace", spaceTotal);
                            sharedPrefEditor.putLong(ZWCPUserManager.getInstance().getDatebaseId() + "CloudUsedSpace", spaceUsed);
                            sharedPrefEditor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }, 100);
    }


    /**
     * Plan mapping: logged in with premium and VIP type sZW_SUPERPREMIUM gives pro and "15GB"; any
     * other premium gives standard and "5GB"; logged in without premium, or logged out, gives
     * basic, the how-to-improve text and "5GB". Only the logged-in path shows the cached storage
     * and calls loadCloudSpace.
     */
    public void refreshUserInfo() {
        topView.updateUserInfo();

        if (ZWCPUserManager.getInstance().isLogined()) {
            if (ZWCPUserManager.getInstance().hasPremium()) {
                planLabel.setText(R.string.zw_purchase_header_2);
                if (ZWCPUserInstance.sZW_SUPERPREMIUM.equals(ZWCPUserManager.getInstance().getVipType())) {
                    vipStatusText.setText(R.string.zw_pro_plan);
                    spaceLimitText.setText("15GB");
                    vipStatusTextSecondary.setText(R.string.zw_pro_plan);
                } else {
                    vipStatusText.setText(R.string.zw_standard_plan);
                    spaceLimitText.setText("5GB");
                    vipStatusTextSecondary.setText(R.string.zw_standard_plan);
                }
            } else {
                planLabel.setText(R.string.zw_basic_plan);
                vipStatusText.setText(R.string.zw_how_to_improve);
                spaceLimitText.setText("5GB");
                vipStatusTextSecondary.setText(R.string.zw_standard_plan);
            }
            SharedPreferences sharedPref = getActivity().getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
            // With nothing cached for this account, the total defaults to the smallest int value
            // as a long and used defaults to 0; both go to updateStorage unchanged until
            // loadCloudSpace replaces them.
            long spaceTotal = sharedPref.getLong(ZWCPUserManager.getInstance().getDatebaseId() + "CloudTotalSpace", -2147483648L);
            long spaceUsed = sharedPref.getLong(ZWCPUserManager.getInstance().getDatebaseId() + "CloudUsedSpace", 0);
            topView.updateStorage(spaceTotal, spaceUsed);

            loadCloudSpace();
        } else {
            planLabel.setText(R.string.zw_basic_plan);
            vipStatusText.setText(R.string.zw_how_to_improve);
            spaceLimitText.setText("5GB");
            vipStatusTextSecondary.setText(R.string.zw_standard_plan);
        }

        // Same threshold as the about button: a launchCount of 82 hides the badge, 83 shows it.
        vipBadge.setVisibility(ZWBaseApplication.launchCount <= 82 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ElreVan_Api_User.shareInstance().deleteObserver(this);
    }

    @Override
    public void onClick(View view) {
        // On first launch the tap is not acted on yet; the id travels to ZWPrivacyActivity and
        // comes back in onActivityResult under request code 1.
        if (((ZWBaseApplication) getActivity().getApplicationContext()).isFirstLaunch() == false) {
            handleMenuClick(view.getId());
        } else {
            // 显示协议页面
            Intent intent = new Intent(getActivity(), ZWPrivacyActivity.class);
            intent.putExtra("SwitchAppMode", true);
            intent.putExtra("FunctionItemId", view.getId());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // 用户信息状态发生了改变，通知我们更换界面内容
        if (observable == ElreVan_Api_User.shareInstance()) {
            refreshUserInfo();
        }
    }
}
