/*
 * Searches local files by name through the UI. The test writes two drawings and a zip into the
 * local client's root, opens the search screen from the local tab's button, types a query, and
 * reads the matching names back through the result list's adapter. Each screen after the first is
 * built by Robolectric from the intent that the previous screen started. Clicking a result is
 * judged by the activity that the click starts.
 */
package com.BraroTra.ZWCAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.handmark.pulltorefresh.library.ZWPullToRefreshSwipeMenuListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Search by name, from the local tab's search button: the drawings and archives whose names
 * hold the typed text are listed; an archive opens in the archive browser, a drawing in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWSearchFileActivityTest {

    @Test
    public void typedTextFindsADrawingAndAnArchiveWhichOpen() throws Exception {
        ZWMainActivity main = MainScreen.start();
        // Files go under the local client's root path, which is the folder the local tab and the
        // search read from.
        File root = new File(ClientManager.getInstance().getLocalClient().rootLocalPath());
        new File(root, "Site").mkdir();
        new FileOutputStream(new File(root, "Site/plan.dwg")).close();
        // This name does not contain the query, so it is the case that must not appear; the
        // expected count of two depends on it being left out.
        new FileOutputStream(new File(root, "other.dwg")).close();
        // The archive is a real zip with one entry, so the archive browser has exactly one entry
        // row to show later.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "plans.zip")))) {
            zip.putNextEntry(new ZipEntry("door.dwg"));
            zip.write(new byte[]{1, 2, 3});
        }
        main.findViewById(R.id.local).performClick();
        MainScreen.idle();
        // Clears the activities started so far, so no earlier start is mistaken for the search
        // screen below.
        shadowOf(main.getApplication()).clearNextStartedActivities();

        Fragment page = main.getFragmentManager().findFragmentByTag("LocalPageWrapperFragement");
        // the button reads what it does, not its id
        assertEquals(main.getString(R.string.Search), ((TextView) MainScreen.child(page, "LocalFileListWrapperFragement").getView().findViewById(R.id.zw_home_search_btn)).getText().toString());
        MainScreen.child(page, "LocalFileListWrapperFragement").getView().findViewById(R.id.zw_home_search_btn).performClick();
        ZWSearchFileActivity search = Robolectric.buildActivity(ZWSearchFileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.searchField)).setText("PLAN");
        ListView results = search.findViewById(R.id.searchResultList);
        // The query is upper-case and the names are lower-case, so both matches depend on the
        // search ignoring case. The test waits because the results arrive after the text changes,
        // not at once.
        MainScreen.waitFor(() -> results.getAdapter().getCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            // Each row is inflated by the adapter and read through its filename view, so the check
            // covers the text that would be shown.
            names.add(((TextView) results.getAdapter().getView(i, null, results).findViewById(R.id.filename)).getText().toString());
        }
        // Sets are compared, so the order in which the results come back does not matter.
        assertEquals(new HashSet<>(Arrays.asList("plan.dwg", "plans.zip")), new HashSet<>(names));

        // The click uses the position looked up in the collected names, because result order is
        // not fixed.
        results.performItemClick(null, names.indexOf("plans.zip"), names.indexOf("plans.zip"));
        Intent archive = shadowOf(search).getNextStartedActivity();
        ZWZipFileActivity browser = Robolectric.buildActivity(ZWZipFileActivity.class, archive).setup().get();
        MainScreen.idle();
        Fragment entries = browser.getFragmentManager().findFragmentByTag("ZipFileFragement");
        ListAdapter rows = ((ZWPullToRefreshSwipeMenuListView) entries.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView().getAdapter();
        // Waits until there is more than the header row.
        MainScreen.waitFor(() -> rows.getCount() > 1);
        // the pull-to-refresh header, then the entry
        assertEquals(2, rows.getCount());

        // The result list still belongs to the search screen, so this second click checks the
        // drawing's route on its own.
        results.performItemClick(null, names.indexOf("plan.dwg"), names.indexOf("plan.dwg"));
        assertEquals(ZWDwgViewerActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
