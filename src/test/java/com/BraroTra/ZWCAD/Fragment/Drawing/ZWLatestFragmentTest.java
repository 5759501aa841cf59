/*
 * Robolectric tests drive the home screen's recent-drawings list. Each test starts the app through
 * MainScreen and writes empty drawing files into a client's root folder. It records them either
 * with the viewer API's recordLatestFile or straight into RecentDatabase with a chosen timestamp,
 * then builds ZWMainActivity so the list loads them. rows flattens the fragment's items into
 * header titles and drawing paths, and groupOf finds the header a path falls under. The tap tests
 * reach a row's views in the RecyclerView, send touch events through the window, and read the
 * intents the shadow activity recorded.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.file.FileUtils2;
import app.recent.RecentDatabase;
import app.recent.RecentFile;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWApplication;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The home screen's recent list shows the drawings the viewer recorded as opened; a tap on a
 * row opens its drawing, and its menu deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWLatestFragmentTest {
    /**
     * One day in milliseconds, 86,400,000. The long literal keeps 30 * DAY (2,592,000,000) in long
     * arithmetic, since that product would overflow an int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void aRecordedDrawingIsListedUnderToday() throws Exception {
        ZWApplication app = MainScreen.startApp();
        ZWClient local = ClientManager.getInstance().getLocalClient();
        File plan = new File(local.rootLocalPath(), "plan.dwg");
        // The recent list leaves out entries whose file is absent, as the next test checks, so the
        // drawing must exist on disk before the list is read.
        new FileOutputStream(plan).close();
        ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(app, local.getDescription(), plan.getPath(), "plan.dwg");

        // rows builds a new main activity, so the list is loaded after the recording above.
        List<String> rows = rows(app);
        assertEquals(app.getString(R.string.today_), groupOf(rows, plan.getPath()));
    }

    @Test
    public void olderDrawingsAreGroupedByAgeAndMissingOnesLeftOut() throws Exception {
        ZWApplication app = MainScreen.startApp();
        ZWClient local = ClientManager.getInstance().getLocalClient();
        // Every timestamp below is taken relative to this one reading, so the age of each entry is
        // fixed: 30 days, 3 days and zero days old.
        long now = System.currentTimeMillis();
        RecentDatabase recent = RecentDatabase.getInstance(app);
        String old = file(local, "old.dwg");
        String lastWeek = file(local, "week.dwg");
        String gone = new File(local.rootLocalPath(), "gone.dwg").getPath();
        // 30 days back falls past this week and is expected under the "earlier" header.
        recent.addRecent(local.getDescription(), old, "old.dwg", now - 30 * DAY);
        // 3 days back is expected under the "this week" header.
        recent.addRecent(local.getDescription(), lastWeek, "week.dwg", now - 3 * DAY);
        // Recorded as opened just now but never created on disk, so the row must be dropped even
        // though it is the newest entry.
        recent.addRecent(local.getDescription(), gone, "gone.dwg", now);

        List<String> rows = rows(app);
        assertEquals(app.getString(R.string.this_week_), groupOf(rows, lastWeek));
        assertEquals(app.getString(R.string.earlier_), groupOf(rows, old));
        // The message prints the whole row list when the assertion fails.
        assertFalse(rows.toString(), rows.contains(gone));
    }

    @Test
    public void aTapOnARecentRowOpensItsDrawingAndItsMenuDeletesIt() throws Exception {
        ZWApplication app = MainScreen.startApp();
        ZWClient local = ClientManager.getInstance().getLocalClient();
        File plan = new File(file(local, "plan.dwg"));
        ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(app, local.getDescription(), plan.getPath(), "plan.dwg");
        // The activity is built only after the recording, so its fragment lists the drawing.
        ZWMainActivity main = Robolectric.buildActivity(ZWMainActivity.class).setup().get();
        MainScreen.idle();
        // Clears the activities recorded as started during set-up, so the next started intent read
        // below is the one the tap causes.
        shadowOf(app).clearNextStartedActivities();
        // The recent fragment sits two child levels under the home wrapper, found tag by tag.
        ZWLatestFragment latest = MainScreen.child(main.getFragmentManager().findFragmentByTag("HomePageWrapperFragement"), "HomeFragement", "LatestFragment");
        // Position 1 is the drawing's row; position 0 holds the header above it, as rows() shows
        // headers preceding their paths.
        View row = ((RecyclerView) latest.getView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("plan.dwg", ((TextView) row.findViewById(R.id.name_txt)).getText().toString());

        tap(row.findViewById(R.id.name_txt));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ZWDwgViewerActivity.class.getName(), open.getComponent().getClassName());

        // The row's menu icon starts an options activity for a result rather than showing a popup.
        tap(row.findViewById(R.id.right_menu_icon));
        ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
        // The options activity is built from the recorded intent, taking its class from the
        // intent's component, so it gets the same extras the app sent.
        Activity options = Robolectric.buildActivity(Class.forName(menu.intent.getComponent().getClassName()).asSubclass(Activity.class), menu.intent).setup().get();
        ListView rows = options.findViewById(com.ElreVan.Api.R.id.listView);
        // option 8, the last: remove the drawing
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, rows.getAdapter().getCount() - 1);
        // Hands the options activity's result back to the main activity, as the system would on
        // its finishing.
        shadowOf(main).receiveResult(menu.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        MainScreen.idle();
        // Confirms the delete prompt with OK, typing nothing.
        MainScreen.answerDialog(main, null);
        // The deletion completes off the test's call, so the looper runs until the fragment's
        // items empty out.
        MainScreen.waitFor(() -> latest.items.isEmpty());

        // The drawing file itself is removed, not only its recent entry.
        assertFalse(plan.exists());
        assertTrue(latest.items.isEmpty());
    }

    @Test
    public void aTapOnAMyCloudDrawingsRowOpensIt() throws Exception {
        ZWApplication app = MainScreen.startApp();
        ZWClient cloud = ClientManager.getInstance().getCpClient();
        // file() writes straight into the root folder, and FileOutputStream cannot create a file
        // in a missing folder, so the cloud client's folder is made first.
        new File(cloud.rootLocalPath()).mkdirs();
        String plan = file(cloud, "plan.dwg");
        // under the client's name, as the viewer records a drawing it opened
        ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(app, cloud.getDescription(), plan, "plan.dwg");
        ZWMainActivity main = Robolectric.buildActivity(ZWMainActivity.class).setup().get();
        MainScreen.idle();
        ZWLatestFragment latest = MainScreen.child(main.getFragmentManager().findFragmentByTag("HomePageWrapperFragement"), "HomeFragement", "LatestFragment");
        // Taps the name of the drawing row, which follows its header at position 0.
        tap(((RecyclerView) latest.getView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name_txt));

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ZWDwgViewerActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void onMobileDataTheDownloadPromptOfACloudRowOpensItWhenConfirmed() throws Exception {
        ZWApplication app = MainScreen.startApp();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile-data one, so the app takes the path that
        // asks before downloading.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ZWClient cloud = ClientManager.getInstance().getCpClient();
        new File(cloud.rootLocalPath()).mkdirs();
        // the cloud's file tree lists the drawing before a copy is on the device, so it stands as
        // not downloaded; the copy made after it keeps the recent row listed
        FileUtils2.ensurePath(cloud.getRootMeta(), cloud, "/plan.dwg");
        String plan = file(cloud, "plan.dwg");
        ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(app, cloud.getDescription(), plan, "plan.dwg");
        ZWMainActivity main = Robolectric.buildActivity(ZWMainActivity.class).setup().get();
        MainScreen.idle();
        shadowOf(app).clearNextStartedActivities();
        ZWLatestFragment latest = MainScreen.child(main.getFragmentManager().findFragmentByTag("HomePageWrapperFragement"), "HomeFragement", "LatestFragment");
        tap(((RecyclerView) latest.getView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name_txt));

        // On mobile data the tap shows a prompt instead of starting the viewer at once.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked != null && asked.isShowing());
        // OK confirms the download.
        asked.findViewById(R.id.okBtn).performClick();
        MainScreen.idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        // A null intent is compared as null, so the assertion fails with a message rather than a
        // NullPointerException.
        assertEquals(ZWDwgViewerActivity.class.getName(), open == null ? null : open.getComponent().getClassName());
    }

    /** A finger's tap at the middle of the view, through the window as the screen passes it on. */
    private static void tap(View view) {
        // Window coordinates of the view's top-left corner; adding half the size gives its centre.
        // A view at (10, 200) sized 100 × 40 is tapped at (60, 220).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Both events share a down time; the up follows 50 ms later, short enough to count as a
        // tap.
        long now = SystemClock.uptimeMillis();
        // Dispatching through the root view lets the view tree's hit testing choose the receiver,
        // so a covered or misplaced view does not get the tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers that the touch posted to the main looper.
        MainScreen.idle();
    }

    /** The header above the row of path, or null when path is not listed. */
    private static String groupOf(List<String> rows, String path) {
        // Stays null until the first header is seen, so a path listed before any header gives
        // null.
        String header = null;
        for (String row : rows) {
            // Drawing paths are absolute and begin with "/", and header titles do not. For
            // example, in ["Today", "/r/plan.dwg"], "/r/plan.dwg" falls under "Today".
            if (!row.startsWith("/")) {
                header = row;
            } else if (row.equals(path)) {
                return header;
            }
        }
        return null;
    }

    /**
     * Creates an empty file in the client's root folder and returns its path; the folder must
     * already exist.
     */
    private static String file(ZWClient client, String name) throws Exception {
        File file = new File(client.rootLocalPath(), name);
        new FileOutputStream(file).close();
        return file.getPath();
    }

    /** The rows of the recent list on the main screen: a header's title, or a drawing's path. */
    private static List<String> rows(ZWApplication app) {
        // Each call builds a new main activity, so the list reflects the database at that moment.
        ZWMainActivity main = Robolectric.buildActivity(ZWMainActivity.class).setup().get();
        MainScreen.idle();
        Fragment home = main.getFragmentManager().findFragmentByTag("HomePageWrapperFragement");
        ZWLatestFragment latest = MainScreen.child(home, "HomeFragement", "LatestFragment");
        List<String> rows = new ArrayList<>();
        for (RecentFile item : latest.items) {
            // Items whose getCount() is 1 are taken as headers and give their name; every other
            // item gives its path.
            rows.add(item.getCount() == 1 ? item.getName() : item.getPath());
        }
        return rows;
    }
}
