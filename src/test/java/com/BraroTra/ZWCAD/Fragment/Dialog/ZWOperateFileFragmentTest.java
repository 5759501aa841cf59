/*
 * Shows ZWOperateFileFragment for a given file, then checks how many rows its list has and which
 * operation code a tapped row returns to the target fragment. choose puts the file's metadata in
 * the fragment's static sMeta and shows the dialog from a DialogTestHost. It then clicks a row and
 * returns the result code that the host recorded.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file action menu: its rows depend on the file, and each row answers its own operation.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWOperateFileFragmentTest {

    @Test
    public void aFileThatIsNotADrawingOffersNoOpenAndNoShare() {
        // A .txt file gets three rows, where row 2 gives DELETE and row 1 gives RENAME.
        assertEquals(ZWOperateFileFragment.DELETE, choose("/docs/notes.txt", ZWMetaData.ZWSyncType.SynNone, 2, 3));
        assertEquals(ZWOperateFileFragment.RENAME, choose("/docs/notes.txt", ZWMetaData.ZWSyncType.SynNone, 1, 3));
    }

    @Test
    public void aDrawingIsSharedOnlyWhenItsCopyIsHere() {
        // A downloaded drawing gets five rows with SHARE at row 3; when it is not downloaded there
        // are four, row 3 becomes DELETE and row 0 is OPEN.
        assertEquals(ZWOperateFileFragment.SHARE, choose("/plan.dwg", ZWMetaData.ZWSyncType.SynDownloaded, 3, 5));
        assertEquals(ZWOperateFileFragment.DELETE, choose("/plan.dwg", ZWMetaData.ZWSyncType.SynUndownload, 3, 4));
        assertEquals(ZWOperateFileFragment.OPEN, choose("/plan.dwg", ZWMetaData.ZWSyncType.SynUndownload, 0, 4));
    }

    /** Picks a row of the menu for the file and returns the operation the target receives. */
    private static int choose(String name, ZWMetaData.ZWSyncType state, int row, int rows) {
        ZWMetaData meta = new ZWMetaData();
        meta.setName(name);
        meta.setSyncState(state);
        // The metadata is placed in the static field before the fragment is created, since the
        // fragment is built with no arguments.
        ZWOperateFileFragment.sMeta = meta;
        DialogTestHost host = DialogTestHost.attach();
        AlertDialog dialog = host.show(new ZWOperateFileFragment());
        // The row count is asserted before the click, so a wrong menu fails here rather than on a
        // missing row.
        assertEquals(rows, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(row);
        DialogTestHost.idle();
        // The chosen operation reaches the host as the result code of onActivityResult, which the
        // host stores.
        return host.resultCode;
    }
}
