package com.BraroTra.ZWCAD;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.file.CadApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates every layout of the app (src/main/res/layout) in the app theme, inside an activity so
 * that fragment tags work: a layout that names a missing view class, a class without the
 * inflating constructor, or an attribute its view cannot take fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // The app's start sets these before any screen shows; custom views read them.
        ElreVan_Api_Utility.setContext(RuntimeEnvironment.getApplication());
        ElreVan_Api_FileManager.setContext(RuntimeEnvironment.getApplication());
        ElreVan_Api_ApplicationContext.setInstance(new CadApplicationContext());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = new ContextThemeWrapper(activity, R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(context);
        List<String> failures = new ArrayList<>();
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            String name = file.substring(0, file.length() - ".xml".length());
            // These need their own activity as host: ZWDwgView casts its context to the viewer,
            // and the tablet help fragments cast theirs to ZWHelpActivity.
            if (name.equals("dwgwindow") || name.equals("zw_app_helppad_activity")) continue;
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(name + ": " + cause);
            }
        }
        assertTrue(files.length > 0);
        assertTrue(failures.size() + " layouts fail:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
