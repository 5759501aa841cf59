/*
 * Asks whether to overwrite an existing file. Each button dismisses the dialog and then reports
 * the choice in one of two ways. When a target fragment is set, the choice goes to its
 * onActivityResult as RESULT_OK or RESULT_CANCELED with null data. Otherwise it goes to the
 * application's DWG viewer bridge as resolveSavePath(true) for overwrite or resolveSavePath(false)
 * for cancel. The bridge path lets the dialog be shown without any target fragment.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal1DialogFragment;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DwgViewerFileBridge;

public final class ZWFileOverwriteFragment extends ZWBaseNormal1DialogFragment
{
    @Override
    protected View createContentView()
    {
        View view = super.createView();
        messageView.setText(R.string.FileExistTip);
        okButton.setText(R.string.Overwrite);
        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                getDialog().dismiss();
                // The cast to DwgViewerFileBridge in the fallback relies on the application
                // context holding a bridge of that type.
                if (getTargetFragment() != null)
                {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
                else
                {
                    ((DwgViewerFileBridge) ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge()).resolveSavePath(true);
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                getDialog().dismiss();
                if (getTargetFragment() != null)
                {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                }
                else
                {
                    ((DwgViewerFileBridge) ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge()).resolveSavePath(false);
                }
            }
        });
        
        return view;
    }
}
