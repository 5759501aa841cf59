package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The team screens' cache: the last answers of the team server, kept between starts so that a
 * screen shows at once while it asks again, and the loading of pictures and HTML texts into views.
 */
public class CacheUtils {
    private static Context context = null;
    private static SharedPreferences store = null;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        store = context.getSharedPreferences("ZWTeamCache", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return store != null && store.contains(key);
    }

    public static String get(String key) {
        return store == null ? null : store.getString(key, null);
    }

    public static void put(String key, String value) {
        if (store != null) {
            store.edit().putString(key, value).apply();
        }
    }

    /**
     * Pictures stop loading; the cached answers stay.
     */
    public static void clear() {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }

    /**
     * The screen that used the cache is gone.
     */
    public static void release() {
        clear();
        context = null;
        store = null;
    }

    public static void loadImage(String url, ImageView view) {
        if (url == null || url.length() == 0) {
            return;
        }
        Glide.with(view.getContext()).load(url).into(view);
    }

    /**
     * The server's HTML text as the view's text.
     */
    public static void setContent(TextView view, String html) {
        view.setText(html == null ? "" : Html.fromHtml(html));
    }

    public static void showContent(TextView view, String html) {
        setContent(view, html);
    }
}
