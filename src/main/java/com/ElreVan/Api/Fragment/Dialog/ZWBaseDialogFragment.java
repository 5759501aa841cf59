package com.ElreVan.Api.Fragment.Dialog;

import android.app.DialogFragment;

/**
 * Common base of the viewer's dialog fragments. Subclasses build their dialogs in
 * onCreateDialog/onCreateView and use only the DialogFragment API.
 */
public class ZWBaseDialogFragment extends DialogFragment {
}
