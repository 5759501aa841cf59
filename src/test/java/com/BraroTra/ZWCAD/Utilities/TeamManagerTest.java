package com.BraroTra.ZWCAD.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.PDF.DataProcess.RecordParser;
import com.BraroTra.ZWCAD.VendorServer;
import com.BraroTra.ZWCAD.ZWApplication;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * J12, the teams of the vendor's server on loopback: a user's teams load when the user signs in,
 * a team's records come as the server's text, and the refusal of a team the user is not in
 * reaches the error path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class TeamManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private VendorServer server;
    private ActivityController<ZWMainActivity> main;

    @Before
    public void signIn() throws Exception {
        server = VendorServer.start(temp.getRoot());
        main = VendorServer.startMainScreen();
        VendorServer.signIn(main, "amy@example.cn");
        final boolean[] made = {false};
        TeamManager.getInstance().createTeam("Tower", ok -> made[0] = ok);
        assertTrue(AppStartSupport.idleUntil(() -> made[0]));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTeamsLoadWhenTheUserSignsIn() throws Exception {
        ZWCPUserManager.getInstance().logout();
        // a new process knows no teams
        AppStartSupport.clearStatic(TeamManager.class, "instance");
        VendorServer.signIn(main, "amy@example.cn");
        assertTrue(AppStartSupport.idleUntil(() -> TeamManager.getInstance().getTeamCount() == 1));
        assertEquals("Tower", TeamManager.getInstance().getTeamName(0));
    }

    @Test
    public void recordsComeAsTextAndARefusalAsAnError() throws Exception {
        // a project made in the team's folder is recorded by the team
        RequestParams folder = new RequestParams();
        folder.put("folderName", "Site A");
        folder.put("pFileCode", TeamManager.getInstance().getTeamCode());
        final boolean[] made = {false};
        CadPocketsApiManager.getInstance().addFolder(folder, (json, error) -> made[0] = error == null);
        assertTrue(AppStartSupport.idleUntil(() -> made[0]));

        AtomicReference<String> text = new AtomicReference<String>();
        AtomicReference<ServerError> refused = new AtomicReference<ServerError>();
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
        RecordParser parser = new RecordParser(text.get(), null);
        parser.parse();
        assertEquals(1, parser.getRecordCount(parser.getDateKey(0)));
        assertEquals("Site A", parser.getFileName(parser.getDateKey(0), 0));

        text.set(null);
        records.put("teamCode", "not-a-team-of-hers");
        ApiClient.getInstance().fetchRecords(records, callback);
        assertTrue(AppStartSupport.idleUntil(() -> refused.get() != null));
        assertEquals(-20003, refused.get().getCode());
        assertNull(text.get());
    }
}
