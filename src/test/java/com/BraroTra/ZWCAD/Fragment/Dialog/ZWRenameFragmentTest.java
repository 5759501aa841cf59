/*
 * Shows ZWRenameFragment and ZWCreateFolderFragment from a DialogTestHost and checks what reaches
 * the host's onActivityResult. In each dialog the text field is found by view id 1. Confirming
 * sends RESULT_OK with the typed name in FileName or NewFolderName, and cancelling sends
 * RESULT_CANCELED with no intent.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The name prompts of the file operations: rename and new folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWRenameFragmentTest {

    @Test
    public void renameOffersTheNameWithoutItsExtensionAndSendsTheTypedOne() {
        DialogTestHost host = DialogTestHost.attach();
        AlertDialog dialog = host.show(ZWRenameFragment.newInstance("plan.dwg"));
        EditText field = (EditText) dialog.findViewById(1);
        // The field opens with plan, which is the given name without its .dwg ending.
        assertEquals("plan", field.getText().toString());

        field.setText("plan2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's result reaches the host only after the main looper idles.
        DialogTestHost.idle();
        assertEquals(Activity.RESULT_OK, host.resultCode);
        // The name comes back exactly as typed, with no extension added to it.
        assertEquals("plan2", host.data.getStringExtra("FileName"));
    }

    @Test
    public void cancellingARenameSendsNoName() {
        DialogTestHost host = DialogTestHost.attach();
        AlertDialog dialog = host.show(ZWRenameFragment.newInstance("plan.dwg"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DialogTestHost.idle();
        assertEquals(Activity.RESULT_CANCELED, host.resultCode);
        // data stays null, which shows that the cancel passes back no intent.
        assertNull(host.data);
    }

    @Test
    public void newFolderSendsTheTypedName() {
        DialogTestHost host = DialogTestHost.attach();
        AlertDialog dialog = host.show(new ZWCreateFolderFragment());
        ((EditText) dialog.findViewById(1)).setText("Drawings");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogTestHost.idle();
        assertEquals(Activity.RESULT_OK, host.resultCode);
        // The folder name comes back under its own extra key, unchanged from what was typed.
        assertEquals("Drawings", host.data.getStringExtra("NewFolderName"));
    }
}
