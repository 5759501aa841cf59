/*
 * Supplies the main screen's Umeng-based device handling, in-app billing binding and push topic
 * upkeep on top of ZWBaseMainActivity. onInitData makes sure a device id exists before reportBoot
 * runs. If the id is missing, a worker thread polls Umeng's ZID and falls back to a GUID. When
 * billing is enabled, onCreate binds the Play billing service and consumes owned purchases once
 * connected; onDestroy releases it. onAppResumed keeps the MiPush and HMS push subscriptions in
 * step with the last saved language. The remaining members take state reports from sliding-menu
 * screens.
 */
package com.BraroTra.ZWCAD.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.BraroTra.ZWCAD.Payment.Google.ZWGooglePayment;
import com.BraroTra.ZWCAD.Utilities.ZWRunnableProcesser;
import com.BraroTra.ZWCAD.ZWApplication;
import com.android.vending.billing.IInAppBillingService;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.push.HmsMessaging;
import com.huawei.hms.utils.HMSPackageManager;
import com.huawei.hms.utils.PackageManagerHelper;
import com.umeng.commonsdk.UMConfigure;
import com.xiaomi.mipush.sdk.MiPushClient;

import app.file.FileUtils2;

public class ZWMainActivity extends ZWBaseMainActivity {

    @Override
    protected String getUmengId() {
        return UMConfigure.getUMIDString(this);
    }

