/*
 * Asks for a palette name and, optionally, a drawing file to import. The import button asks the
 * app's Config to pick a DWG file with request code 1. The result comes back in onActivityResult,
 * which stores the path in filePath, shows the file's description and fills in the name from the
 * file name. filePath survives recreation through the saved instance state. On ok, the name and a
 * path go to the target fragment as the RESULT_OK extras "InputFieldData" and "FilePath"; the path
 * is either the picked file or a default one.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroTra.CPSDK.CPSDKApplication;
import com.BraroTra.CPSDK.Utilities.Config;
import com.BraroTra.CPSDK.Utilities.FileNameHelper;
import com.BraroTra.CPSDK.Utilities.FileUtils;
import com.BraroTra.CPSDK.Utilities.ZWFileTypeManager;
import com.BraroTra.CPSDK.ResourceIds;

public final class ZWCreatePaletteFragment extends ZWBaseInputDialogFragment {

    /**
     * This label shows the picked file's description, or the Empty string when the pick returned
     * no path.
     */
    private TextView locationLabel;

    /**
     * The path stays null until a file is picked, and null means the palette goes to the default
     * location.
     */
    public String filePath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This restores the picked path after recreation, using the key that onSaveInstanceState
        // writes.
        if (null != savedInstanceState) {
            this.filePath = savedInstanceState.getString("FilePath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (null != filePath) {
            outState.putString("FilePath", filePath);
        }
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // This replaces the base layout, so titleText and messageText stay null and only the input
        // field and the two buttons are filled.
        View inputView = inflater.inflate(ResourceIds.LayoutRes.createpalettelayout, null, false);

        inputField = (EditText) inputView.findViewById(ResourceIds.IdRes.inputField);
        cancelButton = (TextView) inputView.findViewById(ResourceIds.IdRes.cancelBtn);
        okButton = (TextView) inputView.findViewById(ResourceIds.IdRes.okBtn);

        locationLabel = (TextView) inputView.findViewById(ResourceIds.IdRes.locationLabel);
        View importBtn = inputView.findViewById(ResourceIds.IdRes.importBtn);
        importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                CPSDKApplication app = (CPSDKApplication)getActivity().getApplicationContext();
                Config config = app.getConfig();
                // Request code 1 is the value onActivityResult checks to recognise this pick.
                config.pickFile(ZWCreatePaletteFragment.this, ZWFileTypeManager.FileType.DWG, 1);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                getDialog().dismiss();

                String paletteName = inputField.getEditableText().toString();
                // An empty name falls back to the picked file's name with its extension stripped
                // by FileNameHelper. With no picked file, the dialog closes and nothing is
                // reported.
                if (null == paletteName || paletteName.isEmpty()) {
                    if (null == filePath) {
                        return;
                    }
                    else {
                        paletteName = FileNameHelper.stripExtension(FileNameHelper.getFileName(filePath));
                    }
                }

                String saveToPath;
                if (null == filePath) {
                    // When no file was picked, FileUtils.getDefaultFilePath called with 2 supplies
                    // the location.
                    saveToPath = FileUtils.getDefaultFilePath(2);
                } else {
                    saveToPath = filePath;
                }

                // Results go straight to the target fragment's onActivityResult; cancel reports
                // nothing to it.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("InputFieldData", paletteName);
                bundle.putString("FilePath", saveToPath);
                intent.putExtras(bundle);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                getDialog().dismiss();
            }
        });
        return inputView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and canceled picks leave the current path and fields unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            this.filePath = extras.getString("FilePath");
            if (null != filePath) {
                locationLabel.setText(extras.getString("FileDescription"));
                inputField.setHint(FileNameHelper.stripExtension(FileNameHelper.getFileName(filePath)));
                // The name field gets the same derived name as its hint, so ok works without any
                // typing.
                inputField.setText(inputField.getHint());
            } else {
                locationLabel.setText(ResourceIds.StringRes.Empty);
                inputField.setHint("");
                inputField.setText("");
            }
        }
    }
}
