package com.BraroTra.ZWCAD.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.ElreVan.Api.Activity.ZWDialogActivity;
import com.ElreVan.Api.Activity.ZWDwgShareActivity;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Activity.ZWExportActivity;
import com.ElreVan.Api.Jni.ShadowZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;
import com.BraroTra.ZWCAD.AppStartSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The checks a drawing opened from the local tab meets: the engine's expiry check, and the premium
 * check of the pro exports for an unpaid user.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWLocalDrawingChecksTest {
    private ZWMainActivity main;

    @Before
    public void start() throws Exception {
        // the viewer's drawing and task queue are statics of the process; a new one has none
        ZWDwgViewerActivity.currentFilePath = null;
        ZWDwgViewerActivity.activityHolder.setActivity(null);
        main = MainScreen.start();
        try (FileOutputStream out = new FileOutputStream(new File(ClientManager.getInstance().getLocalClient().rootLocalPath(), "plan.dwg"))) {
            out.write("AC1032".getBytes());
        }
    }

    /** Taps the drawing in the local tab's list and returns the viewer it opens. */
    private ZWDwgViewerActivity openPlan() {
        ZWFileListFragmentTest.tap(ZWFileListFragmentTest.localList(main), "/plan.dwg");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ZWDwgViewerActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ZWDwgViewerActivity.class, open).setup().get();
    }

    /** What activity started for the request code, once it has (other screens may start first). */
    private static Intent started(Activity activity, int requestCode) throws Exception {
        Intent[] found = new Intent[1];
        AppStartSupport.idleUntil(() -> {
            for (ShadowActivity.IntentForResult next; found[0] == null
                    && (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                found[0] = next.requestCode == requestCode ? next.intent : null;
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    /** The app's dialog that activity asked for with the request code. */
    private static Intent dialogAsked(Activity activity, int requestCode) throws Exception {
        Intent dialog = started(activity, requestCode);
        assertEquals(ZWDialogActivity.class.getName(), dialog.getComponent().getClassName());
        return dialog;
    }

    @Test
    public void aDrawingOpenedFromTheLocalTabMeetsTheEnginesExpiryDialog() throws Exception {
        ZWDwgViewerActivity viewer = openPlan();

        Intent dialog = dialogAsked(viewer, ElreVan_Api_DialogUtility.sJniSoExpired);
        assertEquals(viewer.getString(R.string.SoExpried), dialog.getStringExtra(ElreVan_Api_DialogUtility.sMessageText));
    }

    @Test
    public void exportToPdfAsksAnUnpaidUserToUpgrade() throws Exception {
        // the test begins behind the engine's expiry check by its own call
        ShadowZWDwgJni.setExpiredForTest(false);
        ZWDwgViewerActivity viewer = openPlan();
        assertTrue(AppStartSupport.idleUntil(() -> viewer.findViewById(R.id.ExportBtn) != null && viewer.findViewById(R.id.ExportBtn).isShown()));
        viewer.findViewById(R.id.ExportBtn).performClick();
        assertTrue(AppStartSupport.idleUntil(() -> {
            Fragment bar = viewer.getFragmentManager().findFragmentByTag("ExportToolsbar");
            return bar != null && bar.getView() != null;
        }));
        ListView formats = (ListView) viewer.getFragmentManager().findFragmentByTag("ExportToolsbar").getView().findViewById(R.id.listView);
        shadowOf(formats).populateItems();

        formats.performItemClick(formats.getChildAt(1), 1, 1);
        assertEquals("ExportTools_PDF", dialogAsked(viewer, 1303).getStringExtra("FeatureName"));
        AppStartSupport.settle();
        // the export screen does not open
        for (Intent next; (next = shadowOf(viewer).getNextStartedActivity()) != null; ) {
            assertNotEquals(ZWExportActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void shareAsPdfAsksAnUnpaidUserToUpgrade() throws Exception {
        // the test begins behind the engine's expiry check by its own call
        ShadowZWDwgJni.setExpiredForTest(false);
        ZWDwgViewerActivity viewer = openPlan();
        assertTrue(AppStartSupport.idleUntil(() -> viewer.findViewById(R.id.shareButtonGroup).isShown()));
        viewer.findViewById(R.id.shareButtonGroup).performClick();
        Intent share = started(viewer, 11);
        ZWDwgShareActivity sheet = Robolectric.buildActivity(ZWDwgShareActivity.class, share).setup().get();

        sheet.findViewById(R.id.shareWithPDF).performClick();
        assertEquals("ShareTools_PDF", dialogAsked(sheet, 1303).getStringExtra("FeatureName"));
        AppStartSupport.settle();
        // the sheet stays, handing no PDF share back to the viewer
        assertFalse(sheet.isFinishing());
    }
}
