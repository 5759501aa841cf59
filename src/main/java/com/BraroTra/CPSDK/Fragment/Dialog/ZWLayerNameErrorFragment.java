/*
 * A single-button error dialog that shows a message chosen by string resource id. When confirmed,
 * it returns the layer index and default value it was created with to its target fragment.
 * newInstance packs the three values into the arguments bundle, and createContentView reads them
 * back when the view is built. A target fragment must therefore be set before OK is pressed.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ZWLayerNameErrorFragment extends ZWBaseNormal1DialogFragment {
    public static String LayerIndexKey = "LayerIndex";
    public static String DefValueKey = "DefValue";
    private static String TitleIdKey = "TitleId";

    public static ZWLayerNameErrorFragment newInstance(int layerIndex,
                                                       int titleId,
                                                       String defValue) {
        ZWLayerNameErrorFragment fragment = new ZWLayerNameErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(LayerIndexKey, layerIndex);
        bundle.putInt(TitleIdKey, titleId);
        bundle.putString(DefValueKey, defValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView() {
        View view = super.createDefaultView();
        // The stored title id goes to setText as a resource id, so it must name a string resource.
        messageText.setText(getArguments().getInt(TitleIdKey));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                Intent intent = new Intent();
                intent.putExtra(LayerIndexKey, getArguments().getInt(LayerIndexKey));
                intent.putExtra(DefValueKey, getArguments().getString(DefValueKey));
                // The result is always RESULT_OK because the cancel button is hidden, and the
                // extras use the same key names as the arguments.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        });
        cancelButton.setVisibility(View.GONE);
        return view;
    }
}
