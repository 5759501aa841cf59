/*
 * Robolectric tests open archives and outside folders from the local tab of the main screen. zip
 * writes small archives whose entries each hold three bytes, and the ZWFileListFragmentTest
 * helpers tap rows in the local list. The archive browser, the all-files result and the
 * download-folder shortcuts are each reached as child fragments of the local page, looked up by
 * tag. Activities started for a result are built from their recorded intent, and their result is
 * passed back to the main activity by hand. shown walks a view tree for the texts actually on
 * screen, and listView unwraps the pull-to-refresh wrapper to its inner ListView.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.Fragment.ZWFileListFragmentTest;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.handmark.pulltorefresh.library.ZWPullToRefreshSwipeMenuListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A zip archive in the app's drawing folder, listed on the local tab of the main screen, opens
 * in the archive browser with its entries; "All files" and the other apps' download folders reach
 * drawings and archives outside it.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWLocalFileFragmentTest {

    @Test
    public void aZipOnTheLocalTabOpensInTheArchiveBrowser() throws Exception {
        ZWMainActivity main = MainScreen.start();
        File root = new File(ClientManager.getInstance().getLocalClient().rootLocalPath());
        // Two entries, so the browser is expected to hold two rows besides its header.
        zip(new File(root, "parts.zip"), "door.dwg", "window.dwg");

        // Names in the list carry a leading slash relative to the client's root.
        ZWFileListFragmentTest.tap(ZWFileListFragmentTest.localList(main), "/parts.zip");
        // The archive browser replaces the list as a child of the local page's wrapper.
        Fragment zipBrowser = MainScreen.child(main.getFragmentManager().findFragmentByTag("LocalPageWrapperFragement"), "ZipFileFragement");
        final ListAdapter entries = listView(zipBrowser, R.id.pull_refresh_list).getAdapter();
        // The entries load asynchronously; a count above 1 means at least one entry row has
        // arrived besides the header.
        MainScreen.waitFor(() -> entries.getCount() > 1);
        // the pull-to-refresh header first, then a row for each entry
        assertEquals(3, entries.getCount());
    }

    @Test
    public void aWrongPasswordForOneEntryKeepsTheArchiveExtractedBefore() throws Exception {
        ZWMainActivity main = MainScreen.start();
        File root = new File(ClientManager.getInstance().getLocalClient().rootLocalPath());
        zip(new File(root, "parts.zip"), "door.dwg");
        ZWFileListFragmentTest.tap(ZWFileListFragmentTest.localList(main), "/parts.zip");
        ZWZipFileFragement zipBrowser = MainScreen.child(main.getFragmentManager().findFragmentByTag("LocalPageWrapperFragement"), "ZipFileFragement");
        final ListAdapter entries = listView(zipBrowser, R.id.pull_refresh_list).getAdapter();
        MainScreen.waitFor(() -> entries.getCount() > 1);

        // the whole archive, into the drawing folder the folder picker offers
        zipBrowser.getView().findViewById(com.ElreVan.Api.R.id.rightGroup).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The folder picker is built from the recorded intent so it sees the extras the browser
        // sent.
        Activity folders = Robolectric.buildActivity(Class.forName(picker.intent.getComponent().getClassName()).asSubclass(Activity.class), picker.intent).setup().get();
        MainScreen.idle();
        // Confirms the picker's preselected folder, without choosing another.
        folders.findViewById(R.id.confirm_button).performClick();
        // Passes the picker's answer back to the main activity, which starts the extraction.
        shadowOf(main).receiveResult(picker.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        // The extraction puts the entries into a folder named after the archive, without its
        // extension.
        final File extracted = new File(root, "parts/door.dwg");
        // Each entry holds three bytes, so a length of 3 means the file has been fully written,
        // not just created.
        MainScreen.waitFor(() -> extracted.length() == 3);

        // then one entry of an encrypted archive with a mistyped password, as the stand-in of the
        // archive library cannot open an encrypted entry after a whole extraction
        zipBrowser.handleExtractResult("ErrorPassword", false);

        assertTrue(extracted.exists());
    }

    @Test
    public void aZipPickedThroughAllFilesOpensInTheArchiveBrowser() throws Exception {
        ZWMainActivity main = MainScreen.start();
        // The archive sits outside the app's drawing folder, so it cannot be reached through the
        // local list.
        File download = new File(main.getExternalCacheDir(), "Download");
        download.mkdirs();
        zip(new File(download, "parts.zip"), "door.dwg");
        Fragment page = localPage(main);

        // the store's build hands "All files" to the system's file picker
        tapShortcut(page, "AllFile");
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The started intent wraps the content request in EXTRA_INTENT, as a chooser does.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers as the picker would, with the archive's file URI as the result data.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(download, "parts.zip"))));
        // The browser fragment is attached only once the result is handled, so the looper runs
        // until it appears.
        MainScreen.waitFor(() -> MainScreen.child(page, "ZipFileFragement") != null);

        final ListAdapter entries = listView(MainScreen.child(page, "ZipFileFragement"), R.id.pull_refresh_list).getAdapter();
        MainScreen.waitFor(() -> entries.getCount() > 1);
        // The header plus the single entry.
        assertEquals(2, entries.getCount());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void qqDownloadsListTheirDrawingsAndAFolderThereOpens() throws Exception {
        // a vendor channel's build (its channel set by the device) in China offers the QQ and
        // WeChat download folders; the phone has its shared storage, to which the app has access
        ShadowSystemProperties.override("ro.channel.com.BraroTra.ZWCAD", "huawei");
        // The field is static, so setBoolean takes null for the instance; setAccessible lets the
        // test write a private field.
        Field play = ZWBaseApplication.class.getDeclaredField("isGooglePlayBuild");
        play.setAccessible(true);
        play.setBoolean(null, false);
        ZWMainActivity main = MainScreen.start();
        // The download folder is sought under the shared-storage client's root.
        File received = new File(ClientManager.getInstance().getSdCardClient().rootLocalPath(), "tencent/QQfile_recv");
        // mkdirs also makes the download folder itself, which the loop below writes into.
        new File(received, "Jobs").mkdirs();
        // more drawings than the screen holds
        for (String name : new String[]{"plan.dwg", "a.dwg", "b.dwg", "c.dwg", "d.dwg", "e.dwg"}) {
            new FileOutputStream(new File(received, name)).close();
        }
        new FileOutputStream(new File(received, "Jobs/site.dwg")).close();
        Fragment page = localPage(main);

        tapShortcut(page, "QQ");
        // The shortcut first asks for storage access through an activity started for a result; its
        // answer is relayed the same way as the other pickers'.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity permission = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup().get();
        MainScreen.idle();
        shadowOf(main).receiveResult(asked.intent, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        MainScreen.idle();
        Fragment qq = MainScreen.child(page, "QQFragement");
        // The message prints every shown text when the check fails.
        assertTrue(shown(qq.getView()).toString(), shown(qq.getView()).contains("a.dwg"));

        ListView rows = listView(qq, R.id.pull_to_refersh_list);
        // Clicks each folder row; Jobs is the only folder written, so one folder opens.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ZWMetaData && ((ZWMetaData) item).isFolder()) {
                rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
            }
        }
        MainScreen.idle();
        // The opened folder shows as a file-list wrapper under the local page, holding the drawing
        // made inside Jobs.
        View folder = MainScreen.child(page, "FileListWrapperFragement").getView();
        assertTrue(shown(folder).toString(), shown(folder).contains("site.dwg"));
    }

    private static Fragment localPage(ZWMainActivity main) {
        // Switches to the local tab through its button, as a user does.
        main.findViewById(R.id.local).performClick();
        MainScreen.idle();
        return main.getFragmentManager().findFragmentByTag("LocalPageWrapperFragement");
    }

    /** Taps the local list's shortcut row of the type ("AllFile", "QQ", ...). */
    private static void tapShortcut(Fragment page, String type) {
        // The shortcut rows live in the local list nested two levels under the page.
        ListView rows = listView(MainScreen.child(page, "LocalFileListWrapperFragement", "FileListFragment"), R.id.file_list_pull_to_refresh);
        // Rows are matched by their meta type rather than by name; an AssertionError names the
        // type when none matches.
        ZWFileListFragmentTest.tap(rows, meta -> type.equals(meta.getType()), type);
    }

    /** The texts that show on the screen within view: shown and given room. */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // A text counts only when it is shown and some part of it lies within the window. A row
        // scrolled beyond the list's edge has no visible rect and is left out.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        // Descends depth-first, so texts come in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void zip(File file, String... entries) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                // Every entry gets the same three bytes, so an extracted entry has length 3.
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(new byte[]{1, 2, 3});
            }
        }
    }

    static ListView listView(Fragment fragment, int id) {
        // The id finds the pull-to-refresh wrapper; its refreshable view is the ListView whose
        // adapter counts include the header.
        return ((ZWPullToRefreshSwipeMenuListView) fragment.getView().findViewById(id)).getRefreshableView();
    }
}
