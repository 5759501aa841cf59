package com.ElreVan.Api.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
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

    @Test
    public void searchResultsFromTheEngineAreReadOrRefused() {
        ZWDwgViewerActivity viewer = new ZWDwgViewerActivity();

        assertEquals(3, viewer.parseSearchResult("{\"type\":\"text\",\"value\":{\"index\":1,\"count\":3}}").getCount());
        assertNull(viewer.parseSearchResult("{\"type\":\"text\"}"));
        assertNull(viewer.parseSearchResult("not json"));
    }
}
