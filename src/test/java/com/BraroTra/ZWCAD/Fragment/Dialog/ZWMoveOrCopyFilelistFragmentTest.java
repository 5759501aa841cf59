/*
 * Copies a file from /src into /dst of the local client, where a file of the same name already
 * exists, and follows the user's answers to the conflict. Setup opens the main screen and writes
 * a.dwg with the text new under src and the text old under dst. copyIntoDst builds a
 * BatchFileOperation, puts it in the fragment's static operationHandler and shows the move/copy
 * panel, which raises a ZWFileConflictFragment. The tests click its rows and confirm; for a rename
 * they answer the ZWDialogActivity prompt through the panel's onActivityResult. The text left in
 * each file shows which answer took effect.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWApplication;
import com.ElreVan.Api.Activity.ZWDialogActivity;

import app.fileops.BatchFileOperation;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Move/copy on the main screen: a copy into a folder that already holds the name runs through
 * the batch, the conflict dialog and the rename prompt as the file list joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWMoveOrCopyFilelistFragmentTest {
    private Activity activity;
    private ZWClient local;
    private File target;
    private ZWMoveOrCopyFilelistFragment panel;

    @Before
    public void setUp() throws Exception {
        // The host property points at a local address on port 9; tearDown clears it so later tests
        // do not see it.
        System.setProperty("cadpockets.host", "http://127.0.0.1:9");
        AppStartSupport.agreeToPrivacy();
        activity = Robolectric.buildActivity(ZWMainActivity.class).setup().get();
        AppStartSupport.settle();
        // Activities started while the main screen opened are discarded, so that namePrompt sees
        // only the rename prompt's intent.
        shadowOf(activity).clearNextStartedActivities();
        local = ClientManager.getInstance().getLocalClient();
        write(new File(local.rootLocalPath() + "/src/a.dwg"), "new");
        target = new File(local.rootLocalPath() + "/dst/a.dwg");
        write(target, "old");
    }

    @After
    public void tearDown() {
        System.clearProperty("cadpockets.host");
        // The handler is static, so it is cleared to keep one test's batch from leaking into the
        // next.
        ZWMoveOrCopyFilelistFragment.operationHandler = null;
    }

    @Test
    public void overwriteReplacesTheExistingFile() throws Exception {
        copyIntoDst();
        ZWFileConflictFragment conflict = conflictDialog();
        assertNotNull("the name conflict asks the user", conflict);
        assertEquals(activity.getString(R.string.FileExistTip), ((TextView) conflict.getDialog().findViewById(R.id.label)).getText().toString());
        // a fresh dialog offers overwrite, not for all
        click(conflict, R.id.confirm);

        assertEquals("new", read(target));
        // isFinished on the shared batch shows that the copy ran to its end after the answer.
        assertTrue(ZWMoveOrCopyFilelistFragment.operationHandler.isFinished());
    }

    @Test
    public void skipLeavesTheExistingFile() throws Exception {
        copyIntoDst();
        ZWFileConflictFragment conflict = conflictDialog();
        // The skip row is chosen before confirming, because confirming alone overwrites, as the
        // first test shows.
        click(conflict, R.id.skip_row);
        click(conflict, R.id.confirm);

        assertEquals("old", read(target));
        assertTrue(ZWMoveOrCopyFilelistFragment.operationHandler.isFinished());
    }

    @Test
    public void renameAsksForALegalNameThenCopiesUnderIt() throws Exception {
        copyIntoDst();
        ZWFileConflictFragment conflict = conflictDialog();
        click(conflict, R.id.rename_row);
        click(conflict, R.id.confirm);
        // The prompt opens with the file's name without its .dwg ending.
        assertEquals("a", namePrompt());

        // an illegal name and one over 80 characters bring the prompt back with the typed text
        answerNamePrompt("b/c");
        // Each refused name reopens the prompt with exactly the text typed, which namePrompt reads
        // from the newly started intent.
        assertEquals("b/c", namePrompt());
        // An array of 81 null chars with each one replaced by x gives an 81-character name, one
        // over the limit.
        String longName = new String(new char[81]).replace('\0', 'x');
        answerNamePrompt(longName);
        assertEquals(longName, namePrompt());

        // The spaces around b are trimmed and the copy lands as b.dwg, so the original extension
        // is added back to the typed name.
        answerNamePrompt(" b ");
        assertNull("a legal name asks no more", shadowOf(activity).getNextStartedActivity());
        assertEquals("new", read(new File(local.rootLocalPath() + "/dst/b.dwg")));
        // The existing a.dwg keeps old because the copy went to the new name instead.
        assertEquals("old", read(target));
    }

    @Test
    public void skipForAllAnswersTheNextConflictWithoutAsking() throws Exception {
        write(new File(local.rootLocalPath() + "/src/b.dwg"), "new");
        File second = new File(local.rootLocalPath() + "/dst/b.dwg");
        write(second, "old");
        // Both files conflict; the answer given for the first, with its for-all row, must also
        // cover the second.
        copyIntoDst("/src/a.dwg", "/src/b.dwg");
        ZWFileConflictFragment conflict = conflictDialog();
        click(conflict, R.id.skip_row);
        click(conflict, R.id.same_skip_row);
        click(conflict, R.id.confirm);

        // conflictDialog returns null when no conflict fragment remains, which shows the second
        // file was skipped without a question.
        assertNull("no second question", conflictDialog());
        assertTrue(ZWMoveOrCopyFilelistFragment.operationHandler.isFinished());
        assertEquals("old", read(target));
        assertEquals("old", read(second));
    }

    /** Starts a copy of the files under /src into /dst as ZWFileListFragment does. */
    private void copyIntoDst(String... names) {
        ZWMetaData src = folder("/src");
        ArrayList<ZWMetaData> items = new ArrayList<ZWMetaData>();
        // With no names given, only /src/a.dwg is copied; each name becomes a dwg entry whose
        // parent is the /src folder.
        for (String name : names.length == 0 ? new String[] {"/src/a.dwg"} : names) {
            ZWMetaData file = new ZWMetaData();
            file.setName(name);
            file.setContentType("dwg");
            file.setSyncState(ZWMetaData.ZWSyncType.SynNone);
            file.setParent(src);
            items.add(file);
        }

        BatchFileOperation batch = new BatchFileOperation();
        batch.setSourceClient(local);
        batch.setSourceFile(src);
        batch.setTargetClient(local);
        batch.setTargetFile(folder("/dst"));
        batch.setPendingItems(items);
        batch.setShowErrors(true);
        batch.setOperationType(2);
        // The batch is stored before the panel is created, because the panel is built with no
        // arguments and gets no other reference to it.
        ZWMoveOrCopyFilelistFragment.operationHandler = batch;
        panel = new ZWMoveOrCopyFilelistFragment();
        // Because the panel is not cancelable, a touch outside cannot dismiss it while the batch
        // is running.
        panel.setCancelable(false);
        panel.show(activity.getFragmentManager(), null);
        idle();
    }

    private static ZWMetaData folder(String name) {
        ZWMetaData meta = new ZWMetaData();
        meta.setName(name);
        meta.setType("Folder");
        meta.setSyncState(ZWMetaData.ZWSyncType.SynNone);
        return meta;
    }

    private ZWFileConflictFragment conflictDialog() {
        // Returns the first conflict fragment held by the activity's manager, or null when none is
        // showing.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ZWFileConflictFragment) {
                return (ZWFileConflictFragment) f;
            }
        }
        return null;
    }

    private void click(DialogFragment dialog, int id) {
        // The view is found in the dialog's own window, and idle then runs the work the click
        // posts.
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    /** The name the rename prompt opens with; it is consumed. */
    private String namePrompt() {
        // Taking the next started intent consumes it, so each call checks one prompt, which must
        // target ZWDialogActivity with a non-empty DefaultValue.
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the rename prompt opens", prompt);
        assertEquals(ZWDialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertFalse(prompt.getStringExtra("DefaultValue").isEmpty());
        return prompt.getStringExtra("DefaultValue");
    }

    private void answerNamePrompt(String name) {
        Intent data = new Intent();
        data.putExtra("InputFieldData", name);
        // The typed name is handed to the panel as if the prompt had returned it, with request
        // code 1107, RESULT_OK and the name in InputFieldData.
        panel.onActivityResult(1107, Activity.RESULT_OK, data);
        idle();
    }

    private static void idle() {
        // Five idles of 200 ms advance the looper's clock by one second, so that delayed posts
        // also run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        // FileWriter uses the platform charset, but the texts are plain ASCII, so read's UTF-8
        // decoding returns them unchanged.
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
