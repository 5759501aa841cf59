/*
 * Drives the viewer to the prompt that appears when a second drawing is opened while the first has
 * unsaved edits, then checks both answers. Setup clears the viewer's static state and writes two
 * small drawings into the local client's root. It opens the first through the application context,
 * waits for the engine to accept commands and marks the drawing modified. It then opens the
 * second, which arrives as a new intent on the running viewer. Each test finds the
 * ZWFileExitFragment among the viewer's fragments and presses one of its buttons.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Local.ZWLocalClient;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.Jni.ShadowZWDwgJni;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Exit prompt: another drawing is opened while the one in the viewer has unsaved changes, and
 * the viewer asks what to do with them (on the engine stand-in of stubs/com/ElreVan/Api/Jni).
 */
@RunWith(RobolectricTestRunner.class)
public class ZWFileExitFragmentTest {
    private File first;
    private File second;
    private ActivityController<ZWDwgViewerActivity> viewer;

    @Before
    public void openAnEditedDrawingThenAnother() throws Exception {
        // The static path and held activity outlive a test in the same JVM, so both are reset
        // before the first open.
        ZWDwgViewerActivity.currentFilePath = null;
        ZWDwgViewerActivity.activityHolder.setActivity(null);
        AppStartSupport.agreeToPrivacy();
        // the test begins behind the engine's expiry check by its own call
        ShadowZWDwgJni.setExpiredForTest(false);
        // The local client's static root path is cleared so that a value kept from an earlier test
        // is not reused.
        AppStartSupport.clearStatic(ZWLocalClient.class, "mRootLocalPath");
        ZWClient local = ClientManager.getInstance().getLocalClient();
        first = drawing(local, "plan.dwg");
        second = drawing(local, "site.dwg");
        // The root is loaded so the two new files appear in its listing, and its sort mode is then
        // passed to openFile as the type argument.
        local.loadLocalFile(local.getRootMeta(), true);
        int type = local.getRootMeta().getSortMode();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openFile on a plain activity only records a start of the viewer; that intent is taken
        // from the host and used to build the real viewer.
        assertTrue(context().openFile(host, first.getPath(), type));
        viewer = Robolectric.buildActivity(ZWDwgViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // The modified mark is set only after idleUntil confirms the engine accepts commands.
        assertTrue(AppStartSupport.idleUntil(() -> ZWDwgJni.readyForCommand()));
        ZWDwgJni.setModified();

        // The open reaches the running viewer as a new intent.
        assertTrue(context().openFile(viewer.get(), second.getPath(), type));
        // The second open is delivered to the same viewer through newIntent; settle then lets the
        // exit prompt appear.
        viewer.newIntent(shadowOf(viewer.get()).getNextStartedActivity());
        AppStartSupport.settle();
    }

    @Test
    public void cancelKeepsTheEditedDrawingAndDropsTheOther() throws Exception {
        AlertDialog prompt = exitPrompt();
        assertEquals(viewer.get().getString(R.string.OpenWithoutSaving),
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Cancelling must leave no pending file in the context, keep the viewer open and keep the
        // modified flag set.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStartSupport.settle();

        assertFalse(context().hasNewFile());
        assertFalse(viewer.get().isFinishing());
        assertTrue(ZWDwgJni.isModified());
    }

    @Test
    public void openWithoutSavingDropsTheEditsAndOpensTheOther() throws Exception {
        exitPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The viewer finishes only after the click's work has run on the looper, so the test idles
        // until isFinishing is true.
        assertTrue(AppStartSupport.idleUntil(() -> viewer.get().isFinishing()));

        // The viewer restarts itself on the second path and the engine's modified flag is cleared.
        Intent next = shadowOf(viewer.get()).getNextStartedActivity();
        assertEquals(ZWDwgViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second.getPath(), context().getCurrentFilePath());
        assertFalse(ZWDwgJni.isModified());
        // The first file still holds the six bytes written in setup, so the edits were not saved
        // into it.
        assertEquals("AC1032", new String(Files.readAllBytes(first.toPath()), "UTF-8"));
    }

    private AlertDialog exitPrompt() {
        for (Fragment f : viewer.get().getFragmentManager().getFragments()) {
            if (f instanceof ZWFileExitFragment) {
                return (AlertDialog) ((ZWFileExitFragment) f).getDialog();
            }
        }
        // assertNotNull on a null value always fails, so a missing prompt ends the test with this
        // message and the return below is never reached.
        assertNotNull("the viewer asks about the unsaved changes", null);
        return null;
    }

    private static ElreVan_Api_ApplicationContext context() {
        return ElreVan_Api_ApplicationContext.getInstance();
    }

    private static File drawing(ZWClient local, String name) throws Exception {
        // Each drawing holds only the AC1032 text that a later test compares; mkdirs covers a
        // local root that does not exist yet.
        File file = new File(local.rootLocalPath(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("AC1032".getBytes());
        }
        return file;
    }
}
