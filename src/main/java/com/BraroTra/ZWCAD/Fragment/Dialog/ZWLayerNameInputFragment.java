/*
 * Asks for a layer name, either to rename an existing layer or to create a new one, and passes the
 * typed name back to the target fragment. newInstance stores the layer index and a default value
 * in the arguments. onCreateDialog reads them, queries the native layer name when the index is
 * zero or more, and builds a dialog that cannot be dismissed by back or outside taps. The OK
 * handler sends the name and the same index to the target's onActivityResult, so the receiver can
 * tell a rename (index zero or more) from a create (negative index).
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;

public class ZWLayerNameInputFragment extends ZWBaseDialogFragment {

    /**
     * The receiver reads these keys from the result Intent: the new name is under layerNameKey and
     * the index under layerIndexKey.
     */
    public static String layerIndexKey = "LayerIndex";
    public static String layerNameKey = "LayerName";

    private static String defValueKey = "DefValue";

    private EditText inputField;

    public static ZWLayerNameInputFragment newInstance(int layerIndex, String defValue) {
        ZWLayerNameInputFragment f = new ZWLayerNameInputFragment();

        Bundle args = new Bundle();
        args.putInt(layerIndexKey, layerIndex);
        args.putString(defValueKey, defValue);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        inputField = new EditText(getActivity());
        inputField.setSingleLine();
        // A view id lets the framework restore the typed text after the dialog is recreated, which
        // is why the text is seeded only when savedInstanceState is null.
        inputField.setId(1);

        int layerIndex = getArguments().getInt(layerIndexKey);
        String hintString = "";
        if (layerIndex >= 0) {
            // getLayerName takes no index; the layer is selected by this openLayer call, so the
            // two calls must stay in this order.
            ZWDwgJni.openLayer(layerIndex);
            String layerName = ZWDwgJni.getLayerName();
            String defValue = getArguments().getString(defValueKey);
            // An empty default falls back to the current layer name, so the field starts out
            // holding the existing name.
            if (defValue.isEmpty()) {
                defValue = layerName;
            }
            hintString = defValue;
            // The hint holds the current name, and the OK handler rejects text equal to it, so an
            // unchanged rename sends nothing.
            inputField.setHint(layerName);
        } else {
            inputField.setHint("");
        }
        if (savedInstanceState == null) {
            inputField.setText(hintString);
        }

        // Puts the cursor after the preset text.
        inputField.setSelection(inputField.getText().length());

        AlertDialog dlg;

        int titleId = layerIndex >= 0 ? R.string.RenameLayer : R.string.CreateLayer;
        dlg = new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setView(inputField)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Hide keyboard
                        hideKeyboard();

                        String name = inputField.getEditableText().toString();

                        // Case is ignored, so renaming "Walls" to "WALLS" sends no result. For a
                        // new layer the hint is empty, so only an empty name is dropped. In both
                        // cases the dialog still closes.
                        if (name.isEmpty() || name.equalsIgnoreCase(inputField.getHint().toString())) {
                            //Invalid name
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra(layerNameKey, name);
                            intent.putExtra(layerIndexKey, layerIndex);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Hide keyboard
                        hideKeyboard();
                    }
                })
                .create();
        // With back and outside taps disabled, the dialog closes only through its buttons, and
        // both of them hide the keyboard.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputField != null) {
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }
}
