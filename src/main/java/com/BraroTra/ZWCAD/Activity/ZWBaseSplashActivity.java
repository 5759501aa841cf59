/*
 * Decides where the app goes after launch. If the privacy answer is missing, only the privacy
 * screen is started, and the splash is rebuilt once it is agreed. Otherwise version-upgrade
 * cleanup runs. Then either the new-feature screen follows after 2 seconds, or onBeforeNavigate
 * and scheduleNavigation lead after a delay to navigateOnward, which opens a pending file, the
 * passcode unlock screen or the main screen. The shared handler and runnable let navigateOnward
 * cancel the timer, and the flags openFileOnResume and destroyedEarly carry state into onResume.
 */
package com.BraroTra.ZWCAD.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.splashscreen.SplashScreen;

import com.ElreVan.Api.Activity.ZWScreenMatchingActivity;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.ZWDrainageManager;
import com.BraroTra.ZWCAD.ZWApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.wordpress.passcodelock.ZWPasscodeUnlockActivity;

import app.file.NewFeatureManager;
import app.lifecycle2.TrackerManager;
import privacy.PrivacyAgreement;

public class ZWBaseSplashActivity extends ZWScreenMatchingActivity {
    private static final int PRIVACY_REQUEST = 1401;
    /**
     * Set in onDestroy when no upgrade is needed; onResume then navigates at once.
     */
    private boolean destroyedEarly = false;

    protected boolean splashFinished = false;
    /**
     * Set when navigateOnward opened a pending file; the next onResume moves on to the main
     * screen.
     */
    protected boolean openFileOnResume = false;
    protected Runnable navigateRunnable = null;
    protected Handler uiHandler = null;

