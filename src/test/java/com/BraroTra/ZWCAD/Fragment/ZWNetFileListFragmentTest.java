/*
 * Runs the vendor's cloud ("My Cloud") end to end against a loopback vendor server that each test
 * starts in its own temporary folder and signs in to. The helpers reach the file list through the
 * cloud tab's nested fragments, check rows by the list's folder metadata, and open a row into a
 * loaded viewer. Each test acts only through the screens, then checks both the list and the
 * server's copy under serverFiles, the account's Private folder on the server's disk. Transfers
 * and list refreshes end later than the taps, so every check waits through MainScreen.waitFor or
 * MainScreen.idle.
 */
package com.BraroTra.ZWCAD.Fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWSelectFolderActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.VendorServer;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ShadowZWDwgJni;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The vendor's own cloud ("My Cloud"), with the vendor's server on loopback: its list, a
 * drawing sent to it from the local tab and opened from it, and a folder made, a drawing renamed
 * and deleted there; each change is on the server's disk.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWNetFileListFragmentTest {
    /**
     * The server's root lives in this folder, so each test starts from an empty cloud and leaves
     * no files behind.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private VendorServer server;
    private ZWMainActivity main;
    /**
     * The signed-in account's Private folder as the server stores it; its path needs the database
     * id the user manager holds, so it is only built after signIn.
     */
    private File serverFiles;

    @Before
    public void signIn() throws Exception {
        // Started before the main screen, so the sign-in below has a server to reach.
        server = VendorServer.start(temp.getRoot());
        ActivityController<ZWMainActivity> controller = VendorServer.startMainScreen();
        main = controller.get();
        VendorServer.signIn(controller, "amy@example.cn");
        serverFiles = new File(temp.getRoot(), "vendor/cloud/" + ZWCPUserManager.getInstance().getDatebaseId() + "/Private");
    }

    @After
    public void stopServer() {
        // Runs after each test whether it passed or failed, so no server outlives its test.
        server.stop();
    }

    /** "My Cloud", the first row of the cloud tab. */
    private ZWFileListFragment myCloud() {
        // Index 2 is the cloud tab; idle lets its fragments attach before they are looked up by
        // tag.
        main.switchTab(2);
        MainScreen.idle();
        Fragment page = main.getFragmentManager().findFragmentByTag("CloudPageWrapperFragement");
        Fragment clouds = page.getChildFragmentManager().findFragmentByTag("CloudFileListWrapperFragement");
        // While the list of clouds is visible no cloud is open yet, so row 0, My Cloud, is tapped;
        // when a cloud is already open this step is skipped.
        if (clouds.isVisible()) {
            ((ListView) clouds.getView().findViewById(R.id.clientListView)).performItemClick(null, 0, 0);
        }
        MainScreen.idle();
        // The file list sits two fragments deep under the cloud page.
        return MainScreen.child(page, "FileListWrapperFragement", "FileListFragment");
    }

    private static boolean listed(ZWFileListFragment list, String name) {
        // Names are full cloud paths such as "/Private/plan.dwg", as folderMeta holds them.
        return list.folderMeta.findChildByName(name) != null;
    }

    /** Listed once the list's refresh from the server has ended. */
    private static boolean listedAfterRefresh(ZWFileListFragment list, String name) {
        // A row can already be listed while the pull-to-refresh is still running; waiting for both
        // keeps the next tap off a list that is still refreshing.
        return listed(list, name) && !list.pullToRefreshList.isRefreshing();
    }

    /**
     * Taps the row of name, confirms the download asked for away from Wi-Fi when it is not on the
     * device yet, and returns the viewer once the drawing is loaded.
     */
    private ZWDwgViewerActivity open(ZWFileListFragment cloud, String name) throws Exception {
        // The viewer keeps its open drawing and its holder in statics; clearing them keeps an
        // earlier viewer from standing in for this one, and clearing the started activities makes
        // the next one read below come from this tap.
        ZWDwgViewerActivity.currentFilePath = null;
        ZWDwgViewerActivity.activityHolder.setActivity(null);
        shadowOf(main).clearNextStartedActivities();
        ZWFileListFragmentTest.tap(cloud, name);
        // The latest dialog may be an old, dismissed one, or none shows when no download is
        // needed, so OK is pressed only on a dialog that is showing and has that button.
        Dialog asked = ShadowDialog.getLatestDialog();
        if (asked != null && asked.isShowing() && asked.findViewById(R.id.okBtn) != null) {
            asked.findViewById(R.id.okBtn).performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ZWDwgViewerActivity.class.getName(), intent.getComponent().getClassName());
        ZWDwgViewerActivity viewer = Robolectric.buildActivity(ZWDwgViewerActivity.class, intent).setup().get();
        // Loaded means the viewer's MainToolsbar fragment has a view on screen, as loaded checks.
        MainScreen.waitFor(() -> loaded(viewer));
        return viewer;
    }

    private static boolean loaded(ZWDwgViewerActivity viewer) {
        Fragment bar = viewer.getFragmentManager().findFragmentByTag("MainToolsbar");
        return bar != null && bar.getView() != null && bar.getView().isShown();
    }

    @Test
    public void aDrawingSentFromTheLocalTabIsListedAndOpens() throws Exception {
        // Turns the engine's expiry check off, so the drawing opens without the expiry dialog.
        ShadowZWDwgJni.setExpiredForTest(false);
        File local = new File(ClientManager.getInstance().getLocalClient().rootLocalPath(), "plan.dwg");
        Files.write(local.toPath(), "AC1032 plan".getBytes(StandardCharsets.UTF_8));
        ZWFileListFragment cloud = myCloud();
        // The first refresh of My Cloud ends before the copy starts.
        MainScreen.waitFor(() -> !cloud.pullToRefreshList.isRefreshing());

        // copy to My Cloud: the folder picker's cloud list, its first row, then confirm
        ZWFileListFragment localList = ZWFileListFragmentTest.localList(main);
        ZWFileListFragmentTest.select(localList, "/plan.dwg");
        // The move button starts the folder picker for a result, read back here to build the
        // picker with the same intent.
        ZWFileListFragmentTest.bar(localList).findViewById(R.id.move_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // In the picker, row 1 of its browser list opens the clouds; the newest fragment then
        // shows them, and its row 0 is My Cloud before confirming.
        ZWSelectFolderActivity picker = Robolectric.buildActivity(ZWSelectFolderActivity.class, pick.intent).setup().get();
        ((ListView) picker.findViewById(R.id.main_browser_listview)).performItemClick(null, 1, 1);
        MainScreen.idle();
        List<Fragment> shown = picker.getFragmentManager().getFragments();
        ((ListView) shown.get(shown.size() - 1).getView().findViewById(R.id.main_browser_listview)).performItemClick(null, 0, 0);
        MainScreen.idle();
        picker.findViewById(R.id.confirm_button).performClick();
        // The picker's result is handed to the main screen by hand, which is what starts the
        // upload to the server.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        MainScreen.waitFor(() -> new File(serverFiles, "plan.dwg").exists());
        // The server holds the very bytes of the local file.
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(serverFiles, "plan.dwg").toPath()));

        // Back on the cloud tab the sent drawing is listed under Private and opens from there.
        main.switchTab(2);
        MainScreen.waitFor(() -> listed(cloud, "/Private/plan.dwg"));
        assertTrue(loaded(open(cloud, "/Private/plan.dwg")));
    }

    @Test
    public void aDrawingIsFetchedToOpenAFolderMadeAndTheDrawingRenamedThenDeleted() throws Exception {
        ShadowZWDwgJni.setExpiredForTest(false);
        // a drawing that another device put in the account's cloud
        serverFiles.mkdirs();
        // Written straight to the server's disk, not through the app, so the app has no local copy
        // and must fetch it to open.
        Files.write(new File(serverFiles, "plan.dwg").toPath(), "AC1032 plan".getBytes(StandardCharsets.UTF_8));
        ZWFileListFragment cloud = myCloud();
        MainScreen.waitFor(() -> listedAfterRefresh(cloud, "/Private/plan.dwg"));

        assertTrue(loaded(open(cloud, "/Private/plan.dwg")));
        // Opening downloads the drawing into the cloud client's local root, under the same Private
        // path, with the server's contents.
        File copy = new File(ClientManager.getInstance().getCpClient().rootLocalPath(), "Private/plan.dwg");
        assertEquals("AC1032 plan", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        // folderAdd asks for a name; answerDialog gives "Projects", and the folder shows in the
        // list and on the server's disk.
        cloud.getView().findViewById(R.id.folderAdd).performClick();
        MainScreen.idle();
        MainScreen.answerDialog(main, "Projects");
        MainScreen.waitFor(() -> listed(cloud, "/Private/Projects"));
        assertTrue(new File(serverFiles, "Projects").isDirectory());

        ZWFileListFragmentTest.select(cloud, "/Private/plan.dwg");
        // The properties button leads to a rename; the name "site" is given without extension and
        // the server's file becomes site.dwg while plan.dwg is gone.
        ZWFileListFragmentTest.bar(cloud).findViewById(R.id.properties_btn).performClick();
        MainScreen.answerDialog(main, "site");
        MainScreen.waitFor(() -> new File(serverFiles, "site.dwg").exists());
        assertFalse(new File(serverFiles, "plan.dwg").exists());
        MainScreen.waitFor(() -> listed(cloud, "/Private/site.dwg"));
        assertTrue(listed(cloud, "/Private/site.dwg"));

        ZWFileListFragmentTest.select(cloud, "/Private/site.dwg");
        // The edit button here leads to the delete confirmation, answered with no text; the row
        // leaves the list and the file leaves the server.
        ZWFileListFragmentTest.bar(cloud).findViewById(R.id.edit_btn).performClick();
        MainScreen.answerDialog(main, null);
        MainScreen.waitFor(() -> !listed(cloud, "/Private/site.dwg"));
        assertFalse(listed(cloud, "/Private/site.dwg"));
        assertFalse(new File(serverFiles, "site.dwg").exists());
    }
}
