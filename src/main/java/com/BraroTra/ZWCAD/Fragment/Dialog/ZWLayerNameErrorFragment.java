/*
 * Tells the user that a layer name is invalid, using the message whose id was passed in. OK sends
 * the layer index and the DefValue string back to the target fragment with RESULT_OK, unchanged
 * from the arguments. The back key and outside taps are disabled, and OK is the only button.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;

public class ZWLayerNameErrorFragment extends ZWBaseDialogFragment
{
    /**
     * These two keys are public so that the receiving fragment reads the Intent extras under the
     * same names; the title key is used only inside this class.
     */
    public static String layerIndexKey = "LayerIndex";
    public static String defValueKey = "DefValue";
    private static String titleIdKey ="TitleId";

    public static ZWLayerNameErrorFragment newInstance(int layerIndex, int titleId, String defValue)
    {
        ZWLayerNameErrorFragment f = new ZWLayerNameErrorFragment();

        Bundle args = new Bundle();
        args.putInt(layerIndexKey, layerIndex);
        args.putInt(titleIdKey, titleId);
        args.putString(defValueKey, defValue);

        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getArguments().getInt(titleIdKey))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent();
                        // Both values are copied from the arguments unchanged, so the receiver
                        // learns which layer and which value the dialog was shown for.
                        intent.putExtra(layerIndexKey, getArguments().getInt(layerIndexKey));
                        intent.putExtra(defValueKey, getArguments().getString(defValueKey));

                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                })
                .create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }
}
