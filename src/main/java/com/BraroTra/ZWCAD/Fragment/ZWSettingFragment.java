/*
 * Builds the app's settings screen and keeps it in sync: switches for privacy consent,
 * notifications, error reports and passcode lock, plus rows that open web pages, the store, a
 * nested permission screen and account pages. refreshSettingsViews and refreshNotificationSwitch
 * read the default SharedPreferences and system state into the checkboxes. Listeners write user
 * changes back, or launch other activities for a result. Every such result comes back through
 * onActivityResult, which re-reads all views before acting on request codes 101, 102 and 103. The
 * instance is retained, so its listener fields and tap timestamps outlive re-creation of the
 * views.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import app.error.ToastHelper;
import app.lifecycle2.TrackerManager;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWPrivacyActivity;
import com.BraroTra.ZWCAD.Activity.ZWWebActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.Utilities.ZWJumpToAppStoreManager;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import tips.ActionTipHelper;

import org.wordpress.passcodelock.ZWPasscodeManagePasswordActivity;

public class ZWSettingFragment extends Fragment {

    /**
     * Kept as fields so the refresh methods can detach and reattach them around programmatic
     * setChecked calls. Both are null until onCreateView assigns them.
     */
    CompoundButton.OnCheckedChangeListener policySwitchListener;
    CompoundButton.OnCheckedChangeListener notificationSwitchListener;

    /**
     * Sliding window of the last ten tap times on the logo, with the oldest at index 0. Zero means
     * no tap has been recorded in that slot yet.
     */
    long[] clickTimestamps = new long[10];

    // Shows the channel ID after ten taps within two seconds.
    private void checkRapidClicks(int clickCount, long millis) {
        // Shifts every timestamp one slot left, dropping the oldest, then stores the current time
        // in the last slot. The check asks whether the tap from ten taps ago is at most 2000 ms
        // old. For taps every 200 ms from 5000 to 6800, slot 0 holds 5000, and 5000 >= 6800 -
        // 2000, so the ID shows. Resetting the array afterwards means ten more taps are needed
        // before it shows again.
        System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
        clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();

        if (clickTimestamps[0] >= SystemClock.uptimeMillis() - 2000L) {
            clickTimestamps = new long[10];

            String channelID = ZWBaseApplication.readChannelProperty();
            if (channelID != null && !channelID.equalsIgnoreCase("")) {
                ToastHelper.showMessage2(String.format("ChannelID: %s", channelID));
            }

        }
    }

    /**
     * Syncs the notification checkbox with the system notification permission. With bCheckState
     * false it only displays: the box is checked when the system allows notifications and the
     * stored preference (default true) is on, otherwise unchecked. With bCheckState true, used
     * after returning from system settings, it also stores whether the system now allows
     * notifications and reports that to the application.
     */
    private void refreshNotificationSwitch(View view, boolean bCheckState) {
        CheckBox notificationSwitch = (CheckBox) view.findViewById(R.id.notification_switch);
        // The listener is removed first so the setChecked calls below don't run it, which would
        // open the settings screen or rewrite the preference. It is reattached at the end.
        notificationSwitch.setOnCheckedChangeListener(null);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (bCheckState) {
            SharedPreferences.Editor editor = sharedPref.edit();
            boolean bNotificationEnable = true;
            if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                // When the system still blocks notifications, the box is left as is, because the
                // listener already unchecked it before opening the settings screen.
                notificationSwitch.setChecked(true);
            }
            else {
                bNotificationEnable = false;
            }
            editor.putBoolean(getResources().getString(R.string.ZWNotificationKey), bNotificationEnable);
            editor.commit();
            ZWBaseApplication elreVan = (ZWBaseApplication)getActivity().getApplicationContext();
            elreVan.onLicenseStateChanged(bNotificationEnable);
        }
        else {
            if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                boolean bNotificationEnable = sharedPref.getBoolean(getResources().getString(R.string.ZWNotificationKey), true);
                notificationSwitch.setChecked(bNotificationEnable);
            }
            else {
                notificationSwitch.setChecked(false);
            }
        }
        notificationSwitch.setOnCheckedChangeListener(notificationSwitchListener);
    }

    /**
     * The change-password row is shown only while a passcode is enabled.
     */
    private void refreshPasscodeSwitch(View view) {
        boolean tracked = TrackerManager.getInstance().getTracker().isPasscodeEnabled();
        CheckBox cbx = (CheckBox) view.findViewById(R.id.passcode_switch);
        cbx.setChecked(tracked);
        View viewChangePwd = view.findViewById(R.id.action_change_password);
        viewChangePwd.setVisibility(tracked ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-reads all stored settings into the views. It runs on creation and after every activity
     * result, since a returning screen may have changed consent, passcode or preferences.
     */
    private void refreshSettingsViews(View view) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        boolean isAgreePolicyBtn = sharedPref.getBoolean(getResources().getString(R.string.ZWConsentPolicyKey), false );
        TextView textTitle = (TextView) view.findViewById(R.id.lab_privacy_title);
        if (isAgreePolicyBtn) {
            textTitle.setText(R.string.BrowsePrivacyPolicy);
        }
        else {
            textTitle.setText(R.string.AgreePrivacyPolicy);
        }

        // The policy box is always shown checked, and tapping it only opens the privacy screen,
        // whose outcome arrives as request 101. The listener is detached so this forced setChecked
        // doesn't start that screen.
        CheckBox cbxPrivacyPolicy = (CheckBox) view.findViewById(R.id.policy_switch);
        cbxPrivacyPolicy.setOnCheckedChangeListener(null);
        cbxPrivacyPolicy.setChecked(true);
        cbxPrivacyPolicy.setOnCheckedChangeListener(policySwitchListener);


        CheckBox errorReportSwitch = (CheckBox) view.findViewById(R.id.error_report_switch);
        boolean bErrorReportEnable = sharedPref.getBoolean(getResources().getString(R.string.ZWAutoReportKey), false);
        errorReportSwitch.setChecked(bErrorReportEnable);

        // The label reads, for example, V2.1.0 when the application's version name is 2.1.0.
        ZWBaseApplication elreVan = (ZWApplication)getActivity().getApplicationContext();
        TextView tvAppVersion = (TextView)view.findViewById(R.id.app_version);
        tvAppVersion.setText("V" + elreVan.getVersionName());

        refreshPasscodeSwitch(view);
    }


    /**
     * Logged-in users get a URL fetched through a callback and opened in the in-app web page.
     * Everyone else goes to the user manager's web page with argument 8.
     */
    private void openAccountPage() {
        if (ZWCPUserManager.getInstance().isLogined()) {
            CadPocketsApiManager.getInstance().fetchStatisticUrl(new CadPocketsApiManager.UrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    openWebPage(url);
                }
            });
        }
        else {
            ZWCPUserManager.getInstance().openWebPage(getActivity(), 8);

        }
    }

    /**
     * Opens the URL inside ZWWebActivity via the webUrl extra, without waiting for a result.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(getActivity(), ZWWebActivity.class);
        intent.putExtra("webUrl", url);
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Views are refreshed before the request code is checked, so returns from the passcode
        // screens (requests 0, 1 and 2) and from every other screen show current state.
        refreshSettingsViews(getView());

        boolean bRevokeResult = false;
        if (data != null){
            bRevokeResult = data.getBooleanExtra("RevokeResult", false);
        }
        // Request 101 cancelled with the RevokeResult extra set closes every activity through the
        // application. Without that extra, or with another result code, nothing more happens.
        if (requestCode == 101 && resultCode == Activity.RESULT_CANCELED ) {
            if (bRevokeResult){
                ZWBaseApplication elreVan = (ZWBaseApplication)getActivity().getApplicationContext();
                elreVan.finishAllActivities();
            }
        }
        else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            openAccountPage();
        }
        else if (requestCode == 102 ) {
            refreshNotificationSwitch(getView(), true);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so the listener fields and clickTimestamps
        // persist while onCreateView builds a new view tree.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.settingfragment, container, false);

        ZWCommonActionbarCenter actionbarCenter = (ZWCommonActionbarCenter) rootView.findViewById(R.id.action_bar_center);
        actionbarCenter.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        actionbarCenter.getRightBtn().setVisibility(View.GONE);

        ActionTipHelper.showPremiumMark(getActivity(), rootView.findViewById(R.id.setting_passcode), "PasswordLock");

        // These refreshes run before the listeners below are built, so on first creation they
        // reattach a null field. The explicit setOnCheckedChangeListener calls further down are
        // what wire the boxes, and they must stay after the listener assignments.
        refreshSettingsViews(rootView);

        refreshNotificationSwitch(rootView, false);

        // Undoes the user's toggle so the box stays checked, then opens the privacy screen in
        // switch mode. RevokeAgreePolicy is the inverse of the stored consent, for example true
        // when no consent is stored. The result returns as request 101.
        policySwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CheckBox cbx = (CheckBox) compoundButton;
                cbx.setChecked(true);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean isAgreePolicy = sharedPref.getBoolean(getResources().getString(R.string.ZWConsentPolicyKey), false );

                Intent intent = new Intent(getActivity(), ZWPrivacyActivity.class);
                intent.putExtra("SwitchAppMode", true);
                intent.putExtra("RevokeAgreePolicy", !isAgreePolicy);
                startActivityForResult(intent, 101);
            }
        };
        CheckBox cbxPrivacyPolicy = (CheckBox) rootView.findViewById(R.id.policy_switch);
        cbxPrivacyPolicy.setOnCheckedChangeListener(policySwitchListener);

        notificationSwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The toggle takes effect directly only on non-Google-Play builds where the system
                // allows notifications: the application is told the new state and the state is
                // stored. In every other case the box is reset to unchecked and the user is sent
                // to system settings, which return as request 102.
                if (!ZWBaseApplication.isGooglePlayBuild() && NotificationManagerCompat.from(getActivity()).areNotificationsEnabled())
                {
                    ZWBaseApplication elreVan = (ZWBaseApplication)getActivity().getApplicationContext();
                    if (b)
                    {
                        elreVan.onLicenseStateChanged(true);
                    }
                    else
                    {
                        elreVan.onLicenseStateChanged(false);
                    }
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean(getResources().getString(R.string.ZWNotificationKey), b);
                    editor.commit();
                }
                else {
                    CheckBox cbx = (CheckBox) compoundButton;
                    cbx.setChecked(false);

                    ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());

                    // Android 8.0 and later open the app's notification settings page, falling
                    // back to the app details page if that launch throws. Older versions go
                    // straight to the app details page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                            intent.putExtra(Settings.EXTRA_CHANNEL_ID, getActivity().getApplicationInfo().uid);
                            startActivityForResult(intent, 102);
                        } catch (Exception e) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 102);
                        }
                    }
                    else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 102);
                    }
                }
            }
        };
        CheckBox cbxNotification = (CheckBox) rootView.findViewById(R.id.notification_switch);
        cbxNotification.setOnCheckedChangeListener(notificationSwitchListener);


        View viewPermission = rootView.findViewById(R.id.action_Permission);
        viewPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Swaps the permission settings fragment into the activity's tlayout container and
                // adds it to the back stack, so Back returns to this screen. The enter and
                // pop-enter animations slide in from the right and from the left.
                FragmentTransaction fragmentTransaction =
                        getActivity().getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, 0, R.animator.slide_in_left, 0);

                ZWPermissionSettingFragment settingsFragment = new ZWPermissionSettingFragment();
                fragmentTransaction.replace(R.id.tlayout, settingsFragment, "PermissionSetting");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        CheckBox errorReportCbx = (CheckBox) rootView.findViewById(R.id.error_report_switch);
        errorReportCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPref.edit();
                CheckBox cbx = (CheckBox) compoundButton;
                // Stores the box's new state, which is the same value as b.
                editor.putBoolean(getResources().getString(R.string.ZWAutoReportKey), cbx.isChecked());
                editor.commit();
            }
        });

        CheckBox switchPasscode = (CheckBox) rootView.findViewById(R.id.passcode_switch);
        // A click listener, not a check listener: by the time it runs the box has already toggled,
        // so isChecked is the requested state. The toggle is undone at once. The box changes only
        // when onActivityResult refreshes it from the tracker after the passcode screen returns.
        switchPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cbx = (CheckBox)view;
                boolean isChecked = cbx.isChecked();
                cbx.setChecked(!isChecked);

                if (isChecked) { // 去开启
                    // Turning the passcode on requires the premium feature check to pass before
                    // the passcode screen opens with type 0 and request 0. Turning it off opens
                    // the screen with type 1 and request 1.
                    ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "PasswordLock", new Runnable(){
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), ZWPasscodeManagePasswordActivity.class);
                            intent.putExtra("type", 0);
                            startActivityForResult(intent, 0);
                        }
                    });

                }
                else { // 去关闭
                    Intent intent = new Intent(getActivity(), ZWPasscodeManagePasswordActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 1);
                }
            }
        });


        View viewChangePassword = rootView.findViewById(R.id.action_change_password);
        // This row is visible only while a passcode is enabled. Its return as request 2 just
        // triggers the refresh in onActivityResult.
        viewChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to 校验旧密码
                Intent intent = new Intent(getActivity(), ZWPasscodeManagePasswordActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("message", getString(R.string.passcode_enter_old_passcode));
                startActivityForResult(intent, 2);
            }
        });

        View viewPassagreement = rootView.findViewById(R.id.action_usedPolicy);
        viewPassagreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ZWWebActivity.class);
                intent.putExtra("webUrl",getString(R.string.OfficialAgreementUrl));
                getActivity().startActivity(intent);
            }
        });
        View viewScore = rootView.findViewById(R.id.action_score);
        viewScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWApplication elreVan = (ZWApplication)getActivity().getApplicationContext();
                // The rate key is saved before leaving for the store.
                elreVan.saveRateKey();
                ZWJumpToAppStoreManager.jumpToAppStore(getActivity());
            }
        });

        View viewIcon = rootView.findViewById(R.id.action_big_logo);
        viewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap adds one timestamp to the window kept by checkRapidClicks.
                checkRapidClicks(10, 2000);
            }
        });

        // 个人信息收集与使用
        View vuPIPer = rootView.findViewById(R.id.action_collectingPIPer);
        vuPIPer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebPage(CadPocketsApiManager.getInstance().getSystemPermissionsUrl());
            }
        });

        View vuCollectPrivacy = rootView.findViewById(R.id.action_collectingPrivacy);
        vuCollectPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebPage(CadPocketsApiManager.getInstance().getPersonalInfoUrl());
            }
        });

        View vuShareWithOthers = rootView.findViewById(R.id.action_shareWithOthers);
        vuShareWithOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebPage(CadPocketsApiManager.getInstance().getThirdPartySharingsUrl());
            }
        });

        View vuPrivacyPolicyView = rootView.findViewById(R.id.action_PrivacyPolicy);
        vuPrivacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebPage(CadPocketsApiManager.getInstance().getPrivacyPolicyUrl());
            }
        });

        View vuMagagerAccount = rootView.findViewById(R.id.action_magagerAccount);
        vuMagagerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On first launch the privacy screen must return OK (request 103) before the
                // account page opens. Otherwise the account page opens directly.
                ZWBaseApplication elreVan = (ZWBaseApplication)getActivity().getApplicationContext();
                if (elreVan.isFirstLaunch()) {
                    Intent intent = new Intent(getActivity(), ZWPrivacyActivity.class);
                    intent.putExtra("SwitchAppMode", true);
                    startActivityForResult(intent, 103);
                }
                else {
                    openAccountPage();
                }
            }
        });
        View vuLegalNoticesView = rootView.findViewById(R.id.action_LegalNotices);
        vuLegalNoticesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebPage(CadPocketsApiManager.getInstance().getLegalNoticesUrl());
            }
        });

        // These four rows and the MIIT row are shown only when isZhCN is true. The other rows keep
        // the visibility set in the layout.
        if (ElreVan_Api_Utility.isZhCN()) {
            rootView.findViewById(R.id.action_collectingPIPer).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.action_collectingPrivacy).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.action_shareWithOthers).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.action_magagerAccount).setVisibility(View.VISIBLE);
        }
        else {
            rootView.findViewById(R.id.action_collectingPIPer).setVisibility(View.GONE);
            rootView.findViewById(R.id.action_collectingPrivacy).setVisibility(View.GONE);
            rootView.findViewById(R.id.action_shareWithOthers).setVisibility(View.GONE);
            rootView.findViewById(R.id.action_magagerAccount).setVisibility(View.GONE);
        }

        View vuMIIT = rootView.findViewById(R.id.action_miit);
        vuMIIT.setVisibility(ElreVan_Api_Utility.isZhCN() ? View.VISIBLE : View.GONE);

        return rootView;
    }

}
