package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.DialogFragment;

/**
 * Common base of the app's dialog fragments. Its subclasses build their dialogs in
 * onCreateDialog/onCreateView and use only the DialogFragment API.
 */
public class ZWBaseDialogFragment extends DialogFragment {
}
