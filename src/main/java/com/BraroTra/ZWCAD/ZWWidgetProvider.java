/*
 * Builds each widget instance's RemoteViews with two remote lists, each fed by ZWWidgetService
 * through an intent that carries the widget id and list type, and gives both lists one shared
 * open-file template. onReceive turns either UPDATE action into a full onUpdate over every placed
 * instance, which rebuilds the views and then makes both lists reload their rows.
 */
package com.BraroTra.ZWCAD;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.BraroTra.ZWCAD.Activity.ZWOpenFileActivity;
import com.BraroTra.ZWCAD.AppWidget.ZWWidgetService;
import com.BraroTra.ZWCAD.Utilities.ZWWidgetManager;

/**
 * The home-screen widget: two lists of the newest recent drawings, local and cloud. A tap opens
 * the drawing through ZWOpenFileActivity (OPEN_FILE, with FilePath and FileType filled in by the
 * row); the app asks for a refresh with UPDATE_LOCAL or UPDATE_CLOUD.
 */
public class ZWWidgetProvider extends AppWidgetProvider {
    public static final String OPEN_FILE = "com.BraroTra.ZWCAD.ZWWidgetProvider.OPEN_FILE";
    public static final String UPDATE_LOCAL = "com.BraroTra.ZWCAD.ZWWidgetProvider.UPDATE_LOCAL";
    public static final String UPDATE_CLOUD = "com.BraroTra.ZWCAD.ZWWidgetProvider.UPDATE_CLOUD";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ZWWidgetManager.saveRecentPaths(context);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.zw_widget_layout);
            views.setRemoteAdapter(R.id.widget_local_list, listIntent(context, appWidgetId, ZWWidgetManager.Type.LOCAL));
            views.setRemoteAdapter(R.id.widget_cloud_list, listIntent(context, appWidgetId, ZWWidgetManager.Type.CLOUD));

            Intent open = new Intent(context, ZWOpenFileActivity.class);
            open.setAction(OPEN_FILE);
            // Request code 0 and one fixed intent give every instance the same PendingIntent;
            // FLAG_MUTABLE is needed because each row's fill-in intent adds its FilePath and
            // FileType when tapped.
            PendingIntent template = PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.widget_local_list, template);
            views.setPendingIntentTemplate(R.id.widget_cloud_list, template);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Makes each list's factory fetch its rows again, so a refresh shows new drawings even
        // where the adapter was already set.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_local_list);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_cloud_list);
    }

    private static Intent listIntent(Context context, int appWidgetId, ZWWidgetManager.Type type) {
        Intent intent = new Intent(context, ZWWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The enum travels as a Serializable extra and must be read back as that type.
        intent.putExtra("FileType", type);
        // The data tells the two lists' intents apart, so each gets its own factory.
        intent.setData(Uri.parse("zwwidget://" + type.name() + "/" + appWidgetId));
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still routes the standard widget broadcasts to their callbacks; only the
        // two custom actions are handled here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (UPDATE_LOCAL.equals(action) || UPDATE_CLOUD.equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Custom actions carry no widget ids, so all placed instances are looked up; with none
            // placed nothing happens.
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, ZWWidgetProvider.class));
            if (ids != null && ids.length > 0) {
                onUpdate(context, manager, ids);
            }
        }
    }
}
