/*
 * Runs the main screen: four tabs (home, local, cloud, user) whose fragments are created the first
 * time each tab opens and are afterwards hidden and shown in one transaction per switch, with the
 * root background recoloured to match the page. On a fresh start onCreate may show the rate
 * prompt, sets the update check as pending and fetches the privacy reminder. Every onCreate checks
 * for forced logout, expired membership and crash reports, and each of these returns early on
 * first launch. Dialogs and activity launches started from network callbacks go through two static
 * queues that onResume binds to this instance and onPause unbinds. Runnables read the activity
 * back from activityHolder when they run. onResume registers this class as an observer and, after
 * 100 ms, re-checks the rate prompt, stores the current language and, once the network is
 * confirmed, runs the app-update check.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.View.ZWComplexButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWCrashReportFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWForceLogoutDialogFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWNumbershipExpiredFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWRateMeFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWUpdateAppFragment;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWCloudPageWrapperFragement;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWHomePageWrapperFragement;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWLocalPageWrapperFragement;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWZipFileFragement;
import com.BraroTra.ZWCAD.Fragment.Me.ZWUserFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.Utilities.ZWDrainageManager;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.loopj.android.http.RequestParams;

import app.error.ActivityTaskQueue;
import app.error.ErrorInfo;
import app.error.PermissionHelper;
import app.error.TaskQueueProvider;

import app.file.FileUtils2;
import app.file.UiTaskQueue;

import app.fileops.FileOperation;
import app.fileops.OpenFileOperation;

import tracking.TrackingReporter;

import java.io.File;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the ActivityDispatch callback target for the progress overlay and supplies the shared
 * task queue to callers. It also observes ClientManager and the user API between onResume and
 * onPause.
 */
