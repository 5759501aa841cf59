package com.BraroTra.ZWCAD.Fragment.Drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.handmark.pulltorefresh.library.ZWPullToRefreshSwipeMenuListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J2: the local tab of the main screen lists the drawings of the app's drawing folder, and a zip
 * archive there opens in the archive browser with its entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWLocalFileFragmentTest {

    @Test
    public void theLocalTabListsTheDrawingsAndOpensAZip() throws Exception {
        ZWMainActivity main = MainScreen.start();
        File root = new File(ClientManager.getInstance().getLocalClient().rootLocalPath());
        new FileOutputStream(new File(root, "plan.dwg")).close();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "parts.zip")));
        zip.putNextEntry(new ZipEntry("door.dwg"));
        zip.write(new byte[]{1, 2, 3});
        zip.putNextEntry(new ZipEntry("window.dwg"));
        zip.close();

        main.switchTab(1);
        MainScreen.idle();
        Fragment page = main.getFragmentManager().findFragmentByTag("LocalPageWrapperFragement");
        Fragment list = MainScreen.child(page, "LocalFileListWrapperFragement", "FileListFragment");
        ListView listView = listView(list, R.id.file_list_pull_to_refresh);
        List<String> names = new ArrayList<>();
        int zipRow = -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof ZWMetaData && ((ZWMetaData) item).getName() != null) {
                names.add(((ZWMetaData) item).getName());
                if (((ZWMetaData) item).getName().equals("/parts.zip")) {
                    zipRow = i;
                }
            }
        }
        assertTrue(names.toString(), names.contains("/plan.dwg"));
        assertTrue(names.toString(), names.contains("/parts.zip"));

        listView.performItemClick(null, zipRow, listView.getAdapter().getItemId(zipRow));
        MainScreen.idle();
        Fragment zipBrowser = MainScreen.child(page, "ZipFileFragement");
        final ListAdapter entries = listView(zipBrowser, R.id.pull_refresh_list).getAdapter();
        MainScreen.waitFor(() -> entries.getCount() > 1);
        // the pull-to-refresh header first, then a row for each entry
        assertEquals(3, entries.getCount());
    }

    static ListView listView(Fragment fragment, int id) {
        return ((ZWPullToRefreshSwipeMenuListView) fragment.getView().findViewById(id)).getRefreshableView();
    }
}
