/*
 * Robolectric tests run file operations on the local tab's list through its buttons and the app's
 * dialogs, then check the result both on disk and in the list's folderMeta. Each test writes files
 * into the local client's root folder before localList switches to the tab, so the list reads them
 * when it is shown. select long-presses a row to begin a selection, a later tap adds a row to it,
 * and bar fetches the selection bar from the list's host. Every dialog or picker the app starts
 * for a result is answered by building the started activity and handing its result back; list
 * names carry a leading slash.
 */
package com.BraroTra.ZWCAD.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWSelectFolderActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWFileOverwriteFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * File operations on the local tab's list: a new folder, a rename and a delete, each through
 * the list's buttons and the app's own dialogs; a move into a folder chosen in the folder picker;
 * fonts and plot styles taken into their folders.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWFileListFragmentTest {

    @Test
    public void aFolderIsMadeAndADrawingRenamedThenDeleted() throws Exception {
        ZWMainActivity main = MainScreen.start();
        File root = new File(ClientManager.getInstance().getLocalClient().rootLocalPath());
        new FileOutputStream(new File(root, "plan.dwg")).close();
        ZWFileListFragment list = localList(main);

        // The add-folder button starts the app's name dialog for a result.
        list.getView().findViewById(R.id.folderAdd).performClick();
        MainScreen.idle();
        MainScreen.answerDialog(main, "Projects");
        assertTrue(new File(root, "Projects").isDirectory());
        // The list's own model is updated as well as the disk.
        assertTrue(list.folderMeta.findChildByName("/Projects") != null);

        select(list, "/plan.dwg");
        // This button of the selection bar brings up the name dialog. The name is typed without an
        // extension and the drawing keeps ".dwg", so "site" gives site.dwg.
        bar(list).findViewById(R.id.properties_btn).performClick();
        MainScreen.answerDialog(main, "site");
        // The rename completes asynchronously, so the looper runs until the new file exists.
        MainScreen.waitFor(() -> new File(root, "site.dwg").exists());
        assertTrue(new File(root, "site.dwg").exists());
        assertFalse(new File(root, "plan.dwg").exists());

        select(list, "/site.dwg");
        // This button brings up a confirmation, answered with OK and no text.
        bar(list).findViewById(R.id.edit_btn).performClick();
        MainScreen.answerDialog(main, null);
        MainScreen.waitFor(() -> !new File(root, "site.dwg").exists());
        assertFalse(new File(root, "site.dwg").exists());
        // The deleted drawing is gone from the model too, not only from disk.
        assertEquals(null, list.folderMeta.findChildByName("/site.dwg"));
    }

    @Test
    public void aFolderNameThatIsNotAllowedIsAskedForAgain() throws Exception {
        ZWMainActivity main = MainScreen.start();
        File root = new File(ClientManager.getInstance().getLocalClient().rootLocalPath());
        ZWFileListFragment list = localList(main);

        list.getView().findViewById(R.id.folderAdd).performClick();
        MainScreen.idle();
        // A colon is refused in a folder name.
        MainScreen.answerDialog(main, "a:b");
        // Nothing is created under the refused name.
        assertFalse(new File(root, "a:b").exists());
        // the name dialog comes back, holding the refused name
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1119, again.requestCode);
        assertEquals("a:b", again.intent.getStringExtra("DefaultValue"));
    }

    @Test
    public void sortingByNamePutsFoldersFirstThenDrawingsByNameIgnoringCase() throws Exception {
        ZWMainActivity main = MainScreen.start();
        File root = new File(ClientManager.getInstance().getLocalClient().rootLocalPath());
        // the newest last by name, so that an order by date would differ
        long time = System.currentTimeMillis() - 3600000L;
        for (String name : new String[]{"b.dwg", "A.dwg", "c.dwg", "alpha", "Zeta"}) {
            File file = new File(root, name);
            if (name.endsWith(".dwg")) {
                new FileOutputStream(file).close();
            } else {
                file.mkdir();
            }
            // The time is stepped before each use, so each entry is a minute newer than the one
            // before it: b.dwg is oldest and Zeta newest. A date order would therefore put Zeta
            // first among the folders and c.dwg last among the drawings.
            file.setLastModified(time += 60000L);
        }
        ZWFileListFragment list = localList(main);

        // The sort button opens a popup window, not a dialog.
        list.getView().findViewById(R.id.folderSort).performClick();
        MainScreen.idle();
        ListView menu = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.itemListView);
        String byName = main.getString(R.string.list_sort_by_name);
        // Finds the menu row whose text is the by-name label and clicks it. The rows are built
        // through the adapter because a popup's list may not have laid them out.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            android.view.View row = menu.getAdapter().getView(i, null, menu);
            if (byName.contentEquals(((TextView) row.findViewById(R.id.menuItemText)).getText())) {
                menu.performItemClick(row, i, i);
            }
        }
        MainScreen.idle();

        List<String> names = new ArrayList<>();
        for (ZWMetaData meta : list.folderMeta.getChildren()) {
            // Entries without a name are skipped, so only files and folders are compared.
            if (meta.getName() != null) {
                names.add(meta.getName());
            }
        }
        // Folders come first ("alpha" before "Zeta", ignoring case), then drawings ("A" before "b"
        // before "c").
        assertEquals(Arrays.asList("/alpha", "/Zeta", "/A.dwg", "/b.dwg", "/c.dwg"), names);
    }

    @Test
    public void renamingOntoAnExistingDrawingAsksAndOverwritesOnOk() throws Exception {
        ZWMainActivity main = MainScreen.start();
        File root = new File(ClientManager.getInstance().getLocalClient().rootLocalPath());
        // The contents differ, so the final check can tell which file survived the overwrite.
        Files.write(new File(root, "plan.dwg").toPath(), "new".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "site.dwg").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        ZWFileListFragment list = localList(main);

        select(list, "/plan.dwg");
        bar(list).findViewById(R.id.properties_btn).performClick();
        MainScreen.answerDialog(main, "site");
        // The overwrite prompt is a fragment added later, so the looper runs until it is attached.
        MainScreen.waitFor(() -> overwritePrompt(list) != null);
        // it asks with its message alone, under no title
        assertEquals("", ((TextView) overwritePrompt(list).getDialog().findViewById(com.ElreVan.Api.R.id.titleText)).getText().toString());
        // nothing is replaced before the answer
        assertEquals("old", new String(Files.readAllBytes(new File(root, "site.dwg").toPath()), StandardCharsets.UTF_8));
        // OK on the prompt lets the rename replace the existing drawing.
        overwritePrompt(list).getDialog().findViewById(com.ElreVan.Api.R.id.okBtn).performClick();
        // The source disappearing marks the end of the move.
        MainScreen.waitFor(() -> !new File(root, "plan.dwg").exists());

        assertFalse(new File(root, "plan.dwg").exists());
        assertEquals("new", new String(Files.readAllBytes(new File(root, "site.dwg").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aSelectedDrawingIsMovedIntoTheFolderPickedForIt() throws Exception {
        ZWMainActivity main = MainScreen.start();
        File root = new File(ClientManager.getInstance().getLocalClient().rootLocalPath());
        new File(root, "Projects").mkdir();
        new FileOutputStream(new File(root, "plan.dwg")).close();
        ZWFileListFragment list = localList(main);

        select(list, "/plan.dwg");
        // the selected row stays in sight above the selection bar
        assertTrue(inSight(list, "/plan.dwg"));
        // This button starts the folder picker for a result.
        bar(list).findViewById(R.id.rename_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ZWSelectFolderActivity.class, asked.intent).setup().get();
        MainScreen.idle();
        ListView places = picker.findViewById(R.id.main_browser_listview);
        // The first place in the picker opens its folder list.
        places.performItemClick(null, 0, 0);
        MainScreen.idle();
        // The folder list is the picker's second fragment. Projects is the only folder in the
        // root, so position 0 is Projects.
        ListView folders = picker.getFragmentManager().getFragments().get(1).getView().findViewById(R.id.main_browser_listview);
        folders.performItemClick(null, 0, 0);
        MainScreen.idle();
        // Confirms the folder chosen above, which returns the result to the main activity.
        picker.findViewById(R.id.confirm_button).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The move completes asynchronously, so the looper runs until the file arrives.
        MainScreen.waitFor(() -> new File(root, "Projects/plan.dwg").exists());

        assertTrue(new File(root, "Projects/plan.dwg").exists());
        assertFalse(new File(root, "plan.dwg").exists());
    }

    @Test
    public void aSelectionWhoseDrawingWentAwayIsRestoredWithoutIt() throws Exception {
        MainScreen.startApp();
        // The controller is kept so the activity can be recreated later, as on a turn of the
        // screen.
        ActivityController<ZWMainActivity> controller = Robolectric.buildActivity(ZWMainActivity.class).setup();
        MainScreen.idle();
        File root = new File(ClientManager.getInstance().getLocalClient().rootLocalPath());
        new FileOutputStream(new File(root, "plan.dwg")).close();
        new FileOutputStream(new File(root, "site.dwg")).close();
        ZWFileListFragment list = localList(controller.get());
        select(list, "/plan.dwg");
        // While a row is selected, a tap adds another row to the selection.
        tap(list, "/site.dwg");

        // another app removes one of the selected drawings while the screen is turned
        assertTrue(new File(root, "plan.dwg").delete());
        // Recreation saves and restores the fragments' state, including the selection, which still
        // names the deleted drawing.
        controller.recreate();
        MainScreen.idle();

        ZWFileListFragment again = localList(controller.get());
        // The restored list is on screen, so restoring a selection with a missing drawing did not
        // fail.
        assertTrue(again.getView().isShown());
        assertEquals(null, again.folderMeta.findChildByName("/plan.dwg"));
    }

    @Test
    public void selectedFontsAndPlotStylesAreEachTakenIntoTheirFolder() throws Exception {
        ZWMainActivity main = MainScreen.start();
        File root = new File(ClientManager.getInstance().getLocalClient().rootLocalPath());
        // the first start's set-up (the new-feature screen) makes both folders
        new File(root, "Fonts").mkdir();
        new File(root, "Plot Style").mkdir();
        new FileOutputStream(new File(root, "simplex.shx")).close();
        new FileOutputStream(new File(root, "mono.ctb")).close();
        ZWFileListFragment list = localList(main);

        // Selects both files; the bar's button then moves each one by its type.
        select(list, "/simplex.shx");
        tap(list, "/mono.ctb");
        bar(list).findViewById(R.id.select_all_btn).performClick();
        // Waits for the last file to arrive; the font is expected to have arrived by then as well.
        MainScreen.waitFor(() -> new File(root, "Plot Style/mono.ctb").exists());

        assertTrue(new File(root, "Fonts/simplex.shx").exists());
        assertTrue(new File(root, "Plot Style/mono.ctb").exists());
    }

    private static ZWFileOverwriteFragment overwritePrompt(ZWFileListFragment list) {
        // Searches the fragments of the list's parent, where the prompt is added; isAdded skips an
        // instance that is already removed.
        for (Fragment fragment : list.getParentFragment().getChildFragmentManager().getFragments()) {
            if (fragment instanceof ZWFileOverwriteFragment && fragment.isAdded()) {
                return (ZWFileOverwriteFragment) fragment;
            }
        }
        return null;
    }

    /** The local tab's list, as the main screen shows it. */
    public static ZWFileListFragment localList(ZWMainActivity main) {
        // Tab index 1 is the local tab; the looper runs so its fragments are created before the
        // lookup.
        main.switchTab(1);
        MainScreen.idle();
        Fragment page = main.getFragmentManager().findFragmentByTag("LocalPageWrapperFragement");
        return MainScreen.child(page, "LocalFileListWrapperFragement", "FileListFragment");
    }

    /** The selection bar that the list's host shows while rows are selected. */
    static android.view.View bar(ZWFileListFragment list) {
        // The host is the list's parent fragment, which must implement FileListHost or the cast
        // fails.
        return ((ZWFileListFragment.FileListHost) list.getParentFragment()).getSelectionBar();
    }

    /** Whether the title of the row of name shows on the screen, in full. */
    static boolean inSight(ZWFileListFragment list, String name) {
        ListView listView = list.getListView();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            // The row's child view sits at its adapter position minus the first visible position;
            // it is null when the row is scrolled out.
            View row = listView.getChildAt(i - listView.getFirstVisiblePosition());
            if (item instanceof ZWMetaData && name.equals(((ZWMetaData) item).getName()) && row != null) {
                View title = row.findViewById(R.id.zwfile_item_title);
                Rect seen = new Rect();
                // The visible height equals the full height only when no part of the title is
                // clipped.
                return title.isShown() && title.getGlobalVisibleRect(seen) && seen.height() == title.getHeight();
            }
        }
        return false;
    }

    /** A tap on the row of name. */
    public static void tap(ZWFileListFragment list, String name) {
        tap(list.getListView(), meta -> name.equals(meta.getName()), name);
    }

    /** A tap on the first row whose file or folder is the one asked for, as what names it. */
    public static void tap(ListView listView, Predicate<ZWMetaData> row, String what) {
        // Rows that are not ZWMetaData, such as a header, are passed over.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof ZWMetaData && row.test((ZWMetaData) item)) {
                listView.performItemClick(null, i, listView.getAdapter().getItemId(i));
                MainScreen.idle();
                return;
            }
        }
        // Fails with the name asked for when no row matches.
        throw new AssertionError(what + " is not listed");
    }

    /** A long press on the row of name, which selects it. */
    static void select(ZWFileListFragment list, String name) {
        ListView listView = list.getListView();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof ZWMetaData && name.equals(((ZWMetaData) item).getName())) {
                // Calls the long-click listener directly, with no row view, so no touch is
                // dispatched.
                listView.getOnItemLongClickListener().onItemLongClick(listView, null, i, listView.getAdapter().getItemId(i));
                MainScreen.idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
