/*
 * Drives the app's screens under Robolectric to check the home-screen widget's recent-drawing
 * lists. The first test creates a widget, writes two drawings into the local client's folder,
 * opens each from the local list and backs out, then reads the rows through ZWWidgetService's
 * factory and the stored paths through ZWWidgetManager. It then replays a row tap and checks that
 * a drawing deleted meanwhile drops out of the rows. The second test records a cloud drawing
 * directly and broadcasts a cloud update. The helpers chain: a started intent is taken from the
 * shadow, built into a viewer, and idled until the engine accepts commands.
 */
package com.BraroTra.ZWCAD.AppWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ShadowZWDwgJni;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWOpenFileActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.Fragment.ZWFileListFragmentTest;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWWidgetManager;
import com.BraroTra.ZWCAD.ZWWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The home-screen widget lists the drawings the user opened, newest first, and a tap on a row
 * opens that drawing.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWWidgetProviderTest {

    @Test
    public void openingTwoDrawingsUpdatesTheWidgetWhoseRowsOpenThem() throws Exception {
        ZWMainActivity main = MainScreen.start();
        // the test begins behind the engine's expiry check by its own call
        ShadowZWDwgJni.setExpiredForTest(false);
        // The widget is created before any drawing is opened, so that the update each opening
        // sends has a widget to reach.
        shadowOf(AppWidgetManager.getInstance(main)).createWidget(ZWWidgetProvider.class, R.layout.zw_widget_layout);
        File eaves = drawing("eaves.dwg");
        File roof = drawing("roof.dwg");
        // Switches to the local tab so its list shows the two new files; idling lets the listing
        // finish before rows are tapped.
        main.findViewById(R.id.local).performClick();
        MainScreen.idle();
        // Each viewer is left with back before the next opening; opening eaves and then roof is
        // what makes roof the newest entry checked below.
        openFromLocalList(main, "/eaves.dwg").onBackPressed();
        openFromLocalList(main, "/roof.dwg").onBackPressed();

        // The factory takes the list to show from the FileType extra, here the local one.
        Intent list = new Intent(main, ZWWidgetService.class).putExtra("FileType", ZWWidgetManager.Type.LOCAL);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ZWWidgetService.class).create().get().onGetViewFactory(list);
        // onCreate has to run before getCount, which otherwise has no rows loaded.
        rows.onCreate();
        assertEquals(2, rows.getCount());
        // loadWidgetPaths fills this array in place, most recent first; only its first two slots
        // are checked here.
        String[] shown = new String[4];
        ZWWidgetManager.loadWidgetPaths(main, shown, ZWWidgetManager.Type.LOCAL);
        assertEquals(roof.getPath(), shown[0]);
        assertEquals(eaves.getPath(), shown[1]);

        // A tap sends the row's path to the app, as the widget's intent template does. A drawing
        // deleted meanwhile is left out when the opened one updates the widget.
        assertTrue(eaves.delete());
        // Replays the tap on row 0, which holds roof.dwg, with the same extras the widget's intent
        // template carries.
        Intent tap = new Intent(main, ZWOpenFileActivity.class).setAction(ZWWidgetProvider.OPEN_FILE)
                .putExtra("FilePath", shown[0]).putExtra("FileType", ZWWidgetManager.Type.LOCAL);
        ZWOpenFileActivity open = Robolectric.buildActivity(ZWOpenFileActivity.class, tap).setup().get();
        MainScreen.idle();
        assertEquals("roof.dwg", title(viewer(open)));
        // The rows are read again after roof's opening updated the widget; eaves.dwg no longer
        // exists, so 2 rows become 1.
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());
    }

    @Test
    public void aMyCloudDrawingIsInTheCloudList() throws Exception {
        ZWMainActivity main = MainScreen.start();
        shadowOf(AppWidgetManager.getInstance(main)).createWidget(ZWWidgetProvider.class, R.layout.zw_widget_layout);
        ZWClient cloud = ClientManager.getInstance().getCpClient();
        // The cloud client's local folder may not exist yet; createNewFile fails the assertion if
        // plan.dwg was already there.
        new File(cloud.rootLocalPath()).mkdirs();
        File plan = new File(cloud.rootLocalPath(), "plan.dwg");
        assertTrue(plan.createNewFile());
        // recorded under the client's name and the widget told, as the viewer does on opening it
        ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(main, cloud.getDescription(), plan.getPath(), "plan.dwg");
        ZWWidgetManager.sendWidgetUpdateBroadcast(main, ZWWidgetManager.Type.CLOUD);
        // Idling lets the broadcast's receiver run before the stored paths are read.
        MainScreen.idle();

        String[] shown = new String[4];
        ZWWidgetManager.loadWidgetPaths(main, shown, ZWWidgetManager.Type.CLOUD);
        assertEquals(plan.getPath(), shown[0]);
    }

    /**
     * Creates the named drawing in the local client's root folder, filled with a short text header
     * so the file is not empty.
     */
    private static File drawing(String name) throws Exception {
        File file = new File(ClientManager.getInstance().getLocalClient().rootLocalPath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("AC1032".getBytes());
        }
        return file;
    }

    /** Taps the drawing's row in the local tab's list and returns the viewer once it shows it. */
    private static ZWDwgViewerActivity openFromLocalList(ZWMainActivity main, String name) throws Exception {
        ZWFileListFragmentTest.tap(ZWFileListFragmentTest.localList(main), name);
        ZWDwgViewerActivity viewer = viewer(main);
        // List names carry a leading slash, so "/roof.dwg" loses its first character to match the
        // viewer title "roof.dwg".
        assertEquals(name.substring(1), title(viewer));
        return viewer;
    }

    private static ZWDwgViewerActivity viewer(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // activity started from that screen.
        Intent started = shadowOf(from).getNextStartedActivity();
        ZWDwgViewerActivity viewer = Robolectric.buildActivity(ZWDwgViewerActivity.class, started).setup().get();
        // idleUntil reports whether the condition came true; the assertion fails if the engine
        // never becomes ready for commands.
        assertTrue(AppStartSupport.idleUntil(() -> ZWDwgJni.readyForCommand()));
        return viewer;
    }

    private static String title(ZWDwgViewerActivity viewer) {
        return ((TextView) viewer.findViewById(com.ElreVan.Api.R.id.titleText)).getText().toString();
    }
}
