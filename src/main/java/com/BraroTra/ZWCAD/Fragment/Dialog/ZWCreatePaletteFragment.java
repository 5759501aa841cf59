/*
 * Builds a dialog that creates a palette from a name and a drawing file, then sends paletteName
 * and localFilePath to the target fragment. The Import button opens ZWSelectImageActivity for a
 * DWG. Its reply resolves a client and a meta entry, which are kept in static fields and used to
 * fill in the location label and the default name. On OK, an empty name falls back to the picked
 * file's base name, or ends the handler with no result if nothing was picked. Both buttons then
 * clear the static client and meta.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWSelectImageActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Utilities.StringUtils;
import com.BraroTra.ZWCAD.Utilities.ZWFileTypeManager;

public final class ZWCreatePaletteFragment extends ZWBaseDialogFragment implements View.OnClickListener {

    private EditText nameEdit;
    private TextView locationView;
    /**
     * Static, so every instance shares the selection and it outlives a recreated dialog; either
     * button sets it back to null.
     */
    public static ZWClient client;
    public static ZWMetaData meta;

    @Override
     public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View bodyView = inflater.inflate(R.layout.createpalettelayout, null);
        nameEdit = (EditText)bodyView.findViewById(R.id.nameText);
        locationView = (TextView)bodyView.findViewById(R.id.locationText);
        Button importButton = (Button)bodyView.findViewById(R.id.importButton);
        importButton.setOnClickListener(this);
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.CreatePalette)
                .setView(bodyView)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        String paletteName = nameEdit.getEditableText().toString();
                        String paletteFile;
                        // An empty name with no picked drawing returns here with no result sent to
                        // the target. With a pick, the name becomes the entry's last path
                        // component with its extension removed.
                        if (paletteName == null || paletteName.isEmpty())
                        {
                            if (client != null && meta != null)
                                paletteName = StringUtils.deletePathExtension(StringUtils.lastPathComponent(meta.getName()));
                            else
                                return;
                        }
                        // A picked drawing maps to its local copy under the client's root path;
                        // otherwise ElreVan_Api_FileManager.getDwtFilePath(2) supplies the path.
                        if (client != null && meta != null)
                            paletteFile = StringUtils.appendPathComponent(client.rootLocalPath(), meta.getName());
                        else
                            paletteFile = ElreVan_Api_FileManager.getDwtFilePath(2);
                        // Clears the shared selection before reporting, so a later dialog does not
                        // reuse this drawing.
                        client = null;
                        meta = null;
                        Intent intent = new Intent();
                        intent.putExtra("paletteName", paletteName);
                        intent.putExtra("localFilePath", paletteFile);
                        int requestCode = getTargetRequestCode();
                        Fragment targetFragment = getTargetFragment();
                        targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, intent);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        client = null;
                        meta = null;
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
     }

    private void hideKeyboard()
    {
        InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (nameEdit != null) {
            m.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(),ZWSelectImageActivity.class);
        intent.putExtra("FileType", ZWFileTypeManager.FileType.DWG);
        // Request code 0x01 matches the check in onActivityResult, so the picker's reply is
        // handled there.
        startActivityForResult(intent,0x01);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x01) {
            if (resultCode == Activity.RESULT_OK) {
                // Expects the picker to return extras holding MetaType, plus ClientIndex or
                // MetaPath as needed.
                Bundle bundle = data.getExtras();
                int type = bundle.getInt("MetaType");
                // 0 selects the local client, 4 a client from the list by index
                if (type == 0) {
                    client = ClientManager.getInstance().getLocalClient();
                } else if (type == 4) {
                    int clientIndex = bundle.getInt("ClientIndex");
                    client = ClientManager.getInstance().getClient(clientIndex);
                }

                // Any other MetaType keeps whatever client an earlier pick left behind. A missing
                // client or an unresolved path clears both fields, so after this block client and
                // meta are either both set or both null.
                if (client == null) {
                    meta = null;
                } else {
                    meta = client.getMeta(bundle.getString("MetaPath"));
                }
                if (meta == null)
                {
                    client = null;
                }
                if ((client == null) || (meta == null)) {
                    // A failed pick empties the label and the name, so no old selection stays on
                    // screen.
                    locationView.setText(R.string.Empty);
                    nameEdit.setHint("");
                    nameEdit.setText("");
                }
                else {
                    // The label joins the client's description with the entry name. The name field
                    // is prefilled with the file's base name, so OK works without typing.
                    locationView.setText(client.getDescription() + meta.getName());
                    nameEdit.setHint(StringUtils.deletePathExtension(StringUtils.lastPathComponent(meta.getName())));
                    nameEdit.setText(nameEdit.getHint());
                }
            }
        }
    }
}
