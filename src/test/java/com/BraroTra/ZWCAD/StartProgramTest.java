package com.BraroTra.ZWCAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWPrivacyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the program as a launcher does: the MAIN/LAUNCHER activity of the manifest, then each
 * activity that the shown one starts, answering the first start's questions as a user does.
 * Prints the activity that shows and its texts, and saves the screen to target/screen.png.
 * The README's start command runs it; as a test it checks that the main screen with its tabs shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgramTest {

    @Test
    public void launcherReachesMainScreen() throws Exception {
        Activity shown = start(R.id.okBtn);
        save(shown, new File("target/screen.png"));
        assertEquals(ZWMainActivity.class, shown.getClass());
        for (int tab : new int[] {R.id.home, R.id.local, R.id.cloud, R.id.user}) {
            assertTrue(shown.findViewById(tab).isShown());
        }
        // the first start's sample drawings are on Home
        assertTrue(texts(shown.getWindow().getDecorView()).contains("manufacture.dwg"));
        // Home's top view invites a guest to sign in
        assertTrue(texts(shown.findViewById(R.id.home_top_view)).contains("Log in or sign up"));
        // set up in full: the Cloud tab lists the accounts without asking again
        shown.findViewById(R.id.cloud).performClick();
        assertTrue(cloudList(shown).contains(shown.getString(R.string.AddCloud)));
    }

    @Test
    public void denyLeadsToBrowseOnly() throws Exception {
        Activity shown = start(R.id.cancelBtn);
        assertEquals(ZWMainActivity.class, shown.getClass());
        // browse-only: the Cloud tab asks the privacy question again, and "allow" there sets up in full
        shown.findViewById(R.id.cloud).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(shown).getNextStartedActivityForResult();
        assertEquals(ZWPrivacyActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity privacy = open(asked.intent);
        assertTrue(answerFirstStart(privacy));
        AppStartSupport.idleUntil(privacy::isFinishing);
        shadowOf(shown).receiveResult(asked.intent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        assertTrue(cloudList(shown).contains(shown.getString(R.string.AddCloud)));
    }

    private static List<String> cloudList(Activity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<String> shown = texts(main.findViewById(R.id.cloud_content));
        System.out.println("Cloud tab: " + shown);
        return shown;
    }

    /**
     * Starts the program from the launcher; the first question of the start is answered with the
     * given button, every later one with OK.
     */
    static Activity start(int firstAnswer) throws Exception {
        answer = firstAnswer;
        AppStartSupport.newProcess();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        List<Activity> stack = new ArrayList<>();
        stack.add(open(launch));
        for (int step = 0; step < 20; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Activity top = stack.get(stack.size() - 1);
            if (answerFirstStart(top)) {
                continue;
            }
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                if (next.intent.getComponent() != null) {
                    stack.add(open(next.intent));
                } else {
                    System.out.println("Outside the program: " + next.intent);
                }
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                stack.remove(stack.size() - 1);
                Activity below = stack.get(stack.size() - 1);
                shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                continue;
            }
            if (top.isFinishing()) {
                break;
            }
            if (step > 2) {
                break;
            }
        }
        Activity shown = stack.get(stack.size() - 1);
        System.out.println("Showing: " + shown.getClass().getName());
        for (String text : texts(shown.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        return shown;
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static final List<Object> answered = new ArrayList<>();
    private static int answer = R.id.okBtn;

    /**
     * Answers what a first start asks, as a user does: the privacy dialog with the button start
     * was given (printing what it offers), OK in the permission prompt, "allow" in the system's
     * permission question, a tap on the new-feature guide.
     */
    private static boolean answerFirstStart(Activity top) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View asking = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        View button = asking.findViewById(answer);
        if (button != null && button.isShown() && !top.isFinishing()) {
            System.out.println("Asked: " + texts(asking) + ", answered: " + ((TextView) button).getText());
            answer = R.id.okBtn;
            button.performClick();
            return true;
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
        if (asked != null && !answered.contains(asked) && !top.isFinishing()) {
            answered.add(asked);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            return true;
        }
        View guide = top.findViewById(R.id.guide_image_one);
        if (guide != null && guide.isShown() && !top.isFinishing()) {
            guide.performClick();
            return true;
        }
        return false;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getPath());
    }
}