    @Override
    protected void onInitData() {
        // Returns before any device id work or boot report when the application asks for the step
        // to be skipped.
        if(((ZWApplication)getApplicationContext()).shouldSkipInitData()) {
            return;
        }

        // The id is only missing before it has ever been set, so the polling below runs at most
        // until the first id is saved.
        if (TextUtils.isEmpty(((ZWApplication)getApplicationContext()).getAppDeviceId())) {
            // 在子线程中轮询获取友盟 ZID，超时则生成 GUID
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String deviceId = "";

                    int i;
                    // Up to 30 tries 2000 ms apart, about 60 seconds in all. A break leaves i
                    // below 30, so only a run in which every try failed reaches the GUID fallback.
                    for (i = 0;i < 30;i++) {
                        deviceId = UMConfigure.getUmengZID(ZWMainActivity.this);

                        if (!TextUtils.isEmpty(deviceId)) {
                            break;
                        }

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if(i >= 30) {
                        deviceId = FileUtils2.generateGuid();
                    }

                    ((ZWApplication)getApplication()).setDeviceId(deviceId);

                    // reportBoot goes through activityHolder.post rather than running on this
                    // worker thread, and only after the id has been stored.
                    activityHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            reportBoot();
                        }
                    });
                }
            }).start();
        }else {
            // The id already exists, so the boot report is sent at once without a thread.
            reportBoot();
        }
    }
    /**
     * The store's billing service, bound while the store's products are read and owned purchases
     * are consumed.
     */
    private ServiceConnection billingConnection;

    /**
     * Asked for once owned purchases are consumed: releases the store's billing service.
     */
    public void unBindService() {
        // Clearing the field makes a second call, from onDestroy after the purchase flow, do
        // nothing instead of unbinding twice.
        if (billingConnection != null) {
            unbindService(billingConnection);
            billingConnection = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestNotificationPermission();

        // The Google Play build lists the store's products (the purchase page needs them) and
        // consumes what the user owns.
        if (ZWApplication.isBillingEnabled()) {
            // The purchase query runs only when ZWGooglePayment accepts the binder. A
            // ZWRunnableProcesser tied to this activity receives the follow-up work.
            billingConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (ZWGooglePayment.shareInstance().bindService(IInAppBillingService.Stub.asInterface(service))) {
                        ZWRunnableProcesser processer = new ZWRunnableProcesser();
                        processer.setActivity(ZWMainActivity.this);
                        ZWGooglePayment.shareInstance().queryAndComsumeOwnProduct(getPackageName(), processer);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    ZWGooglePayment.shareInstance().detachService(null);
                }
            };
            // The intent names its package, as bindService requires an explicit intent on current
            // Android versions.
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        // The billing service is released before the base class tears down.
        unBindService();
        super.onDestroy();
    }

    @Override
    protected void onAppResumed() {
        // A missing saved language ends the method, so no push topic is touched until one exists.
        final SharedPreferences preferences = getSharedPreferences("ZWLanuage", MODE_PRIVATE);
        String lastLanguage = null;
        if (preferences != null) {
            lastLanguage = preferences.getString("LastLanuage", null);
        }

        if(lastLanguage == null) {
            return;
        }

        // 重新订阅ids

        // For MI Push
        String lastLanguageKey = "MiPush_LastLanuage";
        // MiPush keeps the language it last subscribed under its own key. With no entry it
        // subscribes and records the language. With a different entry, compared ignoring case, it
        // swaps the topics. For example, stored "en" and current "zh" unsubscribes "en",
        // subscribes "zh" and stores "zh", while "EN" and "en" leave everything as it is.
        String subID = preferences.getString(lastLanguageKey, null);
        if(subID == null) {
            // 首次订阅
            MiPushClient.subscribe(this, lastLanguage, null);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(lastLanguageKey, lastLanguage);
            // The key is written right after subscribe is called without waiting for any result,
            // unlike the HMS path below.
            editor.commit();
        }else {
            if (subID.compareToIgnoreCase(lastLanguage) != 0) {
                // 解除之前订阅的id
                MiPushClient.unsubscribe(this, subID, null);
                // 订阅新的id
                MiPushClient.subscribe(this, lastLanguage, null);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(lastLanguageKey, lastLanguage);
                editor.commit();
            }
        }

        // HMS push topics are maintained only when the HMS package state reports ENABLED.
        if (HMSPackageManager.getInstance(this).getHMSPackageStates() == PackageManagerHelper.PackageStates.ENABLED) {
            // For Huawei Push
            final String huaweiKey = "Huawei_LastLanuage";
            final String language = lastLanguage;
            // The HMS key changes only after a task reports success. A failed subscribe leaves the
            // key empty, and a failed unsubscribe keeps the old topic stored, so the next resume
            // tries again.
            subID = preferences.getString(huaweiKey, null);
            if(subID == null) {
                // 首次订阅
                HmsMessaging.getInstance(this).subscribe(language).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(huaweiKey, language);
                            editor.commit();
                        }
                    }
                });
            }else {
                if (subID.compareToIgnoreCase(language) != 0) {
                    HmsMessaging.getInstance(this).unsubscribe(subID).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                SharedPreferences.Editor editor = preferences.edit();
                                // The old topic is removed from storage before the new subscribe,
                                // so a failure there leaves no key and the next resume subscribes
                                // as a first time.
                                editor.remove(huaweiKey);
                                editor.commit();

                                // 重新注册
                                HmsMessaging.getInstance(ZWMainActivity.this).subscribe(language).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putString(huaweiKey, language);
                                            editor.commit();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    // The older sliding-menu screens (Fragment/SlidingMenu, ZWWebViewFragment, ZWCooperationFragment)
    // report their state to their host through the members below. This screen shows tabs and no
    // sliding menu, so the states are only kept, and the menu's "home" steps go back.

    /**
     * Banners of the sliding menu, as JSON objects with "url" and "html".
     */
    public static java.util.ArrayList<org.json.JSONObject> bannerList = new java.util.ArrayList<org.json.JSONObject>();

    /**
     * The setters below only store these flags. Of them, only slidingEnabled, which starts true,
     * is read back through isSlidingEnabled.
     */
    private boolean subMenuShown, slidingLocked, slidingMenuContentShown, slidingMenuContentActive;
    private boolean webPageShown, webPageActive, subPageShown, subPageMode, slidingEnabled = true;

    public void setSubMenuShown(boolean shown) {
        subMenuShown = shown;
    }

    public void setSlidingLocked(boolean locked) {
        slidingLocked = locked;
    }

    /**
     * Writes the same field as setSlidingLocked, so the two setters are interchangeable.
     */
    public void setSlidingMenuLocked(boolean locked) {
        slidingLocked = locked;
    }

    public void setSlidingMenuContentShown(boolean shown) {
        slidingMenuContentShown = shown;
    }

    public void setSlidingMenuContentActive(boolean active) {
        slidingMenuContentActive = active;
    }

    public void setWebPageShown(boolean shown) {
        webPageShown = shown;
    }

    public void setWebPageActive(boolean active) {
        webPageActive = active;
    }

    public void setSubPageShown(boolean shown) {
        subPageShown = shown;
    }

    public void setSubPageMode(boolean mode) {
        subPageMode = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    /**
     * The menu's screens step back to where they were opened from.
     */
    public void backToMenu() {
        onBackPressed();
    }

    /**
     * Like backToMenu and navigateUp, it goes back through onBackPressed.
     */
    public void onHomeSelected() {
        onBackPressed();
    }

    public void navigateUp() {
        onBackPressed();
    }

    /**
     * With no sliding panel there is nothing to open or close.
     */
    public void toggleSlidingMenuMenu() {
    }

    /**
     * Does nothing, for the same reason as toggleSlidingMenuMenu.
     */
    public void closeSlidingMenu() {
    }

    /**
     * The tabs carry no team notice badge to redraw.
     */
    public void refreshNotice() {
    }
}
