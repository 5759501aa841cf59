package org.wordpress.passcodelock;

import android.app.Activity;
import android.content.Intent;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;

import app.lifecycle2.TrackerManager;

/**
 * The app's unlock screen. Once the passcode is right it opens the drawing that was waiting for
 * the unlock, or the main screen when it was started as the first screen of the task (from the
 * splash).
 */
public class ZWPasscodeUnlockActivity extends PasscodeUnlockActivity {

    @Override
    public void finish() {
        boolean unlocked = !TrackerManager.getInstance().getTracker().isLocked();
        boolean root = isTaskRoot();
        super.finish();
        if (!unlocked) {
            return;
        }
        ElreVan_Api_ApplicationContext appContext = ElreVan_Api_ApplicationContext.getInstance();
        if (appContext != null && appContext.hasNewFile() && appContext.openCurrentFile(this, false)) {
            return;
        }
        if (root) {
            startActivity(new Intent(this, ZWMainActivity.class));
        }
    }

    /**
     * Result of a dialog shown over this screen (the verification code prompt).
     */
    public void a(boolean ok, int requestCode, Intent data) {
        onActivityResult(requestCode, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }
}
