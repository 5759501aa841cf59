/*
 * Runs the splash screen, which may show one image ad before moving on. scheduleNavigation
 * navigates after 2 s when the app skips ads, the network is down or three ads have been shown
 * today; otherwise it requests an ad after 500 ms. requestSplashAd arms a 5 s fallback and fetches
 * the push schema; showSplashAd cancels that fallback, counts the impression and runs a countdown.
 * Tapping the image opens adLink and tapping the countdown skips ahead. The daily count and its
 * date live in default shared preferences.
 */
package com.BraroTra.ZWCAD.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.ZWApplication;
import com.bumptech.glide.Glide;

import app.error.ErrorInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWSplashActivity extends ZWBaseSplashActivity {
    /**
     * Seconds left in the ad countdown, shown next to the countdown label and decremented once per
     * second.
     */
    private int countdown = 4;
    private SharedPreferences prefs;
    private LinearLayout adContainer;
    private ImageView adImage;
    private TextView countdownText;
    private String adLink;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed, so it cannot close the splash screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {

        LinearLayout bottomPanel = (LinearLayout)findViewById(R.id.ad_container);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
        lp.topMargin = top;
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.bottomMargin = bottom;
        bottomPanel.setLayoutParams(lp);

    }

    private void finishSplash() {
        // Removing the pending countdown tick stops it from calling navigateOnward a second time
        // after a skip or an ad tap.
        uiHandler.removeCallbacks(countdownTask);
        navigateOnward();
    }

    private String todayDate() {
        // The date string is compared with splash_ad_last_date, so the daily count resets when the
        // local calendar date changes.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    private void incrementAdCount() {
        int count = prefs.getInt("splash_ad_today_count", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("splash_ad_today_count", count + 1);
        editor.apply();
    }

    private void resetAdCountForDate(String date) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("splash_ad_today_count", 0);
        editor.putString("splash_ad_last_date", date);
        editor.apply();
    }

    @Override
    public void onBackPressed() {}

    @Override
    protected void scheduleNavigation() {
        if (((ZWApplication) getApplicationContext()).shouldSkipSplashAd()) {
            uiHandler.postDelayed(navigateRunnable, 2000);
        } else if (!ElreVan_Api_Utility.checkNetWorkAvailable()) {
            uiHandler.postDelayed(navigateRunnable, 2000);
        } else {
            String today = todayDate();
            // prefs is only assigned on this path; showSplashAd, which calls incrementAdCount, is
            // reached through requestSplashAd, which is scheduled only here.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String lastDate = prefs.getString("splash_ad_last_date", "");
            // e.g. last date yesterday with a count of 3: the count drops to 0 and today's date is
            // stored, so an ad can show again.
            if (!today.equals(lastDate)) {
                resetAdCountForDate(today);
            }
            // At most three ads a day: once the count reaches 3, later launches that day just wait
            // 2 s and navigate.
            if (prefs.getInt("splash_ad_today_count", 0) >= 3) {
                uiHandler.postDelayed(navigateRunnable, 2000);
            } else {
                // 有网，且当前日期未达到最大上限
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSplashAd();
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onBeforeNavigate() {
        adImage = (ImageView) findViewById(R.id.ad_img);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdLink();
            }
        });

        countdownText = (TextView) findViewById(R.id.ad_countdown);
        countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSplash();
            }
        });
        // The initial label shows the full count, e.g. the label followed by 4.
        countdownText.setText(getString(R.string.ad_countdown) + " " + countdown);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        // Replaced by the response's href when its media object has one.
        adLink = getString(R.string.ad_default_link);
    }

    /**
     * 显示广告并开始倒计时
     */
    private void showSplashAd(String adImgUrl) {
        incrementAdCount();
        // The 5 s fallback is cancelled so the ad can run its full countdown.
        uiHandler.removeCallbacks(navigateRunnable);
        adContainer.setVisibility(View.VISIBLE);
        Glide.with(this).load(adImgUrl).into(adImage);
        // Starting from 4, the ticks show 3, 2 and 1, and the fourth tick reaches 0 and navigates,
        // so the ad stays about four seconds unless skipped.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown <= 0) {
                    // 倒计时结束，进入下一页
                    countdownText.setText(getString(R.string.ad_countdown));
                    finishSplash();
                } else {
                    // 继续倒计时
                    uiHandler.postDelayed(countdownTask, 1000);
                    countdownText.setText(getString(R.string.ad_countdown) + " " + countdown);
                }
            }
        };
        uiHandler.postDelayed(countdownTask, 1000);
    }

    private Runnable countdownTask = null;

    public void openAdLink() {
        try {
            Uri uri = Uri.parse(adLink);
            Intent adIntent = new Intent(Intent.ACTION_VIEW, uri);
            adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 阻止跳转回来后跳到锁界面，并退出开屏界面
            if (adIntent.resolveActivity(getPackageManager()) != null) {
                // Suppresses the app lock for this one return, then closes the splash screen
                // before opening the link.
                ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(this);
                finishSplash();
                startActivity(adIntent);
            }
        } catch (ActivityNotFoundException anfe) {
        }
    }

    protected void requestSplashAd() {
        // The fallback navigates after 5 s if the response is slow; splashFinished makes a late
        // callback do nothing.
        uiHandler.postDelayed(navigateRunnable, 5000);

        CadPocketsApiManager.getInstance().fetchPushSchema(new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject result, ErrorInfo error) {
                if (splashFinished)
                {
                    return;
                }

                if (error != null) {
                    navigateOnward();
                    return;
                }
                String mediaUrl = "";
                try {
                    // The ad is read from content.media: src is the image and href is optional. A
                    // JSON error or an empty src skips the ad and navigates at once.
                    JSONObject jsonObject = result.getJSONObject("content").getJSONObject("media");
                    mediaUrl = jsonObject.optString("src");
                    adLink = jsonObject.optString("href", adLink);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(mediaUrl)) {
                    navigateOnward();
                    return;
                }

                // 显示广告
                showSplashAd(mediaUrl);
            }
        });
    }
}
