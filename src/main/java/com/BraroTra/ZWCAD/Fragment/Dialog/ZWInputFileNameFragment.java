/*
 * Asks for a file name, either to rename a file (type 1) or to save a copy (type 2). The result
 * goes to the target fragment through onActivityResult, with an Intent holding FileName and
 * OperationType. The caller must set a target fragment, because both buttons call
 * getTargetFragment() without a null check. For a copy, the suggested name is the original
 * followed by "_Copy".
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

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;

public final class ZWInputFileNameFragment extends ZWBaseDialogFragment
{
    /**
     * Kept as a field so that the button listeners and hideKeyboard can reach the same view.
     */
    private EditText editText;
    public static ZWMetaData metaData;

    public static ZWInputFileNameFragment newInstance(String name, int operationType)
    {
        ZWInputFileNameFragment f = new ZWInputFileNameFragment();

        Bundle args = new Bundle();
        args.putString("FileName", name);
        args.putInt("OperationType", operationType);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final int operationType = getArguments().getInt("OperationType"); //1 means rename, 2 means Save copy
        final String fileName = getArguments().getString("FileName");
        final String title = operationType == 2 ? getString(R.string.SaveAsCopy) : getString(R.string.Rename);
        // For example, "plan" gives "plan_Copy" for type 2 and stays "plan" for a rename.
        final String defName = operationType == 2 ? fileName+"_Copy" : fileName;

        editText = new EditText(getActivity());
        editText.setHint(defName);
        editText.setSingleLine();
        // A fixed id lets the framework restore the typed text when the dialog is recreated; that
        // is why the default is set only when there is no saved state, so restored edits are not
        // overwritten.
        editText.setId(1);
        if (savedInstanceState == null)
            editText.setText(defName);
        editText.setSelection(editText.getText().length());

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        hideKeyboard();
                        // Check whether is valid
                        String fname = editText.getEditableText().toString();

                        // An unchanged name sends no result at all, not even RESULT_CANCELED; a
                        // copy's preset "_Copy" text differs from the original, so it passes this
                        // check.
                        if (fname.compareTo(fileName) == 0)
                            return;

                        // An empty field aborts a rename, but for a copy the hint, the default
                        // copy name, is used instead.
                        if (fname.isEmpty())
                        {
                            if (operationType == 1) // Cancel rename
                                return;

                            fname = editText.getHint().toString();
                        }

                        Intent intent;
                        intent= new Intent();
                        intent.putExtra("FileName", fname);
                        intent.putExtra("OperationType", operationType);

                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        hideKeyboard();
                        // Cancel reports RESULT_CANCELED with a null Intent, so the receiver must
                        // not read extras in that case.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                    }
                })
                .create();

        return alertDialog;
    }

    /*** Private Methods ***/
    private void hideKeyboard()
    {
        // The null check covers a call made before onCreateDialog has created the field.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
