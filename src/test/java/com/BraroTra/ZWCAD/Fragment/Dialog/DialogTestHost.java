package com.BraroTra.ZWCAD.Fragment.Dialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * A plain activity with a fragment that receives the dialogs' results, as the file lists do.
 */
final class DialogTestHost extends Fragment {
    final Activity activity;
    int resultCode = Integer.MIN_VALUE;
    Intent data;

    DialogTestHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(this, "host").commitNow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    /** Shows the dialog with this fragment as its target and returns its dialog. */
    android.app.AlertDialog show(DialogFragment dialog) {
        dialog.setTargetFragment(this, 1);
        dialog.show(activity.getFragmentManager(), null);
        activity.getFragmentManager().executePendingTransactions();
        idle();
        return (android.app.AlertDialog) dialog.getDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