    /**
     * Removes every key starting with UpdateVersionCode from the ZWLanuage preferences; keys are
     * gathered first so nothing is committed when none match.
     */
    private void clearUpdatePrefs()
    {
        SharedPreferences userPrefs = this.getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
        if (userPrefs == null)
            return;

        Map<String, ?> keys = userPrefs.getAll();
        List<String> elementes = new ArrayList<String>();

        for(Map.Entry<String, ?> entry : keys.entrySet()){
            if (TextUtils.isEmpty(entry.getKey()) == true)
                continue;

            if (!entry.getKey().startsWith("UpdateVersionCode"))
                continue;

            elementes.add(entry.getKey());
        }
        if (elementes.size() == 0)
            return;



        SharedPreferences.Editor editor = userPrefs.edit();

        for (String element: elementes)
        {
            editor.remove(element);
        }

        editor.commit();

        keys.clear();
        elementes.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The splash screen library requires installSplashScreen to run before super.onCreate.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // Returning false lets the system splash go at the first frame, and the splash_box layout
        // stays up for the timed delay.
        splashScreen.setKeepOnScreenCondition(new SplashScreen.KeepOnScreenCondition() {
            @Override
            public boolean shouldKeepOnScreen() {
                return false;
            }
        });
        setContentView(R.layout.splash_box);

        // The first start asks for the privacy answer before anything that it covers is set up.
        if (!PrivacyAgreement.instance.isAgreed(this)) {
            // Only the context is set before the answer; the return skips all other setup until
            // onActivityResult rebuilds the activity.
            ElreVan_Api_Utility.setContext(getApplicationContext());
            Intent privacyIntent = new Intent(this, ZWPrivacyActivity.class);
            privacyIntent.putExtra("NoConfiguration", true);
            startActivityForResult(privacyIntent, PRIVACY_REQUEST);
            return;
        }

        ElreVan_Api_User.shareInstance();

        setupWindow();

        navigateRunnable = new Runnable() {
            @Override
            public void run() {
                navigateOnward();
            }
        };

        uiHandler = new Handler();

        // clear last set values if upgraded
        if (((ZWApplication) getApplicationContext()).isVersionUpgraded()) {
            // On an upgrade the saved phone login and code are cleared along with the
            // UpdateVersionCode keys.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(getString(R.string.pref_key_phone_login), null);
            editor.putString(getString(R.string.pref_key_phone_code), null);
            editor.commit();

            clearUpdatePrefs();
        }

        // Only when upgrading to version code 82, and only if a drainage set already exists, entry
        // 11 is added to it.
        if (((ZWApplication) getApplicationContext()).isVersionUpgraded() && ((ZWApplication) getApplicationContext()).getVersionCode() == 82) {
            SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            Set<String> drainageSet = userPrefs.getStringSet(this.getResources().getString(R.string.pref_key_drainage_enabled),null);
            if (drainageSet != null)
            {
                // The set from getStringSet must not be changed in place, so a copy is edited and
                // stored.
                Set<String> addSet = new HashSet<String>(drainageSet);
                addSet.add("11");
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putStringSet(this.getResources().getString(R.string.pref_key_drainage_enabled), addSet);
                editor.commit();
            }
        }

        // The flag only changes from false to the upgrade state here; a true value is never
        // cleared.
        if (ZWDrainageManager.cloudPending == false)
            ZWDrainageManager.cloudPending = ((ZWApplication) getApplicationContext()).isUpgradeNeeded();

        if (((ZWApplication) getApplicationContext()).isUpgradeNeeded()) {
            // The cached API list is deleted, and after 2000 ms the new-feature screen replaces
            // the splash; navigateOnward is not used on this path.
            ElreVan_Api_FileManager.deleteFileAtPath(CadPocketsApiManager.getApiListFilePath());
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // go to helping pages
                    Intent helpIntent = new Intent(ZWBaseSplashActivity.this, ZWNewFeatureActivity.class);
                    startActivity(helpIntent);
                    finish();
                }
            }, 2000L);
        } else {
            onBeforeNavigate();
            scheduleNavigation();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Removing all callbacks stops the pending navigation or new-feature step from firing
        // after destruction.
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);

        if (!((ZWApplication) getApplicationContext()).isUpgradeNeeded()) {
            destroyedEarly = true;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();


    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (destroyedEarly) {
            navigateOnward();
            return;
        } else if (openFileOnResume) {
            // Reached once navigateOnward opened a pending file: the main screen is started with
            // any PushBundle and the splash closes.
            NewFeatureManager.getInstance().loadFeatures(false);
            Intent mainIntent = new Intent(ZWBaseSplashActivity.this, ZWMainActivity.class);
            mainIntent.putExtra("PushBundle", getIntent().getBundleExtra("PushBundle"));
            startActivity(mainIntent);
            finish();
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activit_close_exit);
        }
    }

    public void navigateOnward()
    {
        // Removing the runnable first keeps a direct call from navigating a second time when the
        // timer fires.
        uiHandler.removeCallbacks(navigateRunnable);
        splashFinished = true;

        ElreVan_Api_ApplicationContext appContext = ElreVan_Api_ApplicationContext.getInstance();
        if (appContext.hasNewFile()) {
            NewFeatureManager.getInstance().loadFeatures(false);
            // When the file opens, the splash stays open and onResume finishes the move; otherwise
            // the normal path below runs.
            if (appContext.openCurrentFile(ZWBaseSplashActivity.this, false) == true) {
                openFileOnResume = true;
                return;
            }
        }

        // A passcode lock sends the user to the unlock screen, which gets no PushBundle.
        if (TrackerManager.getInstance().getTracker().isPasscodeLocked()) {
            NewFeatureManager.getInstance().loadFeatures(false);
            Intent passcodeIntent = new Intent(ZWBaseSplashActivity.this, ZWPasscodeUnlockActivity.class);
            startActivity(passcodeIntent);
        } else {
            NewFeatureManager.getInstance().loadFeatures(false);
            Intent mainIntent = new Intent(ZWBaseSplashActivity.this, ZWMainActivity.class);
            mainIntent.putExtra("PushBundle", getIntent().getBundleExtra("PushBundle"));
            startActivity(mainIntent);


        }

        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activit_close_exit);

    }

    /**
     * Once answered, the splash starts again with the app set up; without an answer the app
     * closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onPrivacyStateChanged lets the application react to the new answer before recreate runs
        // onCreate again, now past the privacy check.
        if (requestCode == PRIVACY_REQUEST) {
            if (PrivacyAgreement.instance.isAgreed(this)) {
                ((ZWApplication) getApplicationContext()).onPrivacyStateChanged();
                recreate();
            } else {
                finish();
            }
        }
    }

    /**
     * Default delay of 2000 ms before navigateOnward runs through the shared runnable.
     */
    protected void scheduleNavigation() {
        uiHandler.postDelayed(navigateRunnable, 2000L);
    }

    protected void onBeforeNavigate() {
    }
}
