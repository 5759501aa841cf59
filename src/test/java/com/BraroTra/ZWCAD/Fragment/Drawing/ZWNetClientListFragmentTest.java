/*
 * A Robolectric test adds an account to the client manager, opens the account-list activity, taps
 * the remove action on that account's row and confirms the prompt. It then checks that both the
 * count and the list of clients are back to their earlier state.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.BraroTra.ZWCAD.Activity.ZWClientActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An account is removed from the account list with its row's remove action, as a user taps
 * it, and the removal confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWNetClientListFragmentTest {
    @Test
    public void anAccountIsRemovedWithItsRowsAction() throws Exception {
        MainScreen.startApp();
        // Taken before the account is added, so the new account's row is expected at this adapter
        // position, directly after the existing clients.
        int before = ClientManager.getInstance().getClientCount();
        ZWClient account = ClientTypes.createClient(3);
        account.setDescription("Office");
        ClientManager.getInstance().addClient(account);

        ZWClientActivity accounts = Robolectric.buildActivity(ZWClientActivity.class,
                new Intent().putExtra("ClientOperateType", 1)).setup().get();
        MainScreen.idle();
        RecyclerView list = accounts.findViewById(R.id.drive_list);
        View remove = list.findViewHolderForAdapterPosition(before).itemView.findViewById(R.id.imgActionIcon);
        // Requires the action to be shown and laid out with a size, not merely present in the
        // tree.
        assertTrue("the remove action is not seen", remove.isShown() && remove.getWidth() > 0 && remove.getHeight() > 0);
        remove.performClick();
        // Confirms the removal prompt with OK and no text.
        MainScreen.answerDialog(accounts, null);

        // The count returning to its earlier value shows exactly one client was removed.
        assertEquals(before, ClientManager.getInstance().getClientCount());
        assertFalse(ClientManager.getInstance().getClients().contains(account));
    }
}
