/*
 * Exercises TeamManager and related screens against a vendor server on loopback. Before each test
 * the server starts, the main screen opens, a user signs in and the team "Tower" is created, so
 * every test begins with one signed-in user in one team. One test checks that the teams reload
 * after a sign-out and a fresh TeamManager instance. Another opens a note's screen, adds a comment
 * with two picked photos, assigns an executor and reopens the screen to read the executor back
 * from the server. A third fetches team records, which come back as text, and then asks for a team
 * the user is not in, which comes back as a JSON error.
 */
package com.BraroTra.ZWCAD.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.ImagePicker.ZWImagePickerActivity;
import com.BraroTra.ZWCAD.PDF.DataProcess.RecordParser;
import com.BraroTra.ZWCAD.PDF.DataProcess.ZWProjectMember;
import com.BraroTra.ZWCAD.PDF.ZWNoteInfoActivity;
import com.BraroTra.ZWCAD.PDF.ZWPDFNoteItem;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.VendorServer;
import com.BraroTra.ZWCAD.ZWApplication;
import com.loopj.android.http.RequestParams;
import com.lzy.imagepicker.bean.ImageItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The teams of the vendor's server on loopback: a user's teams load when the user signs in
 * (never current, so they receive no drawings), a team's records come as the server's text, the
 * refusal of a team the user is not in reaches the error path, and a note's screen keeps a comment
 * with pictures and an executor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class TeamManagerTest {
    /**
     * The server's files live here; the note test writes straight into its vendor/teams tree.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private VendorServer server;
    /**
     * The controller is kept so that signIn can pause and stop the main screen and resume it
     * again, which the first test does a second time.
     */
    private ActivityController<ZWMainActivity> main;

    @Before
    public void signIn() throws Exception {
        server = VendorServer.start(temp.getRoot());
        main = VendorServer.startMainScreen();
        VendorServer.signIn(main, "amy@example.cn");
        final boolean[] made = {false};
        // made is set only when the callback reports success, so a failed creation leaves it false
        // and the next assertion fails.
        TeamManager.getInstance().createTeam("Tower", ok -> made[0] = ok);
        assertTrue(AppStartSupport.idleUntil(() -> made[0]));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTeamsLoadWhenTheUserSignsIn() throws Exception {
        // After signing out, the cleared instance ensures that a team count of 1 can only come
        // from loading the teams at the new sign-in, not from the earlier instance's memory.
        ZWCPUserManager.getInstance().logout();
        // a new process knows no teams
        AppStartSupport.clearStatic(TeamManager.class, "instance");
        VendorServer.signIn(main, "amy@example.cn");
        assertTrue(AppStartSupport.idleUntil(() -> TeamManager.getInstance().getTeamCount() == 1));
        assertEquals("Tower", TeamManager.getInstance().getTeamName(0));
        // the team server's teams are never current: the team receives no drawings
        assertFalse(ExportLicense.getInstance().isValid(TeamManager.getInstance().getTeamPath(0)));
    }

    /** A photo of the device, as the image picker hands it back. */
    private static ImageItem photo(String name) throws Exception {
        // Writes a real JPEG into the cache directory so the path handed back points at a
        // decodable file; width and height match the 4×3 bitmap.
        ImageItem item = new ImageItem();
        item.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
        item.width = 4;
        item.height = 3;
        try (FileOutputStream out = new FileOutputStream(item.path)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return item;
    }

    @Test
    public void aNoteGetsACommentWithTwoPicturesAndAnExecutor() throws Exception {
        // The team code also serves as the file code, so the notes file lies at
        // teams/<code>/notes/<code>.json.
        String teamCode = TeamManager.getInstance().getTeamCode();
        // a note that a member left on the team's files elsewhere (the server keeps notes by their file's code)
        JSONObject note = new JSONObject("{noteuuid: 'n1', type: 4, noteNo: 1, position_x: 10, position_y: 10, noteState: 1}");
        File notes = new File(temp.getRoot(), "vendor/teams/" + teamCode + "/notes/" + teamCode + ".json");
        notes.getParentFile().mkdirs();
        // The file holds a JSON array with the note as its single element, written in the note's
        // own JSON text.
        Files.write(notes.toPath(), ("[" + note + "]").getBytes(StandardCharsets.UTF_8));
        HashMap<String, ZWProjectMember> members = new HashMap<String, ZWProjectMember>();
        // The members map is keyed by the signed-in user's id, so the executor picker has that
        // member to offer, built from just a userName.
        members.put(TeamManager.getInstance().getUserId(), new ZWProjectMember(new JSONObject("{userName: 'Amy'}")));
        // A Callable lets the same extras open the screen twice; the second screen's executor can
        // then only come from what the server kept.
        Callable<Activity> open = () -> Robolectric.buildActivity(ZWNoteInfoActivity.class, new Intent().putExtra("FragmentType", 1)
                .putExtra("fileCode", teamCode).putExtra("PDFItem", ZWPDFNoteItem.newInstance(note))
                .putExtra("ProjectMembers", members)).setup().get();
        Activity screen = open.call();
        // The comment progress bar hides once loading the note's comments has finished.
        assertTrue(AppStartSupport.idleUntil(() -> !screen.findViewById(R.id.comment_progressbar).isShown()));
        // the state's change buttons wait for a tap on the state
        assertFalse(screen.findViewById(R.id.changeStatusButton).isShown());

        screen.findViewById(R.id.button_reply).performClick();
        AppStartSupport.settle();
        ((TextView) screen.findViewById(R.id.issueCommentText)).setText("Crack in the wall");
        // Each add-image button starts ZWImagePickerActivity for a result; the test answers it
        // with a photo under the SelectImageItem extra, as the picker would.
        int[] buttons = {R.id.addImage1, R.id.addImage2};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(ZWImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
            // The names photo0.jpg and photo1.jpg keep the two pictures in separate files.
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("SelectImageItem", photo("photo" + i + ".jpg")));
        }
        screen.findViewById(R.id.doneBtn).performClick();
        // The container may not exist until the comment list is built, hence the null check before
        // counting its children.
        assertTrue(AppStartSupport.idleUntil(() -> screen.findViewById(R.id.comment_container) != null
                && ((LinearLayout) screen.findViewById(R.id.comment_container)).getChildCount() == 1));
        TextView comment = screen.findViewById(R.id.comment_cell_content);
        assertTrue(comment.getText().toString().startsWith("Crack in the wall"));
        // The comment carries one ImageSpan per picked photo, after its text.
        assertEquals(2, ((Spanned) comment.getText()).getSpans(0, comment.length(), ImageSpan.class).length);

        screen.findViewById(R.id.button_executor).performClick();
        AppStartSupport.settle();
        screen.findViewById(R.id.assignMember).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        // The action bar's right button sends the assignment to the server, and the executor
        // button then shows the member's name.
        screen.findViewById(R.id.common_actionbar_rightbtn).performClick();
        assertTrue(AppStartSupport.idleUntil(() -> screen.findViewById(R.id.button_executor) != null
                && ((TextView) screen.findViewById(R.id.button_executor)).getText().toString().equals("Amy")));
        screen.findViewById(R.id.button_close).performClick();
        assertEquals(3, shadowOf(screen).getResultCode()); // the note screen hands its change back
        // the server keeps her as the note's executor
        Activity again = open.call();
        assertTrue(AppStartSupport.idleUntil(() -> ((TextView) again.findViewById(R.id.button_executor)).getText().toString().equals("Amy")));
    }

    @Test
    public void recordsComeAsTextAndARefusalAsAnError() throws Exception {
        // a project made in the team's folder is recorded by the team
        RequestParams folder = new RequestParams();
        // The folder is made inside the team's folder, which is what makes the team record it.
        folder.put("folderName", "Site A");
        folder.put("pFileCode", TeamManager.getInstance().getTeamCode());
        final boolean[] made = {false};
        // made becomes true only when the request returns no error.
        CadPocketsApiManager.getInstance().addFolder(folder, (json, error) -> made[0] = error == null);
        assertTrue(AppStartSupport.idleUntil(() -> made[0]));

        AtomicReference<String> text = new AtomicReference<String>();
        AtomicReference<ServerError> refused = new AtomicReference<ServerError>();
        // Text answers go to text and JSON answers record their error, so a refusal leaves text
        // untouched; the last assertion relies on this.
        ApiClient.ResponseCallback callback = new ApiClient.ResponseCallback() {
            @Override
            public void onStringResponse(String body, ServerError error) {
                text.set(body);
            }

            @Override
            public void onJsonResponse(JSONObject json, ServerError error) {
                refused.set(error);
            }
        };
        RequestParams records = new RequestParams();
        records.put("teamCode", TeamManager.getInstance().getTeamCode());
        records.put("page", "0");
        ApiClient.getInstance().fetchRecords(records, callback);
        assertTrue(AppStartSupport.idleUntil(() -> text.get() != null));
        // The raw text is handed to RecordParser; the single folder creation appears as one record
        // under the first date key.
        RecordParser parser = new RecordParser(text.get(), null);
        parser.parse();
        assertEquals(1, parser.getRecordCount(parser.getDateKey(0)));
        assertEquals("Site A", parser.getFileName(parser.getDateKey(0), 0));

        // text is reset so that the final assertNull proves the refused request produced no text
        // answer.
        text.set(null);
        // put replaces the earlier teamCode, so the same params ask for a team the user does not
        // belong to.
        records.put("teamCode", "not-a-team-of-hers");
        ApiClient.getInstance().fetchRecords(records, callback);
        assertTrue(AppStartSupport.idleUntil(() -> refused.get() != null));
        // The refusal arrives as a ServerError with this code from the server, not as a text body.
        assertEquals(-20003, refused.get().getCode());
        assertNull(text.get());
    }
}
