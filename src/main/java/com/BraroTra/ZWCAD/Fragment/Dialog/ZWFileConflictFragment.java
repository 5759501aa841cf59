/*
 * Asks how to resolve a file-name conflict: overwrite, rename or skip for this file, plus a second
 * choice between rows labelled No and Yes. The two choices are kept as ints and shown by
 * highlighting one row in each group. They are saved and restored when the dialog is recreated.
 * Confirm sends both ints to the target fragment through onActivityResult with RESULT_OK, under
 * "FileOperation" and "Sameoperation"; cancel sends RESULT_CANCELED with no data. The back key and
 * outside touches cannot close the dialog, so one of those two buttons must be used.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseDialogFragment;
import com.BraroTra.ZWCAD.R;

public final class ZWFileConflictFragment extends ZWBaseDialogFragment implements View.OnClickListener
{
    private OptionRow overwriteRow;
    private OptionRow renameRow;
    private OptionRow skipRow;

    private OptionRow sameOverwriteRow;
    private OptionRow sameSkipRow;

    /**
     * 1 means overwrite, 2 rename and 3 skip, matching selectFileOperation and onClick.
     */
    int fileOperation = 1;
    /**
     * 2 selects the row labelled No (same_overwrite_row) and 1 the row labelled Yes
     * (same_skip_row).
     */
    int sameOperation = 2;

    public static ZWFileConflictFragment newInstance(String pFileName)
    {
        ZWFileConflictFragment fragment = new ZWFileConflictFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FileName", pFileName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Wraps one selectable row's label and check icon. When highlighted, the label turns blue and
     * the icon shows; otherwise the label takes the default text color and the icon is gone.
     */
    private class OptionRow
    {
        TextView label;
        ImageView icon;

        public OptionRow(RelativeLayout pRow)
        {
            label = (TextView) pRow.findViewById(R.id.label);
            icon = (ImageView) pRow.findViewById(R.id.icon);
        }

        public void setHighlighted(boolean pHighlighted)
        {
            label.setTextColor(getResources().getColor(pHighlighted ? R.color.zw5_blue : R.color.zw5_textcolor1));
            icon.setVisibility(pHighlighted ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * For 1 to 3, exactly one of the three rows is highlighted; any other value is still stored
     * but highlights none.
     */
    private void selectFileOperation(int pOperation)
    {
        fileOperation = pOperation;

        overwriteRow.setHighlighted(pOperation == 1);
        renameRow.setHighlighted(pOperation == 2);
        skipRow.setHighlighted(pOperation == 3);
    }

    private void selectSameOperation(int pOperation)
    {
        sameOperation = pOperation;

        // The mapping runs in reverse order to the field names: 2 highlights the same-overwrite
        // row and 1 the same-skip row.
        sameOverwriteRow.setHighlighted(pOperation == 2);
        sameSkipRow.setHighlighted(pOperation == 1);
    }

    protected View createContentView()
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.file_conflict_view, null, false);

        String fileName = getArguments().getString("FileName");
        TextView nameLabel = (TextView) view.findViewById(R.id.file_name);
        nameLabel.setText(fileName);

        // The local RelativeLayout shadows the field: the field gets the OptionRow wrapper, while
        // the layout gets the click listener that onClick routes by view id.
        RelativeLayout overwriteRow = (RelativeLayout) view.findViewById(R.id.overwrite_row);
        this.overwriteRow = new OptionRow(overwriteRow);
        this.overwriteRow.label.setText(R.string.Overwrite);
        overwriteRow.setOnClickListener(this);

        RelativeLayout renameRow = (RelativeLayout) view.findViewById(R.id.rename_row);
        this.renameRow = new OptionRow(renameRow);
        this.renameRow.label.setText(R.string.Rename);
        renameRow.setOnClickListener(this);

        RelativeLayout skipRow = (RelativeLayout) view.findViewById(R.id.skip_row);
        this.skipRow = new OptionRow(skipRow);
        this.skipRow.label.setText(R.string.Skip);
        skipRow.setOnClickListener(this);

        RelativeLayout sameOverwriteRow = (RelativeLayout) view.findViewById(R.id.same_overwrite_row);
        this.sameOverwriteRow = new OptionRow(sameOverwriteRow);
        this.sameOverwriteRow.label.setText(R.string.No);
        sameOverwriteRow.setOnClickListener(this);

        RelativeLayout sameSkipRow = (RelativeLayout) view.findViewById(R.id.same_skip_row);
        this.sameSkipRow = new OptionRow(sameSkipRow);
        this.sameSkipRow.label.setText(R.string.Yes);
        sameSkipRow.setOnClickListener(this);

        // Brings the highlighting in line with the field defaults (1 and 2) as soon as the rows
        // exist; onCreateDialog then applies the saved or default values again.
        selectFileOperation(fileOperation);
        selectSameOperation(sameOperation);

        view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
                Intent intent = new Intent();
                intent.putExtra("Sameoperation", sameOperation);
                intent.putExtra("FileOperation", fileOperation);
                // Sent to the fragment registered as target, with its request code; the extra keys
                // are the same as those in the saved-state bundle.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                getDialog().dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }
        });
        return view;
    }

    @Override
    public void onClick(View pView)
    {
        // Row ids map to codes: overwrite 1, rename 2, skip 3; same-overwrite 2, same-skip 1.
        switch (pView.getId())
        {
            case R.id.overwrite_row:
                selectFileOperation(1);
                break;

            case R.id.rename_row:
                selectFileOperation(2);
                break;

            case R.id.same_overwrite_row:
                selectSameOperation(2);
                break;

            case R.id.same_skip_row:
                selectSameOperation(1);
                break;

            case R.id.skip_row:
                selectFileOperation(3);
                break;

            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View content = createContentView();

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme).setView(content).create();

        // Saved values take precedence over the defaults; Bundle.getInt returns 0 for a missing
        // key, and 0 highlights no row.
        if (savedInstanceState != null)
        {
            selectFileOperation(savedInstanceState.getInt("FileOperation"));
            selectSameOperation(savedInstanceState.getInt("Sameoperation"));
        }
        else
        {
            selectFileOperation(1);
            selectSameOperation(2);
        }

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener()
        {
            // Consume the back key so the dialog stays open
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Returns true only for the back key, so every other key still gets normal
                // handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return dialog;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle pBundle)
    {
        super.onSaveInstanceState(pBundle);
        pBundle.putInt("FileOperation", fileOperation);
        pBundle.putInt("Sameoperation", sameOperation);
    }
}
