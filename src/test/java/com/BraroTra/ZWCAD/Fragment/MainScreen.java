package com.BraroTra.ZWCAD.Fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.widget.EditText;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.Local.ZWLocalClient;
import com.BraroTra.ZWCAD.ZWApplication;
import com.ElreVan.Api.Activity.ZWDialogActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The main screen of a first start whose privacy question was answered with "allow", and the
 * steps a user takes on it.
 */
public final class MainScreen {
    private MainScreen() {
    }

    public static ZWMainActivity start() throws Exception {
        startApp();
        ZWMainActivity activity = Robolectric.buildActivity(ZWMainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The application's set-up, which the answer to the privacy question lets run. */
    public static ZWApplication startApp() throws Exception {
        System.setProperty("cadpockets.host", "http://127.0.0.1:9");
        // the drawing folder of an earlier test's process is not this one's
        AppStartSupport.clearStatic(ZWLocalClient.class, "mRootLocalPath");
        return AppStartSupport.agreeToPrivacy();
    }

    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done() holds, or gives up after ten seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        AppStartSupport.idleUntil(done);
    }

    /**
     * Answers the dialog the activity opened last (the app's ZWDialogActivity) as a user does:
     * types text into its field when there is one, presses OK, hands the result back, and returns
     * the dialog.
     */
    public static ZWDialogActivity answerDialog(Activity activity, String text) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ZWDialogActivity dialog = Robolectric.buildActivity(ZWDialogActivity.class, request.intent).setup().get();
        if (text != null) {
            ((EditText) dialog.findViewById(com.ElreVan.Api.R.id.inputField)).setText(text);
        }
        dialog.findViewById(com.ElreVan.Api.R.id.okBtn).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
        return dialog;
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
