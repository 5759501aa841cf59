/*
 * Shows a one-button error message about a layer name. On ok, it hands the layer index and default
 * value back to the fragment that asked for it, through onActivityResult.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ZWLayerNameErrorFragment extends ZWBaseNormal1DialogFragment {

    public static String argLayerIndex = "LayerIndex";
    private static String argTitleId = "TitleId";
    public static String argDefValue = "DefValue";

    /**
     * titleId is a string resource shown as the message, not as a title, and all three values
     * travel in the arguments bundle.
     */
    public static ZWLayerNameErrorFragment newInstance(int index, int titleId, String defValue) {
        ZWLayerNameErrorFragment instance = new ZWLayerNameErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(argLayerIndex, index);
        bundle.putInt(argTitleId, titleId);
        bundle.putString(argDefValue, defValue);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected View createContentView() {
        View ret = super.createView();
        this.messageView.setText(getArguments().getInt(argTitleId));

        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                Intent intent = new Intent();
                intent.putExtra(argLayerIndex, getArguments().getInt(argLayerIndex));
                intent.putExtra(argDefValue, getArguments().getString(argDefValue));
                // The extras reuse the public key names so the target can read them back. A target
                // fragment must be set before showing, since getTargetFragment() is called without
                // a check.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        });
        this.cancelButton.setVisibility(View.GONE);
        return ret;
    }
}
