/*
 * Shows a progress-loading layout as the dialog's content, in place of the base dialog's usual
 * view, and gives the dialog window a custom animation. newInstance attaches an empty arguments
 * bundle.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal1DialogFragment;
import com.BraroTra.ZWCAD.R;

public class ZWLoadingDialogFragment extends ZWBaseNormal1DialogFragment
{
    public static ZWLoadingDialogFragment newInstance()
    {
        ZWLoadingDialogFragment f = new ZWLoadingDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView()
    {
        return getActivity().getLayoutInflater().inflate(R.layout.layout_progress_loading, null, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window can be null, so the animation is set only when both the dialog and its window
        // exist.
        if (dialog != null && dialog.getWindow() != null)
        {
            dialog.getWindow().setWindowAnimations(R.style.ZWWindowAnimation);
        }
        return dialog;
    }
}
