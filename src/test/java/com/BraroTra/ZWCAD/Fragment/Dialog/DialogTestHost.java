package com.BraroTra.ZWCAD.Fragment.Dialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * A fragment in a plain activity that receives the dialogs' results, as the file lists do.
 */
public final class DialogTestHost extends Fragment {
    int resultCode = Integer.MIN_VALUE;
    Intent data;

    static DialogTestHost attach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogTestHost host = new DialogTestHost();
        activity.getFragmentManager().beginTransaction().add(host, "host").commitNow();
        return host;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    /** Shows the dialog with this fragment as its target and returns its dialog. */
    AlertDialog show(DialogFragment dialog) {
        dialog.setTargetFragment(this, 1);
        dialog.show(getFragmentManager(), null);
        getFragmentManager().executePendingTransactions();
        idle();
        return (AlertDialog) dialog.getDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
