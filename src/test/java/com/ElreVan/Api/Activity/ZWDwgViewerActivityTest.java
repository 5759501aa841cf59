package com.ElreVan.Api.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Local.ZWLocalClient;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.ElreVan.Api.Jni.ShadowZWDwgJni;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The viewer opens a drawing the app hands it and runs its tools on the engine (the engine
 * stand-in of stubs/engine).
 */
@RunWith(RobolectricTestRunner.class)
public class ZWDwgViewerActivityTest {
    private Activity host;
    private File drawing;
    private int drawingType;

    @Before
    public void startApp() throws Exception {
        // The viewer keeps its drawing and task queue in statics, as a process would hold them
        // across activities; a new process starts without them.
        ZWDwgViewerActivity.currentFilePath = null;
        ZWDwgViewerActivity.activityHolder.setActivity(null);
        AppStartSupport.agreeToPrivacy();
        // the test begins behind the engine's expiry check by its own call
        ShadowZWDwgJni.setExpiredForTest(false);
        AppStartSupport.clearStatic(ZWLocalClient.class, "mRootLocalPath");
        // A drawing in the local folder, listed as the local file list lists it.
        ZWClient local = ClientManager.getInstance().getLocalClient();
        drawing = new File(local.rootLocalPath(), "plan.dwg");
        drawing.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(drawing)) {
            out.write("AC1032".getBytes());
        }
        local.loadLocalFile(local.getRootMeta(), true);
        drawingType = local.getRootMeta().getSortMode();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Opens the drawing through the app's context, as the file lists do, and returns the viewer
     * once the engine has loaded it.
     */
    private ZWDwgViewerActivity openDrawing() throws Exception {
        assertTrue(ElreVan_Api_ApplicationContext.getInstance().openFile(host, drawing.getPath(), drawingType));
        Intent intent = shadowOf(host).getNextStartedActivity();
        final ZWDwgViewerActivity viewer = Robolectric.buildActivity(ZWDwgViewerActivity.class, intent).setup().get();
        assertTrue(AppStartSupport.idleUntil(() -> {
            Fragment bar = viewer.getFragmentManager().findFragmentByTag("MainToolsbar");
            return bar != null && bar.getView() != null && bar.getView().isShown();
        }));
        return viewer;
    }

    @Test
    public void aDrawingOpensInTheViewerWithItsMainToolbar() throws Exception {
        ZWDwgViewerActivity viewer = openDrawing();

        assertTrue(ZWDwgJni.readyForCommand());
        assertEquals("plan.dwg", ((TextView) viewer.findViewById(R.id.titleText)).getText().toString());
        // A drawing opens for viewing: the drawing tools wait for the edit mode.
        assertFalse(viewer.findViewById(R.id.DrawBtn).isShown());
        assertTrue(viewer.findViewById(R.id.LayerBtn).isShown());
    }

