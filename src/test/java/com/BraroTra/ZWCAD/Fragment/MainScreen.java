package com.BraroTra.ZWCAD.Fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.EditText;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.ElreVan.Api.Activity.ZWDialogActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the program as a first start does once the privacy question is answered ("allow"), and
 * then its main screen. The package gets a signing certificate, as an installed one has.
 */
public final class MainScreen {
    private static final String CERTIFICATE = "MIIBNjCB3aADAgECAgghIEpj0aj0yzAKBggqhkjOPQQDAjAPMQ0wCwYDVQQDEwR0ZXN0MCAXDTI2MTIxNTIwMzY1MFoYDzIxMjYxMTIxMjAzNjUwWjAPMQ0wCwYDVQQDEwR0ZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE/eeqdGYIWkLpuVEGxqdFqU/DivWuGVjN8NuVjZ0V1GhUTBg5kmLc1KxkSIdWSjqgbVE2KRZTGU/tqDD7hMIjMKMhMB8wHQYDVR0OBBYEFL+7wdG9GLicmILgbLpftaYpfjB0MAoGCCqGSM49BAMCA0gAMEUCIDis3FpbgJazO0GiT37TMI3zUc2pfUS+n2ISZ+75TvSbAiEA2xZV/04mwdSeIRev2Kc+lGk5AGZqg8II7cYTP7xgNso=";

    private MainScreen() {
    }

    public static ZWMainActivity start() {
        startApp();
        ZWMainActivity activity = Robolectric.buildActivity(ZWMainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The application's set-up, which the answer to the privacy question lets run. */
    public static ZWBaseApplication startApp() {
        ZWBaseApplication app = (ZWBaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT))};
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_privacyRead), false).commit();
        app.onPrivacyStateChanged();
        return app;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background work and delayed steps run, until done() holds or about five seconds pass.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Answers the dialog the activity opened last (the app's ZWDialogActivity) as a user does:
     * types text into its field when there is one, presses OK, and hands the result back.
     */
    public static void answerDialog(Activity activity, String text) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ZWDialogActivity dialog = Robolectric.buildActivity(ZWDialogActivity.class, request.intent).setup().get();
        if (text != null) {
            ((EditText) dialog.findViewById(com.ElreVan.Api.R.id.inputField)).setText(text);
        }
        dialog.findViewById(com.ElreVan.Api.R.id.okBtn).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    /** The child fragment under each tag in turn. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T child(Fragment parent, String... tags) {
        Fragment fragment = parent;
        for (String tag : tags) {
            fragment = fragment.getChildFragmentManager().findFragmentByTag(tag);
        }
        return (T) fragment;
    }
}
