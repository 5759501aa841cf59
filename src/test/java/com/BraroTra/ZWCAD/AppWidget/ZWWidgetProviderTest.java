package com.BraroTra.ZWCAD.AppWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.Activity.ZWOpenFileActivity;
import com.BraroTra.ZWCAD.Activity.ZWSplashActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWWidgetManager;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.ZWWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The home-screen widget lists the newest recent local drawings, and a tap on one opens it
 * through the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWWidgetProviderTest {

    @Test
    public void theWidgetListsRecentDrawingsAndOpensThem() throws Exception {
        ZWApplication app = AppStartSupport.agreeToPrivacy();
        String local = ClientManager.getInstance().getLocalClient().getDescription();
        for (int i = 1; i <= 6; i++) {
            ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(app, local, "/plan" + i + ".dwg", "plan" + i + ".dwg");
        }

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widget = shadowOf(manager).createWidget(ZWWidgetProvider.class, R.layout.zw_widget_layout);
        assertTrue(widget > 0);

        Intent list = new Intent(app, ZWWidgetService.class).putExtra("FileType", ZWWidgetManager.Type.LOCAL);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ZWWidgetService.class).create().get().onGetViewFactory(list);
        rows.onCreate();
        // The four newest, newest first.
        assertEquals(4, rows.getCount());
        String root = ClientManager.getInstance().getLocalClient().rootLocalPath();
        String newest = new File(root, "plan6.dwg").getPath();
        String[] shown = new String[4];
        ZWWidgetManager.loadWidgetPaths(app, shown, ZWWidgetManager.Type.LOCAL);
        assertEquals(newest, shown[0]);
        assertEquals(new File(root, "plan3.dwg").getPath(), shown[3]);
        rows.getViewAt(0);

        // A tap sends the row's path to the app, as the widget's intent template does.
        Intent tap = new Intent(app, ZWOpenFileActivity.class).setAction(ZWWidgetProvider.OPEN_FILE)
                .putExtra("FilePath", shown[0]).putExtra("FileType", ZWWidgetManager.Type.LOCAL);

        ZWOpenFileActivity open = Robolectric.buildActivity(ZWOpenFileActivity.class, tap).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(open.isFinishing());
        // No screen of the app is open: the drawing waits for the start, which opens it.
        assertEquals(newest, ElreVan_Api_ApplicationContext.getInstance().getCurrentFilePath());
        assertEquals(ZWSplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