public class ZWBaseMainActivity
        extends ZWBaseActivity
        implements ActivityDispatch.Callbacks, TaskQueueProvider, Observer {
    /**
     * Static, so a callback created by one instance reaches whichever instance onResume last
     * registered. onPause sets the held activity back to null.
     */
    public static ActivityTaskQueue activityHolder = new ActivityTaskQueue();
    /**
     * Carries the posted DialogFragment shows and is bound and unbound together with
     * activityHolder.
     */
    public static UiTaskQueue uiTaskQueue = new UiTaskQueue();
    private RelativeLayout root;
    private RelativeLayout progressLayout;
    private TextView progressText;
    /**
     * Set to true only on a fresh onCreate, and checkAppUpdate does nothing while it is false.
     * Server updateState 1 or 2 clears it. State 3 leaves it set, so each connected resume asks
     * the server again.
     */
    private boolean updateCheckPending;
    /**
     * Visible tab index: 0 home, 1 local, 2 cloud, 3 user. It is saved in onSaveInstanceState and
     * restored in onCreate before initViews reads it.
     */
    private int selectedTab;
    private ZWComplexButton homeTab;
    private ZWComplexButton localTab;
    private ZWComplexButton cloudTab;
    private ZWComplexButton userTab;
    /**
     * After recreation onCreate reattaches these by tag, so the tags used here must match the ones
     * in switchTab and getCloudFragment.
     */
    private ZWHomePageWrapperFragement homeFragment;
    private ZWLocalPageWrapperFragement localFragment;
    private ZWCloudPageWrapperFragement cloudFragment;
    private ZWUserFragment userFragment;
    /**
     * Bundle keys for the overlay visibility int, the overlay text and the tab index.
     */
    private final String pdVisibilityKey = "PdVisibility";
    private final String pdTextKey = "PdText";
    private final String selectedIndexKey = "SelectedIndex";
    /**
     * When true, the delayed resume task clears it and shows the rate dialog, provided the
     * application still asks for the prompt.
     */
    private boolean rateMePending = false;
    /**
     * Last applied background resource. It starts as mainPageBgColor, so a first setStatusColor
     * with that colour changes nothing.
     */
    private int currentStatusColor = R.color.mainPageBgColor;

    /**
     * Hands out the single static queue, so every caller shares the activity registered in
     * onResume.
     */
    @Override
    public ActivityTaskQueue getTaskQueue() {
        return activityHolder;
    }

    /**
     * The three dispatch callbacks drive the overlay: onMessage replaces the text, onReset shows
     * the overlay with empty text and onRefresh hides it.
     */
    @Override
    public void onMessage(String msg) {
        this.progressText.setText(msg);
    }

    @Override
    public void onReset() {
        this.progressLayout.setVisibility(View.VISIBLE);
        this.progressText.setText("");
    }

    @Override
    public void onRefresh() {
        // INVISIBLE keeps the overlay's layout slot. This visibility int is what
        // onSaveInstanceState stores and onCreate passes back to setVisibility.
        this.progressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Top, left and right insets become margins of the wrapper, while the bottom inset becomes
     * bottom padding. The wrapper's own background therefore reaches the bottom edge, and its
     * children stay above the inset.
     */
    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        RelativeLayout mainWrapper = (RelativeLayout) findViewById(R.id.mainwrapperculayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainWrapper.getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        params.rightMargin = right;
        mainWrapper.setLayoutParams(params);
        mainWrapper.setPadding(0, 0, 0, bottom);
    }

    /**
     * Shows the non-cancelable expired-membership dialog only when this is not the first launch,
     * the user is logged in, the application flag is still false and the account has no premium.
     */
    private void checkNumbershipExpired() {
        if (((ZWApplication) getApplicationContext()).isFirstLaunch()) {
            return;
        }
        if (!ZWCPUserManager.getInstance().isLogined()) {
            return;
        }

        if (((ZWApplication) getApplicationContext()).isNumbershipExpired()) {
            return;
        }
        // The flag is set before the dialog is posted, so a later onCreate returns at the check
        // above instead of queuing a second dialog.
        if (!ZWCPUserManager.getInstance().hasPremium()) {
            ((ZWApplication) getApplicationContext()).setNumbershipExpired(true);
            uiTaskQueue.post(new Runnable() {
                @Override
                public void run() {
                    DialogFragment fragment = new ZWNumbershipExpiredFragment();
                    fragment.setCancelable(false);
                    fragment.show(getFragmentManager(), null);
                }
            });
        }
    }

    /**
     * Asks the server whether this session must end. The request sends platform, channel when
     * known, version code, mapped language and user agent, plus the country code and login method
     * stored in the ZWLanuage preferences.
     */
    private void checkForceLogout() {
        if (((ZWApplication) getApplicationContext()).isFirstLaunch()) {
            return;
        }
        if (!ZWCPUserManager.getInstance().isLogined()) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("system", "android");
        String channel = ZWBaseApplication.getChannel();
        if (channel != null) {
            params.put("channel", channel);
        }
        params.put("versionCode", 82);
        params.put("lan", ElreVan_Api_Utility.mapLanuage());
        params.put("User-Agent", FileUtils2.getUserAgent(this));
        SharedPreferences pref = this.getSharedPreferences("ZWLanuage", Activity.MODE_PRIVATE);
        if (null != pref) {
            // Country falls back to the device locale's country and login method to an empty
            // string when they were never stored.
            params.put("countryCode", pref.getString("LastCountryCode", Locale.getDefault().getCountry()));
            params.put("loginMethod", pref.getString("LoginMethod", ""));
        }
        CadPocketsApiManager.getInstance().checkLogout(params, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject json, ErrorInfo error) {
                // A network error, a state of 0 or a missing data field ends silently. A dialog
                // appears only when data.isLogout is true.
                if (error != null) {
                    return;
                }
                int value = json.optInt("state");
                if (value == 0) {
                    return;
                }
                // data must be a JSON object, because it is cast to one at the isLogout check.
                Object obj = json.opt("data");
                if (obj == null) {
                    return;
                }

                // The server's own message wins, and an empty one falls back to the
                // accountExceedSessionNumber string.
                String msg = json.optString("mes");
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.accountExceedSessionNumber);
                }

                if (((JSONObject) obj).optBoolean("isLogout")) {
                    // msg is reassigned above, so it is copied into a local that never changes
                    // before the Runnable captures it.
                    String localMsg = msg;
                    uiTaskQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            ZWForceLogoutDialogFragment fragment = new ZWForceLogoutDialogFragment();
                            fragment.setCancelable(false);
                            fragment.setMessage(localMsg);
                            // The listener handed to the dialog logs out through ZWCPUserManager.
                            // When it fires is up to the dialog.
                            fragment.setListener(() -> clearUserSession());
                            fragment.show(getFragmentManager(), null);
                        }

                        private static void clearUserSession() {
                            ZWCPUserManager.getInstance().logout();
                        }
                    });
                }
            }
        });
    }

    /**
     * Skipped on first launch, on Google Play builds and while a user is logged in. Otherwise the
     * crash marker file at crashFilePath, if present, leads either to a direct report or to a
     * dialog asking the user.
     */
    private void checkCrashReport() {
        if (((ZWApplication) getApplicationContext()).isFirstLaunch()) {
            return;
        }

        if (ZWBaseApplication.isGooglePlayBuild()) {
            return;
        }

        if (ZWCPUserManager.getInstance().isLogined()) {
            return;
        }

        File file = new File(ZWBaseApplication.crashFilePath);
        if (!file.exists()) {
            return;
        }
        // The marker is removed before any reporting, so a crash triggers this path once even if
        // the report or dialog does not complete.
        file.delete();  // 进入判断后需要删除

        // A saved contact skips the dialog: the report goes out with that contact and getUmengId,
        // which is empty unless a subclass overrides it.
        String contact = ((ZWApplication) getApplicationContext()).getCrashContact();
        if (!TextUtils.isEmpty(contact)) {
            TrackingReporter.getInstance().reportCrash(contact, getUmengId());
            return;
        }

        uiTaskQueue.post(new Runnable() {
            @Override
            public void run() {
                DialogFragment fragment = ZWCrashReportFragment.newInstance(getUmengId());
                fragment.setCancelable(false);
                fragment.show(getFragmentManager(), null);
            }
        });
    }

    /**
     * Sends the stored privacy timestamp to the server. Any reply with no error, a non-zero state
     * and a data object then launches the privacy screen, whether or not it carries a reminder.
     * Called only from a fresh onCreate.
     */
    private void fetchReminder() {
        if (((ZWApplication) getApplicationContext()).isFirstLaunch()) {
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String timestamp = pref.getString(getString(R.string.preferenceTimestamp), null);
        // With no stored timestamp there is nothing to send, so no request is made.
        if (timestamp == null) {
            return;
        }

        RequestParams params = new RequestParams();
        // Play builds report platform "google" and all other builds report "android".
        params.put("platform", ZWBaseApplication.isGooglePlayBuild() ? "google" : "android");
        params.put("timestamp", timestamp);
        params.put("lan", ElreVan_Api_Utility.mapLanuage());
        CadPocketsApiManager.getInstance().updatePrivacyTimestamp(params, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject json, ErrorInfo error) {
                if (error != null) {
                    return;
                }
                int value = json.optInt("state");
                if (value == 0) {
                    return;
                }
                Object obj = json.opt("data");
                if (obj == null) {
                    return;
                }

                JSONObject data = (JSONObject) obj;
                Object reminder = data.opt("reminder");
                if (reminder != null) {
                    JSONObject reminderInfo = (JSONObject) reminder;
                    // optString yields an empty string for a missing key, so a reminder without
                    // content stores an empty value below.
                    String content = reminderInfo.optString("content");
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ZWBaseMainActivity.this);
                    SharedPreferences.Editor editor = pref.edit();
                    if (content != null) {
                        String lan = ElreVan_Api_Utility.mapLanuage();
                        // A mapped language of "cn", in any case, writes the CN key. Every other
                        // language shares the single "Other" key.
                        if (lan.equalsIgnoreCase("cn")) {
                            editor.putString(getString(R.string.preferenceReminderCN), content);
                        }
                        else {
                            editor.putString(getString(R.string.preferenceReminderOther), content);
                        }
                    }

                    // When urls is absent, only the reminder content is stored and the privacy URL
                    // keys keep their earlier values.
                    JSONObject urls = (JSONObject)reminderInfo.opt("urls");
                    if(urls != null) {
                        String privacyPolicy = urls.optString("privacyPolicyURL");
                        if(privacyPolicy != null) {
                            String lan = ElreVan_Api_Utility.mapLanuage();
                            if (lan.equalsIgnoreCase("cn")) {
                                editor.putString(getString(R.string.preferencePrivacyUrlCN), privacyPolicy);
                            }
                            else {
                                editor.putString(getString(R.string.preferencePrivacyUrlOther), privacyPolicy);
                            }
                        }
                    }
                    // commit writes synchronously, so the stored reminder is in place before the
                    // launch below is queued.
                    editor.commit();
                }

                String updateContent = data.optString("updateContent");
                // The Runnable uses whichever activity activityHolder holds when it runs, not the
                // instance that sent the request.
                activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        ZWBaseMainActivity activity = (ZWBaseMainActivity) activityHolder.getActivity();
                        Intent intent = new Intent(activity, ZWPrivacyActivity.class);
                        // An empty updateContent falls back to the message_new_privacy_policy
                        // string as the screen's text.
                        intent.putExtra("UpdateContent", !TextUtils.isEmpty(updateContent) ? updateContent : getString(R.string.message_new_privacy_policy));
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Queries the latest version only while updateCheckPending is set. An empty server message
     * becomes the ZWSystemNetworkUpdateTitle string, and replies without data.VersionInfo change
     * nothing.
     */
    private void checkAppUpdate() {
        if (!updateCheckPending) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("system", "android");
        String channel = ZWBaseApplication.getChannel();
        if (channel != null) {
            params.put("channel", channel);
        }
        params.put("versionCode", 82);
        params.put("lan", ElreVan_Api_Utility.mapLanuage());
        CadPocketsApiManager.getInstance().checkAppVersion(params, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject json, ErrorInfo error) {
                if (error != null) {
                    return;
                }
                String mes = json.optString("mes");
                if (TextUtils.isEmpty(mes)) mes = getString(R.string.ZWSystemNetworkUpdateTitle);
                JSONObject data = json.optJSONObject("data");
                if ((data != null) && (data.optJSONObject("VersionInfo") != null)) {

                    JSONObject versionInfo = data.optJSONObject("VersionInfo");
                    String url = versionInfo.optString("url");
                    String alignType = null;
                    // 0 = left, 1 = center, 2 = right
                    int textAlignment = 1;
                    // Alignment stays 1 (center) when style or text-align is missing or holds any
                    // other value. Matching ignores case, so "Right" gives 2.
                    if (versionInfo.optJSONObject("style") != null) {
                        alignType = versionInfo.optJSONObject("style").optString("text-align");

                        if (alignType != null) {
                            if (alignType.equalsIgnoreCase("left")) {
                                textAlignment = 0;
                            } else if (alignType.equalsIgnoreCase("center")) {
                                textAlignment = 1;
                            } else if (alignType.equalsIgnoreCase("right")) {
                                textAlignment = 2;
                            }
                        }
                    }

                    // The server versionCode is stored in launchCount, the alignment in
                    // pendingCount and the message in pendingPath, all static fields on
                    // ZWBaseApplication. Case 2 reads launchCount back to build its key.
                    ZWBaseApplication.launchCount = versionInfo.optInt("versionCode");
                    ZWBaseApplication.pendingCount = textAlignment;
                    ZWBaseApplication.pendingPath = mes;

                    // State 1 stops further checks without a dialog, and values other than 1, 2
                    // and 3 do nothing.
                    int updateState = versionInfo.optInt("updateState");
                    switch (updateState) {
                        case 1: {
                            updateCheckPending = false;
                            break;
                        }
                        // Shows the dialog at most once per server versionCode. For example, code
                        // 90 gives the key UpdateVersionCode90. A stored 1 returns at once;
                        // otherwise 1 is written first and then the dialog is shown with
                        // forceUpdate true.
                        case 2: {
                            updateCheckPending = false;
                            String key = "UpdateVersionCode" + ZWBaseApplication.launchCount;
                            SharedPreferences pref = ZWBaseMainActivity.this.getSharedPreferences("ZWLanuage", Activity.MODE_PRIVATE);
                            if (pref != null) {
                                boolean updated = (pref.getInt(key, 0) == 1);
                                if (updated) {
                                    return;
                                } else {
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putInt(key, 1);
                                    editor.commit();
                                }
                            }

                            showUpdateDialog(mes, true, url, textAlignment);
                            break;
                        }
                        // Shows the dialog with forceUpdate false on every check, because this
                        // case leaves updateCheckPending set.
                        case 3: {
                            showUpdateDialog(mes, false, url, textAlignment);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Subclass hook, empty here. onCreate calls it after checkForceLogout and before
     * checkNumbershipExpired.
     */
    protected void onInitData() {
    }

    /**
     * Binds the four tab buttons. Home, local and user switch directly. The cloud button first
     * opens the privacy screen on first launch (request 1), and onActivityResult selects the cloud
     * tab when that screen returns RESULT_OK.
     */
    private void initViews() {
        this.root = (RelativeLayout) findViewById(R.id.mainpagerootculayout);
        homeTab = (ZWComplexButton) findViewById(R.id.home);
        homeTab.bindViews(R.id.icon, R.id.text);
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });
        localTab = (ZWComplexButton) findViewById(R.id.local);
        localTab.bindViews(R.id.mypc_icon, R.id.mypc_text);
        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });
        cloudTab = (ZWComplexButton) findViewById(R.id.cloud);
        cloudTab.bindViews(R.id.hoodie_icon, R.id.hoodie_text);
        cloudTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZWBaseApplication app = (ZWBaseApplication) getApplicationContext();
                if (app.isFirstLaunch()) {
                    Intent intent = new Intent(ZWBaseMainActivity.this, ZWPrivacyActivity.class);
                    intent.putExtra("SwitchAppMode", true);
                    startActivityForResult(intent, 1);
                } else {
                    selectCloudTab();
                }
            }
        });
        userTab = (ZWComplexButton) findViewById(R.id.user);
        userTab.bindViews(R.id.user_icon, R.id.user_text);
        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(3);
            }
        });
        // Runs after onCreate has restored selectedTab, so the buttons match the restored tab.
        this.updateTabs();
    }

    /**
     * Receives the result of the app-config fetch started when the cloud tab opens. It shows the
     * cloud drainage.
     */
    private void onDrainageChanged(boolean shouldShow) {
        ZWDrainageManager.getInstance().showCloudDrainage(this);
    }

    /**
     * Exactly one button is selected for indices 0 to 3. Any other value leaves all four
     * unselected.
     */
    private void updateTabs() {
        homeTab.setSelected(this.selectedTab == 0);
        localTab.setSelected(this.selectedTab == 1);
        cloudTab.setSelected(this.selectedTab == 2);
        userTab.setSelected(this.selectedTab == 3);
    }

    /**
     * Shared by the cloud button and the request-1 result in onActivityResult.
     */
    private void selectCloudTab() {
        switchTab(2);
    }

    /**
     * Posts a non-cancelable update dialog. testAlignment uses the 0 left, 1 center, 2 right codes
     * from checkAppUpdate.
     */
    private void showUpdateDialog(String mes, boolean forceUpdate, String url, int testAlignment) {
        uiTaskQueue.post(new Runnable() {
            @Override
            public void run() {
                DialogFragment fragment = ZWUpdateAppFragment.newInstance(mes, forceUpdate, url, testAlignment);
                fragment.setCancelable(false);
                fragment.show(getFragmentManager(), null);
            }
        });
    }

    /**
     * Recomputes the background for the current tab and shows the toolbar again, undoing
     * hideToolbar. Tab 1 uses mainPageBgColor only while its file list is visible, and tab 2 or
     * any other index uses myTitlebarColor.
     */
    public void updateStatusColor() {
        switch (selectedTab) {
            case 0: {
                setStatusColor(R.color.mainPageBgColor);
                break;
            }
            case 1: {
                if ((localFragment != null) && localFragment.isLocalFileListVisible()) {
                    setStatusColor(R.color.mainPageBgColor);
                }
                else {
                    setStatusColor(R.color.myTitlebarColor);
                }
                break;
            }
            case 2: {
                setStatusColor(R.color.myTitlebarColor);
                break;
            }
            default: {

                setStatusColor(R.color.myTitlebarColor);
                break;
            }
        }

        findViewById(R.id.toolbarlayout).setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the cloud fragment from the cached field, then by tag, and otherwise creates it in
     * cloud_content. commit only schedules the add, so the cached field is what later calls find,
     * not a fresh tag lookup.
     */
    public ZWCloudPageWrapperFragement getCloudFragment() {
        if (this.cloudFragment == null) {
            this.cloudFragment = (ZWCloudPageWrapperFragement) getFragmentManager().findFragmentByTag("CloudPageWrapperFragement");
            if (this.cloudFragment == null) {
                this.cloudFragment = new ZWCloudPageWrapperFragement();
                getFragmentManager().beginTransaction().add(R.id.cloud_content, this.cloudFragment, "CloudPageWrapperFragement").commit();
            }
        }
        return this.cloudFragment;
    }

    public void handlePushBundle(String title, String url, int activityId) {
        if (url.startsWith("zwcad://buyFeature")) {
            ZWCPUserManager.getInstance().openPurchasePage(this);
            return;
        }

        ((ZWApplication) getApplicationContext()).fetchActivityList();
        activityHolder.post(new Runnable() {
            @Override
            public void run() {
                ZWBaseMainActivity activity = (ZWBaseMainActivity) activityHolder.getActivity();
                Intent intent = new Intent(activity, ZWCPWebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("IntentTag", 10);
                intent.putExtra("PushBundle", activity.getIntent().getBundleExtra("PushBundle"));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Notifies only an existing cloud fragment and never creates one.
     */
    public void refreshCloud() {
        if (null != cloudFragment) {
            cloudFragment.onDatabaseChanged();
        }
    }

    /**
     * Subclass hook, run by the delayed resume task when this is not the first launch, before the
     * app config is fetched.
     */
    protected void onAppResumed() {
    }

    /**
     * Per-instance flag set when reportBoot or the connected resume callback starts an upload, so
     * neither path uploads twice for this instance.
     */
    private boolean logUploaded = false;

    /**
     * The empty default makes reportBoot omit umengId and gives the crash report an empty id.
     */
    protected String getUmengId() {
        return "";
    }

    /**
     * Records a "boot" event with account id (empty when logged out), product name, version,
     * language, premium flag and Unix seconds. For example, 1234567890123 ms becomes 1234567890.
     * The upload starts now only if the terminal action URL is already known; otherwise the resume
     * callback starts it.
     */
    protected void reportBoot() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("accountId", (ZWCPUserManager.getInstance().getLoginId() == null) ? "" : ZWCPUserManager.getInstance().getLoginId());
            extra.put("product_name", "ZWCAD mobile");
            extra.put("product_version", ((ZWApplication) getApplicationContext()).getVersionName());
            extra.put("language", Locale.getDefault().getLanguage());
            extra.put("isProUser", ZWCPUserManager.getInstance().hasPremium());
            extra.put("time", System.currentTimeMillis() / 1000);
            String umengId = getUmengId();
            if (!TextUtils.isEmpty(umengId)) {
                extra.put("umengId", umengId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingReporter.getInstance().addRecord("boot", extra, false);
        if (!TextUtils.isEmpty(CadPocketsApiManager.getInstance().getTerminalActionUrl())) {
            logUploaded = true;
            TrackingReporter.getInstance().upload();
        }
    }

    /**
     * On API 33 and later, requests POST_NOTIFICATIONS with code 10011 only if it is neither
     * granted nor already requested. onActivityResult maps RESULT_OK for 10011 to
     * onLicenseStateChanged(true).
     */
    protected void requestNotificationPermission() {
        //Android13.0适配，通知权限授权
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionHelper.isPermissionGranted(this, "android.permission.POST_NOTIFICATIONS")
                    && !PermissionHelper.wasPermissionRequested(this, 10011) ) {

                PermissionHelper.startPermissionActivity(this, 10011, true);
            }
        }
    }

    /**
     * Does nothing when the tab is already selected. Otherwise it posts a refresh dispatch, hides
     * the old fragment, adds or shows the new one in a single transaction and updates the buttons.
     * Revisited fragments refresh themselves: home via refreshLatest, cloud via onDatabaseChanged,
     * user via refreshUserInfo.
     */
    public void switchTab(final int selectedIndex) {
        if (this.selectedTab == selectedIndex) {
            return;
        }

        activityHolder.post(new Runnable() {
            @Override
            public void run() {
                ActivityDispatch.dispatchRefresh(activityHolder.getActivity());
            }
        });

        FragmentTransaction transaction;
        transaction = this.getFragmentManager().beginTransaction();
        // The old index must be read before it is overwritten below, or the previously visible
        // fragment would stay shown.
        switch (this.selectedTab) {
            case 0: {
                transaction.hide(this.homeFragment);
                break;
            }
            case 1: {
                transaction.hide(this.localFragment);
                break;
            }
            case 2: {
                transaction.hide(this.cloudFragment);
                break;
            }
            case 3: {
                transaction.hide(this.userFragment);
                break;
            }
        }

        this.selectedTab = selectedIndex;
        switch (this.selectedTab) {
            case 0: {
                if (this.homeFragment == null) {
                    homeFragment = new ZWHomePageWrapperFragement();
                    transaction.add(R.id.home_content, this.homeFragment, "HomePageWrapperFragement");
                }
                else {
                    transaction.show(this.homeFragment);
                    this.homeFragment.refreshLatest();
                }
                setStatusColor(R.color.mainPageBgColor);
                break;
            }
            case 1: {
                if (this.localFragment == null) {
                    this.localFragment = new ZWLocalPageWrapperFragement();
                    transaction.add(R.id.local_content, this.localFragment, "LocalPageWrapperFragement");
                    // A newly added local or cloud fragment gets mainPageBgColor. An existing one
                    // takes its colour from whether its list is visible.
                    setStatusColor(R.color.mainPageBgColor);
                }
                else {
                    transaction.show(this.localFragment);
                    if (this.localFragment.isLocalFileListVisible()) {
                        setStatusColor(R.color.mainPageBgColor);
                    }
                    else {
                        setStatusColor(R.color.myTitlebarColor);
                    }
                }
                break;
            }
            case 2: {
                if (this.cloudFragment == null) {
                    this.cloudFragment = new ZWCloudPageWrapperFragement();
                    transaction.add(R.id.cloud_content, this.cloudFragment, "CloudPageWrapperFragement");
                    setStatusColor(R.color.mainPageBgColor);
                }
                else {
                    transaction.show(this.cloudFragment);
                    this.cloudFragment.onDatabaseChanged();
                    if (this.cloudFragment.isCloudListVisible()) {
                        setStatusColor(R.color.mainPageBgColor);
                    }
                    else {
                        setStatusColor(R.color.myTitlebarColor);
                    }
                }

                // If the config already enabled cloud drainage it is shown at once; otherwise the
                // config is fetched first and onDrainageChanged shows it.
                if (ZWDrainageManager.cloudDrainageEnabled) {
                    ZWDrainageManager.getInstance().showCloudDrainage(this);
                }
                else {
                    CadPocketsApiManager.getInstance().fetchAppConfig((shouldShow) -> onDrainageChanged(shouldShow));
                }
                break;
            }
            case 3: {
                if (this.userFragment == null) {
                    this.userFragment = new ZWUserFragment();
                    transaction.add(R.id.user_content, this.userFragment, "UserFragment");
                }
                else {
                    transaction.show(this.userFragment);
                    this.userFragment.refreshUserInfo();
                }
                setStatusColor(R.color.mainPageBgColor);
                break;
            }
        }

        // commit only schedules the transaction, while updateTabs changes the buttons immediately.
        transaction.commit();
        this.updateTabs();
    }

    /**
     * Posted through uiTaskQueue so the dialog is shown through this queue rather than from the
     * caller.
     */
    public void showRateMeDialog() {
        uiTaskQueue.post(new Runnable() {
            @Override
            public void run() {
                DialogFragment fragment = new ZWRateMeFragment();
                fragment.setCancelable(false);
                fragment.show(getFragmentManager(), null);
            }
        });
    }

    /**
     * Skips the repaint when the id equals the last one applied. getColor turns the resource id
     * into the colour value.
     */
    public void setStatusColor(int id) {
        if (this.currentStatusColor != id) {
            root.setBackgroundColor(getResources().getColor(id));
            this.currentStatusColor = id;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById and initViews can find any view.
        this.setContentView(R.layout.zw__main_page);
        this.setupWindow();
        ZWBaseApplication app = (ZWApplication) this.getApplicationContext();

        progressLayout = findViewById(R.id.progressbar_wrapper);
        progressText = findViewById(R.id.progressbar_text);
        // Restores the overlay visibility, its text and the tab. A fresh start begins on tab 0.
        if (savedInstanceState != null) {
            progressLayout.setVisibility(savedInstanceState.getInt(this.pdVisibilityKey));
            progressText.setText(savedInstanceState.getString(this.pdTextKey));
            this.selectedTab = savedInstanceState.getInt(this.selectedIndexKey);
        }
        else {
            this.selectedTab = 0;
        }

        this.initViews();

        // The FragmentManager re-creates fragments after recreation, so the fields are re-linked
        // by tag instead of creating duplicates.
        this.homeFragment = (ZWHomePageWrapperFragement) this.getFragmentManager().findFragmentByTag("HomePageWrapperFragement");
        this.localFragment = (ZWLocalPageWrapperFragement) this.getFragmentManager().findFragmentByTag("LocalPageWrapperFragement");
        this.cloudFragment = (ZWCloudPageWrapperFragement) this.getFragmentManager().findFragmentByTag("CloudPageWrapperFragement");
        this.userFragment = (ZWUserFragment) this.getFragmentManager().findFragmentByTag("UserFragment");

        // Home is added here because a fresh start already has selectedTab 0, and switchTab(0)
        // would return without adding it.
        if (this.homeFragment == null) {
            this.homeFragment = new ZWHomePageWrapperFragement();
            FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
            transaction.add(R.id.home_content, this.homeFragment, "HomePageWrapperFragement");
            transaction.commit();
        }

        // Only a fresh start queues the rate prompt, arms the update check, resets the session,
        // fetches the activity list and runs the privacy reminder. A restored instance only resets
        // the session.
        if (savedInstanceState == null) {
            if (app.shouldShowRatePrompt()) {
                this.rateMePending = false;
                this.showRateMeDialog();
            }
            this.updateCheckPending = true;

            ((ZWApplication) this.getApplicationContext()).resetSession();
            ((ZWApplication) this.getApplicationContext()).fetchActivityList();
            this.fetchReminder();
        }
        else {
            ((ZWApplication) this.getApplicationContext()).resetSession();
        }

        // A push that launches the activity is handled here, while later pushes arrive through
        // onNewIntent.
        Intent intent = this.getIntent();
        Bundle pushData = intent.getBundleExtra("PushBundle");
        if (null != pushData) {
            this.handlePushBundle(pushData.getString("ActivityTitle"), pushData.getString("ActivityUrl"), pushData.getInt("ActivityID"));
        }

        // Order of the start-up checks: forced-logout request, subclass hook, membership expiry,
        // then crash report.
        checkForceLogout();
        onInitData();

        checkNumbershipExpired();

        checkCrashReport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because the Runnable posted by handlePushBundle reads PushBundle
        // from getIntent.
        setIntent(intent);
        Bundle pushData = intent.getBundleExtra("PushBundle");

        if (null != pushData) {
            this.handlePushBundle(pushData.getString("ActivityTitle"), pushData.getString("ActivityUrl"), pushData.getInt("ActivityID"));
        }
    }

    @Override
    public void onPause() {
        // The queues are unbound before super.onPause, and both observers are removed, which
        // mirrors onResume.
        activityHolder.setActivity(null);
        uiTaskQueue.setActivity(null);
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
        ClientManager.getInstance().deleteObserver(this);
        ElreVan_Api_User.shareInstance().deleteObserver(this);

    }

    @Override
    public void onResume() {
        // Observers are added before super.onResume, and the queues are bound after it. The
        // delayed task then works on whatever activityHolder holds 100 ms later.
        ElreVan_Api_Utility.onResume(this);
        ElreVan_Api_User.shareInstance().addObserver(this);
        ClientManager.getInstance().addObserver(this);

        super.onResume();
        activityHolder.setActivity(this);
        uiTaskQueue.setActivity(this);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ZWBaseMainActivity activity = (ZWBaseMainActivity) activityHolder.getActivity();
                // A null activity means onPause ran during the delay, so the task stops.
                if (activity == null) return;
                ZWBaseApplication app = (ZWApplication) activity.getApplicationContext();
                if (activity.rateMePending) {
                    if (app.shouldShowRatePrompt()) {
                        activity.rateMePending = false;
                        activity.showRateMeDialog();
                    }
                }

                SharedPreferences pref = ZWBaseMainActivity.this.getSharedPreferences("ZWLanuage", Activity.MODE_PRIVATE);
                String currLan = null;
                if (pref != null) {
                    currLan = pref.getString("LastLanuage", null);
                }
                String newLan = ElreVan_Api_Utility.mapLanuage();
                // Writes the mapped language when none is stored or it differs ignoring case. For
                // example, a stored "EN" with current "en" writes nothing.
                if ((currLan == null) || (currLan.compareToIgnoreCase(newLan) != 0)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("LastLanuage", newLan);
                    editor.commit();
                }

                // The rest is skipped on first launch. When the network is confirmed, the callback
                // runs the update check on the current activity, refreshes premium state, uploads
                // the boot log once and shows the login drainage.
                if (!app.isFirstLaunch()) {
                    activity.onAppResumed();
                    CadPocketsApiManager.getInstance().fetchAppConfig(new CadPocketsApiManager.NetworkCheckCallback() {
                        @Override
                        public void onNetworkChecked(boolean connected) {
                            if (!connected) {
                                return;
                            }
                            ZWBaseMainActivity activity = (ZWBaseMainActivity) activityHolder.getActivity();
                            if (activity != null) {
                                activity.checkAppUpdate();
                            }
                            ZWCPUserManager.getInstance().refreshPremiumState(false);
                            if ((!logUploaded) && !TextUtils.isEmpty(CadPocketsApiManager.getInstance().getTerminalActionUrl())) {
                                logUploaded = true;
                                TrackingReporter.getInstance().upload();
                            }


                            ZWDrainageManager.getInstance().showLoginDrainage(ZWBaseMainActivity.this);

                        }
                    });

                    // Country detection does not run while isShowingNewFeature is set.
                    if (!ZWBaseApplication.isShowingNewFeature) {
                        CadPocketsApiManager.getInstance().detectCountry();
                    }
                }
            }
        }, 100);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These values feed the restore branch in onCreate.
        outState.putInt(this.pdVisibilityKey, this.progressLayout.getVisibility());
        outState.putString(this.pdTextKey, this.progressText.getText().toString());
        outState.putInt(this.selectedIndexKey, this.selectedTab);
    }

    /**
     * A ClientManager notification starts an OpenFileOperation that asks for re-authentication of
     * the ZWClient passed as arg, hosted by activityHolder and showing its own errors.
     * Notifications from the user API do nothing here.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof ClientManager) {
            OpenFileOperation op = new OpenFileOperation();
            op.requestReAuth();
            op.setSourceClient((ZWClient)arg);
            op.setHost(activityHolder);
            op.setShowErrors(true);
            op.start(new FileOperation.OperationListener() {
                @Override
                public void onSuccess() {
                    // Success and error each post an empty Runnable to activityHolder, so neither
                    // outcome changes this screen.
                    activityHolder.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onError(ErrorInfo error) {
                    activityHolder.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });

            // observable is an instance of ClientManager
        }
    }

    /**
     * Request codes: 1106 with RESULT_OK updates the app, and 1001 with result code 1 logs out and
     * pops the back stack. Code 1 with RESULT_OK selects the cloud tab. Code 1303 with RESULT_OK
     * opens premium details for the returned FeatureName. Code 10011 with RESULT_OK reports a
     * licence state change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1106) {
            if (resultCode == Activity.RESULT_OK) {
                ZWApplication.updateApp(this);
            }
        }
        else if (requestCode == 1001) {
            if (resultCode == 1) {
                ZWCPUserManager.getInstance().logout();
                this.getFragmentManager().popBackStack();
            }
        }
        else if (requestCode == 1){
            if (resultCode == Activity.RESULT_OK) {
                selectCloudTab();
            }
        }
        else if (requestCode == 1303) {
            if (resultCode == Activity.RESULT_OK) {
                String featureName = data.getStringExtra("FeatureName");
                ZWCPUserManager.getInstance().showPremiumVersionDetailFromActivity(this, featureName, null);
            }
        }
        else if (requestCode == 10011) {
            if (resultCode == Activity.RESULT_OK) {
                ZWBaseApplication app = (ZWBaseApplication) this.getApplicationContext();
                app.onLicenseStateChanged(true);
            }
        }
    }

    /**
     * A hidden toolbar first sends back to the tab's own handler: handleLeftClick for home,
     * refreshFileList for local and cloud. The local tab then steps up in the zip view or pops its
     * child stack, and the cloud tab pops its child stack.
     */
    @Override
    public void onBackPressed() {
        switch (this.selectedTab) {
            case 0: {
                if (this.findViewById(R.id.toolbarlayout).getVisibility() != View.VISIBLE) {
                    this.homeFragment.handleLeftClick();
                    return;
                }
                break;
            }
            case 1: {
                if (this.findViewById(R.id.toolbarlayout).getVisibility() != View.VISIBLE) {
                    this.localFragment.refreshFileList();
                    return;
                }

                // The zip view takes priority over the child back stack, so back walks up the
                // archive before leaving it.
                if (this.localFragment.isZipFileVisible() && this.localFragment.getZipFileFragment() != null) {
                    ZWZipFileFragement fragement = (ZWZipFileFragement) this.localFragment.getZipFileFragment();
                    fragement.navigateUp();
                    return;
                }
                else if (localFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    localFragment.getChildFragmentManager().popBackStack();
                    return;
                }
                break;
            }
            case 2: {
                if (this.findViewById(R.id.toolbarlayout).getVisibility() != View.VISIBLE) {
                    this.cloudFragment.refreshFileList();
                    return;
                }
                else {
                    if (cloudFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        cloudFragment.getChildFragmentManager().popBackStack();
                        return;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }

        // Unhandled back opens the launcher home screen instead of calling super, so the activity
        // is moved behind the launcher rather than finished.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(startMain);
    }

    /**
     * Counterpart of updateStatusColor. onBackPressed reads this toolbar visibility to decide
     * whether a tab handles back itself.
     */
    public void hideToolbar() {
        setStatusColor(R.color.myTitlebarColor);
        findViewById(R.id.toolbarlayout).setVisibility(View.GONE);
    }
}
