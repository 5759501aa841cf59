/*
 * Drives the path a drawing from another app takes: a VIEW intent reaches ZWOpenFileActivity,
 * which opens a file through ZWSplashActivity and the viewer, and which first copies a content
 * URI's data under the content client's root folder. DrawingProvider serves one drawing and one
 * display name, both set in static fields, for any URI. Robolectric only records activity starts,
 * so each test builds the next activity itself from the intent that waitForStart finds. startApp
 * first clears the static viewer and multi-file state so that no test sees another test's
 * drawings.
 */
package com.BraroTra.ZWCAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ShadowZWDwgJni;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.MultiFile.ZWMultiFileActivity;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_MultiFileManager;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.ZWApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A drawing that another app hands over (a file, or a content URI that the app copies) opens in
 * the viewer, and the viewer's open-files switcher lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWOpenFileActivityTest {

    /** Another app's provider, serving its drawings as a mail or chat app does. */
    public static class DrawingProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; each test sets these before
         * registering it, and every URI gets the same file and name.
         */
        static File served;
        static String name;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the served file read-only, whatever the URI or the requested mode.
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row holding only the display name, whatever columns were asked for; the copy's
            // file name comes from here.
            MatrixCursor row = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            row.addRow(new Object[]{name});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ZWApplication app;

    @Before
    public void startApp() throws Exception {
        System.setProperty("cadpockets.host", "http://127.0.0.1:9");
        // The viewer's static current path and held activity, and the multi-file manager
        // singleton, outlive a test, so they are cleared before the app starts.
        ZWDwgViewerActivity.currentFilePath = null;
        ZWDwgViewerActivity.activityHolder.setActivity(null);
        AppStartSupport.clearStatic(ElreVan_Api_MultiFileManager.class, "sInstance");
        app = AppStartSupport.agreeToPrivacy();
        // the test begins behind the engine's expiry check by its own call
        ShadowZWDwgJni.setExpiredForTest(false);
        // This version's data is in place: no new-feature screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("VersionKey", app.getVersionCode()).commit();
    }

    @After
    public void clearHost() {
        System.clearProperty("cadpockets.host");
    }

    private static File drawing(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // The Downloads folder may not exist yet in the test file system.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("AC1032".getBytes());
        }
        return file;
    }

    private Intent waitForStart(Class<?> activity) throws Exception {
        // The lambda can only capture effectively final locals, so the match is passed out through
        // this reference.
        AtomicReference<Intent> found = new AtomicReference<Intent>();
        AppStartSupport.idleUntil(() -> {
            // Drains the application's record of started activities in order, dropping intents for
            // other classes, until one for the wanted class turns up; this runs on each check
            // idleUntil makes.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null && found.get() == null; next = shadowOf(app).getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        // If idleUntil gives up without a match, the test fails with the class name followed by
        // "starts".
        assertNotNull(activity.getSimpleName() + " starts", found.get());
        return found.get();
    }

    /** The app that the system picks for a VIEW of this URI, as another app's request reaches it. */
    private ZWOpenFileActivity view(Uri uri) {
        // The package restriction keeps resolution inside this app, so the assertion below checks
        // the manifest's VIEW filter for this type.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/acad").setPackage(app.getPackageName());
        String handler = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(ZWOpenFileActivity.class.getName(), handler);
        // The intent is pinned to the resolved class before the activity is built and run through
        // its start.
        return Robolectric.buildActivity(ZWOpenFileActivity.class, view.setClassName(app, handler)).setup().get();
    }

    private static void waitForDrawing(final ZWDwgViewerActivity viewer, String name) throws Exception {
        assertTrue(AppStartSupport.idleUntil(() -> {
            // A shown MainToolsbar fragment is taken to mean the drawing has loaded; the title
            // must then carry the file name.
            Fragment bar = viewer.getFragmentManager().findFragmentByTag("MainToolsbar");
            return bar != null && bar.getView() != null && bar.getView().isShown();
        }));
        assertEquals(name, ((TextView) viewer.findViewById(com.ElreVan.Api.R.id.titleText)).getText().toString());
    }

    /** The switcher as it shows, after its list has scrolled to the next drawing. */
    private ZWMultiFileActivity openSwitcher(ZWDwgViewerActivity viewer) throws Exception {
        viewer.findViewById(com.ElreVan.Api.R.id.switchFileGroup).performClick();
        // The click only records a start request, so the switcher is built from that request and
        // settled before use.
        ZWMultiFileActivity files = Robolectric.buildActivity(ZWMultiFileActivity.class, waitForStart(ZWMultiFileActivity.class)).setup().get();
        AppStartSupport.settle();
        return files;
    }

    @Test
    public void aContentDrawingWithoutExtensionTakesTheNameItsProviderGives() throws Exception {
        DrawingProvider.served = drawing(app.getCacheDir(), "sent.dwg");
        DrawingProvider.name = "plan.dwg.bin";
        // Registers the provider under the authority in the URI; the URI ends in 7, with no
        // extension, so the name has to come from the provider.
        Robolectric.setupContentProvider(DrawingProvider.class, "org.example.mail");
        view(Uri.parse("content://org.example.mail/attachments/7"));

        waitForStart(ZWSplashActivity.class);
        // The provider's name plan.dwg.bin becomes plan.dwg under the authority and path folders,
        // so the copy is expected at root/org.example.mail/attachments/plan.dwg and as the current
        // file.
        File copy = new File(ClientManager.getInstance().getContentClient().rootLocalPath(), "org.example.mail/attachments/plan.dwg");
        assertTrue(copy.isFile());
        assertEquals(copy.getPath(), ElreVan_Api_ApplicationContext.getInstance().getCurrentFilePath());
    }

    @Test
    public void drawingsFromOtherAppsOpenInTheViewerAndItsSwitcher() throws Exception {
        // A file: nothing of the app runs, so the start opens it.
        File site = drawing(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "site.dwg");
        // Having handed the file on, the open screen finishes at once.
        assertTrue(view(Uri.fromFile(site)).isFinishing());
        Robolectric.buildActivity(ZWSplashActivity.class, waitForStart(ZWSplashActivity.class)).setup();
        ActivityController<ZWDwgViewerActivity> controller = Robolectric.buildActivity(ZWDwgViewerActivity.class, waitForStart(ZWDwgViewerActivity.class)).setup();
        ZWDwgViewerActivity viewer = controller.get();
        waitForDrawing(viewer, "site.dwg");
        // A file from storage opens in place: the current path is the file's own, not a copy.
        assertEquals(site.getPath(), ZWDwgViewerActivity.currentFilePath);

        // A content URI of another app: copied under the content folder and opened in the
        // running viewer.
        DrawingProvider.served = drawing(app.getCacheDir(), "sent.dwg");
        DrawingProvider.name = "tower.dwg";
        Robolectric.setupContentProvider(DrawingProvider.class, "org.example.mail");
        // This URI's last segment already is tower.dwg, and the copy keeps that name under the
        // same authority folder.
        view(Uri.parse("content://org.example.mail/attachments/tower.dwg"));
        File copy = new File(ClientManager.getInstance().getContentClient().rootLocalPath(), "org.example.mail/attachments/tower.dwg");
        // The running viewer receives the new start intent and in turn asks for a fresh viewer,
        // which opens the copy.
        controller.newIntent(waitForStart(ZWDwgViewerActivity.class));
        Intent reopen = waitForStart(ZWDwgViewerActivity.class);
        assertTrue(copy.isFile());
        // The old viewer is torn down before the new one is built, as the system would replace it.
        controller.pause().stop().destroy();
        viewer = Robolectric.buildActivity(ZWDwgViewerActivity.class, reopen).setup().get();
        waitForDrawing(viewer, "tower.dwg");
        assertEquals(copy.getPath(), ZWDwgViewerActivity.currentFilePath);

        // The switcher lists both, the current one first; picking the other opens it again.
        ZWMultiFileActivity files = openSwitcher(viewer);
        ViewGroup list = (ViewGroup) files.findViewById(com.ElreVan.Api.R.id.snapshotListView);
        // Both drawings are listed, with the viewer's current one, tower.dwg, in the first row.
        assertEquals(2, list.getChildCount());
        assertEquals("tower.dwg", ((TextView) list.getChildAt(0).findViewById(com.ElreVan.Api.R.id.fileName)).getText().toString());
        list.getChildAt(1).performClick();
        // The switcher's result is handed back to the viewer by hand, since nothing else delivers
        // it here; the viewer then starts another viewer for site.dwg.
        shadowOf(viewer).receiveResult(files.getIntent(), shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        viewer = Robolectric.buildActivity(ZWDwgViewerActivity.class, waitForStart(ZWDwgViewerActivity.class)).setup().get();
        waitForDrawing(viewer, "site.dwg");

        // Closing the other one there leaves the current one alone.
        files = openSwitcher(viewer);
        list = (ViewGroup) files.findViewById(com.ElreVan.Api.R.id.snapshotListView);
        // Row 1 is now tower.dwg, since site.dwg is current; deleting it leaves site.dwg as the
        // manager's only file.
        list.getChildAt(1).findViewById(com.ElreVan.Api.R.id.multifile_delete).performClick();
        assertEquals(1, list.getChildCount());
        assertEquals(site.getPath(), ElreVan_Api_MultiFileManager.shareInstance().fileAtIndex(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSwitcherListsADrawingWhoseSnapshotCannotBeRead() throws Exception {
        File site = drawing(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "site.dwg");
        view(Uri.fromFile(site));
        Robolectric.buildActivity(ZWSplashActivity.class, waitForStart(ZWSplashActivity.class)).setup();
        ZWDwgViewerActivity viewer = Robolectric.buildActivity(ZWDwgViewerActivity.class, waitForStart(ZWDwgViewerActivity.class)).setup().get();
        waitForDrawing(viewer, "site.dwg");

        viewer.findViewById(com.ElreVan.Api.R.id.switchFileGroup).performClick();
        Intent switcher = waitForStart(ZWMultiFileActivity.class);
        // the snapshot's write was cut short (storage full): its file is empty
        new FileOutputStream(ElreVan_Api_MultiFileManager.shareInstance().getSnapshotFilePath(site.getPath())).close();
        // The switcher is built only after the snapshot has been emptied, so its list has to cope
        // with the unreadable file.
        ZWMultiFileActivity files = Robolectric.buildActivity(ZWMultiFileActivity.class, switcher).setup().get();
        AppStartSupport.settle();

        ViewGroup list = (ViewGroup) files.findViewById(com.ElreVan.Api.R.id.snapshotListView);
        // The drawing still gets its row and its name without a snapshot.
        assertEquals(1, list.getChildCount());
        assertEquals("site.dwg", ((TextView) list.getChildAt(0).findViewById(com.ElreVan.Api.R.id.fileName)).getText().toString());
    }
}
