/*
 * Each test drives the main screen with real clicks and asserts on the resulting views and stored
 * state. One test checks that the selection bars start hidden, then opens a registered WebDAV
 * account in its editor through the account list. The other seeds one promotion and confirms that
 * tapping its card records its id in preferences. The shared helper `next` follows the activity a
 * tap started, so screens open in the same order a user reaches them.
 */
package com.BraroTra.ZWCAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.BraroTra.ZWCAD.Activity.ZWClientActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Net.WebDav.ZWWebDavClient;
import com.BraroTra.ZWCAD.Fragment.MainScreen;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens whose layouts had to match what their code does with them, opened from the main screen
 * by the taps that reach them: the selection bars wait for selection mode, an account of the
 * account list opens in its editor, a promotion card takes its tap (the redeem-code dialog opens in
 * ZWCPUserManagerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutScreensTest {
    /**
     * Runs after every test, so a host value set while one test runs does not carry into the next.
     */
    @After
    public void clearHost() {
        System.clearProperty("cadpockets.host");
    }

    /**
     * Precondition: at least one explicit start must be queued on `from`, because the loop keeps
     * pulling started intents until one has a component.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intents without a component name no class of the program, so they are skipped.
        while (intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        Activity shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Idles once the activity is set up, so its posted work has run before the caller asserts.
        MainScreen.idle();
        return shown;
    }

    @Test
    public void homeShowsNoSelectionBarsAndAnAccountOpensInItsEditor() throws Exception {
        ZWMainActivity main = MainScreen.start();
        assertFalse(main.findViewById(R.id.zw_main_toolbar).isShown());
        assertFalse(main.findViewById(R.id.zw_bottom_tool_bar).isShown());
        assertTrue(main.findViewById(R.id.zwMainLayout).isShown());

        ZWWebDavClient account = new ZWWebDavClient();
        account.setDescription("Office");
        account.setServerUrl("http://127.0.0.1:9/dav");
        // The account must be in ClientManager before the Cloud tab is opened, or its list would
        // not show it.
        ClientManager.getInstance().addClient(account);
        main.findViewById(R.id.cloud).performClick();
        MainScreen.idle();
        ListView clients = main.findViewById(R.id.clientListView);
        clients.getOnItemLongClickListener().onItemLongClick(clients, clients.getChildAt(1), 1, 1);
        Activity accounts = Robolectric.buildActivity(ZWClientActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        MainScreen.idle();
        RecyclerView list = accounts.findViewById(R.id.drive_list);
        // The adapter position comes from the account's index in ClientManager, so the tapped row
        // is the account added above.
        list.findViewHolderForAdapterPosition(ClientManager.getInstance().indexOfClient(account)).itemView.performClick();
        MainScreen.idle();
        EditText name = accounts.getFragmentManager().findFragmentByTag("ZWClientInfoFragment").getView().findViewById(R.id.editText_ClientDescription);
        assertTrue(name.isShown());
        assertEquals("Office", name.getText().toString());
    }

    @Test
    public void aPromotionCardTakesItsTap() throws Exception {
        ZWMainActivity main = MainScreen.start();
        // Replaces the promotion list with a single entry whose activityID is 5.
        ZWBaseApplication.activityList = new ArrayList<>();
        ZWBaseApplication.activityList.add(new JSONObject("{\"activityID\":5,\"url\":\"zwcad://buyFeature\",\"htmlUrl\":\"about:blank\"}"));
        main.findViewById(R.id.user).performClick();
        MainScreen.idle();
        main.findViewById(R.id.zw_user_mycloud_btn).performClick();
        Activity promotions = next(main);
        promotions.findViewById(R.id.layoutContainer).performClick();
        // After the tap, the "ZWActivityList" preferences hold the read ids as "[5]", the id of
        // the only entry.
        assertEquals("[5]", promotions.getSharedPreferences("ZWActivityList", 0).getString("ZWReadedList_Count", null));
    }
}
