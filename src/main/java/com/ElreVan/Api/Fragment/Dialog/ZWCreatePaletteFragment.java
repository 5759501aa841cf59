/*
 * Collects a name, and optionally a DWG file, for a new palette and passes both to the hosting
 * ZWBlockPickerActivity. The import button opens a file picker through the app's viewer bridge
 * with request code 1. onActivityResult then stores the chosen path in filePath, shows its
 * description and fills in the file's base name. OK validates the name, falling back to the file's
 * base name, and picks a default DWT path when no file was chosen. filePath is saved and restored
 * across recreation, but the typed text and label are handled only by the views themselves.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ElreVan.Api.Activity.ZWBlockPickerActivity;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;

public final class ZWCreatePaletteFragment extends ZWBaseInputDialogFragment {
    /**
     * Displays the FileDescription returned by the file picker.
     */
    private TextView locationLabel;

    /**
     * null means no file has been picked; OK then uses the default DWT path.
     */
    public String filePath = null;

    @Override
    protected View createView() {
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.createpalettelayout, null, false);
        inputField = textEntryView.findViewById(R.id.inputField);
        cancelButton = textEntryView.findViewById(R.id.cancelBtn);
        okButton = textEntryView.findViewById(R.id.okBtn);
        locationLabel = textEntryView.findViewById(R.id.locationLabel);

        inputField.setHint(R.string.InputPaletteName);

        textEntryView.findViewById(R.id.importBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null){
                    return;
                }
                // Passing this fragment and request code 1 routes the picker result to
                // onActivityResult below, which accepts only code 1.
                ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().selectFile(ZWCreatePaletteFragment.this, ElreVan_Api_FileTypeManager.FileType.DWGONLY, 1);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                String fileName = inputField.getEditableText().toString();
                // An empty name with no picked file closes the dialog without creating anything.
                // With a file picked, the name comes from the file, for example "/plans/site.dwg"
                // gives "site".
                if (fileName == null || fileName.isEmpty()) {
                    if (filePath == null) {
                        getDialog().dismiss();
                        return;
                    }
                    fileName = ZWString.deletePathExtension(ZWString.lastPathComponent(filePath));
                }

                // An illegal name shows a toast and returns before dismissing, so the dialog stays
                // open for correction.
                if (!ZWString.isFileNameLegal(fileName)) {
                    //文件名不合法
                    Toast.makeText(getActivity(), R.string.PaletteNameNotAllow, Toast.LENGTH_SHORT).show();
                    return;
                }
                getDialog().dismiss();
                String path;
                if (filePath == null) {
                    // Without a picked file, the palette is based on the DWT path that
                    // ElreVan_Api_FileManager returns for argument 2.
                    path = ElreVan_Api_FileManager.getDwtFilePath(2);
                } else {
                    path = filePath;
                }
                // createPalette reads the name under InputFieldData and the path under FilePath;
                // 21 is passed along as its request code.
                Intent data = new Intent();
                data.putExtra("InputFieldData", fileName);
                data.putExtra("FilePath", path);

                ((ZWBlockPickerActivity) getActivity()).createPalette(data, 21);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                getDialog().dismiss();
            }
        });

        return textEntryView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored. data is assumed to be non-null with
        // extras on RESULT_OK.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            filePath = bundle.getString("FilePath");
            // A successful result without a FilePath clears both the label and the name field,
            // since filePath itself is now null again.
            if (filePath == null) {
                locationLabel.setText("");
                inputField.setText("");
            } else {
                locationLabel.setText(bundle.getString("FileDescription"));
                inputField.setText(ZWString.deletePathExtension(ZWString.lastPathComponent(filePath)));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the picked path after recreation; a missing key yields null, meaning no
            // file.
            filePath = savedInstanceState.getString("FilePath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only when a file was picked, which matches onCreate reading null when
        // it is absent.
        if (filePath != null) {
            outState.putString("FilePath", filePath);
        }
    }
}