    @Test
    public void aNewDrawingOpensFromTheTemplateOfTheDrawingUnit() throws Exception {
        ElreVan_Api_ApplicationContext.getInstance().createNewFile(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        final ZWDwgViewerActivity viewer = Robolectric.buildActivity(ZWDwgViewerActivity.class, intent).setup().get();
        assertTrue(AppStartSupport.idleUntil(() -> viewer.getFragmentManager().findFragmentByTag("MainToolsbar") != null));
    }

    @Test
    public void aDrawingToolRunsItsCommandOnTheEngineAndItsEndMarksTheDrawingModified() throws Exception {
        final ZWDwgViewerActivity viewer = openDrawing();
        viewer.findViewById(R.id.enterEditmodeGroup).performClick();
        viewer.findViewById(R.id.DrawBtn).performClick();
        assertTrue(AppStartSupport.idleUntil(() -> {
            Fragment bar = viewer.getFragmentManager().findFragmentByTag("DrawToolsbar");
            return bar != null && bar.getView() != null;
        }));
        Fragment drawBar = viewer.getFragmentManager().findFragmentByTag("DrawToolsbar");

        drawBar.getView().findViewById(R.id.LineBtn).performClick();
        AppStartSupport.idleUntil(() -> ZWDwgJni.isInCommand());

        assertEquals(ZWDwgJni.cmdLine, ShadowZWDwgJni.getLastCommand());
        assertTrue(drawBar.getView().findViewById(R.id.LineBtn).isSelected());

        drawBar.getView().findViewById(R.id.okBtn).performClick();
        assertTrue(AppStartSupport.idleUntil(() -> viewer.findViewById(R.id.saveGroup).isShown()));
        assertTrue(ZWDwgJni.isModified());
        assertFalse(ZWDwgJni.isInCommand());
    }

    /**
     * Opens the viewer's More menu, picks the row of the given option there and hands the choice
     * back to the viewer, as the system returns a result.
     */
    private void runMoreMenuOption(ZWDwgViewerActivity viewer, int option, String title) throws Exception {
        viewer.findViewById(R.id.moreButtonGroup).performClick();
        Intent menuIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(ZWDwgOperationActivity.class.getName(), menuIntent.getComponent().getClassName());
        ZWDwgOperationActivity menu = Robolectric.buildActivity(ZWDwgOperationActivity.class, menuIntent).setup().get();
        ListView rows = (ListView) menu.findViewById(R.id.listView);
        shadowOf(rows).populateItems();
        int position = menuIntent.getIntegerArrayListExtra("OptionIndexArray").indexOf(option);
        View row = rows.getChildAt(position);
        assertEquals(title, ((TextView) row.findViewById(R.id.titleView)).getText().toString());

        rows.performItemClick(row, position, position);
        assertTrue(menu.isFinishing());
        shadowOf(viewer).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    @Test
    public void theMoreMenuListsTheViewerOptionsAndRunsThePickedOne() throws Exception {
        ZWDwgViewerActivity viewer = openDrawing();

        runMoreMenuOption(viewer, 1, viewer.getString(R.string.FileInfo));

        Intent info = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ZWDwgFileInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(drawing.getPath(), info.getStringExtra("FilePath"));
    }

    @Test
    public void exportFromTheMoreMenuListsTheFormatsAndOpensTheExportScreenWithItsOptions() throws Exception {
        final ZWDwgViewerActivity viewer = openDrawing();
        runMoreMenuOption(viewer, 22, viewer.getString(R.string.Export));
        assertTrue(AppStartSupport.idleUntil(() -> {
            Fragment bar = viewer.getFragmentManager().findFragmentByTag("ExportToolsbar");
            return bar != null && bar.getView() != null;
        }));
        ListView formats = (ListView) viewer.getFragmentManager().findFragmentByTag("ExportToolsbar").getView().findViewById(R.id.listView);
        shadowOf(formats).populateItems();
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < formats.getChildCount(); i++) {
            titles.add(((TextView) formats.getChildAt(i).findViewById(R.id.titleView)).getText().toString());
        }
        assertEquals(3, titles.size());
        assertEquals(viewer.getString(R.string.ExportToPDF), titles.get(1));

        formats.performItemClick(formats.getChildAt(1), 1, 1);
        assertTrue(AppStartSupport.idleUntil(() -> shadowOf(viewer).peekNextStartedActivityForResult() != null));
        Intent exportIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(ZWExportActivity.class.getName(), exportIntent.getComponent().getClassName());
        ZWExportActivity export = Robolectric.buildActivity(ZWExportActivity.class, exportIntent).setup().get();

        TextView title = (TextView) export.findViewById(R.id.actionbar).findViewById(R.id.titleText);
        assertEquals(export.getString(R.string.ExportToH) + " PDF", title.getText().toString());
        ListView options = (ListView) export.findViewById(R.id.listView);
        shadowOf(options).populateItems();
        assertEquals(4, options.getChildCount());
        assertEquals(export.getString(export.getExportSettings().getLabelId(1)),
                ((TextView) options.getChildAt(0).findViewById(R.id.infoTitle)).getText().toString());
    }

    @Test
    public void searchResultsFromTheEngineAreReadOrRefused() {
        ZWDwgViewerActivity viewer = new ZWDwgViewerActivity();

        assertEquals(3, viewer.parseSearchResult("{\"type\":\"text\",\"value\":{\"index\":1,\"count\":3}}").getCount());
        assertNull(viewer.parseSearchResult("{\"type\":\"text\"}"));
        assertNull(viewer.parseSearchResult("not json"));
    }
}
