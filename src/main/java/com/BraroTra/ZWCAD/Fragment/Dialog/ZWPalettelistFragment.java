/*
 * Lists palette names from ZcPaletteManager and reports the chosen index to the target fragment
 * under "selectPaletteIndex". When ChangePalette is set, the list is single-choice with the
 * current palette checked. Through PaletteListAdapter, each row then ignores taps on the current
 * palette and opens a delete dialog on a long press. The delete dialog answers this fragment with
 * request code 1, and onActivityResult then closes this list and queues the deletion on the viewer
 * activity. Without the flag it is a plain list in which any tap picks an index.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Utilities.ZcPaletteManager;
import com.BraroTra.ZWCAD.R;

public final class ZWPalettelistFragment extends ZWBaseDialogFragment {

    public static ZWPalettelistFragment newInstance(boolean changePalette) {
        ZWPalettelistFragment f = new ZWPalettelistFragment();

        Bundle args = new Bundle();
        args.putBoolean("ChangePalette", changePalette);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).
                setTitle(R.string.SelectPalette);

        if (getArguments().getBoolean("ChangePalette")) {
            ListAdapter adapter = new PaletteListAdapter(getActivity(), android.R.layout.simple_list_item_single_choice,
                    ZcPaletteManager.getInstance().getPaletteNames().toArray(new String[0]));
            // The checked row is the current palette index.
            builder.setSingleChoiceItems(adapter, ZcPaletteManager.getInstance().getCurrentPaletteIndex(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Intent intent = new Intent();
                    intent.putExtra("selectPaletteIndex", item);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                    // The dialog is dismissed right after reporting, so one tap both selects and
                    // closes.
                    dialog.dismiss();
                }
            });
        } else {
            ListAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                    ZcPaletteManager.getInstance().getPaletteNames().toArray(new String[0]));
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Intent intent = new Intent();
                    intent.putExtra("selectPaletteIndex", item);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                    dialog.dismiss();
                }
            });
        }

        AlertDialog dlg = builder.create();
        // Unlike the input dialogs, this list closes on a back press or an outside tap, and no
        // result is sent.
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);

        return dlg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request code 1 matches the one set on ZWDeletePaletteFragment in the long-press handler.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //This is the callback of delete palette
            getDialog().dismiss();

            //Delete Index
            final int deleteIndex = intent.getExtras().getInt("deletePaletteIndex");

            // Deletion is queued through the viewer's task queue. The activity is looked up when the runnable
            // runs, not when it is queued.
            ZWDwgViewerActivity.activityHolder.post(new Runnable() {
                @Override
                public void run() {
                    ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
                    activity.deletePalette(deleteIndex);
                }
            });
        }
    }

    /**
     * Adds per-row click and long-click handling to the single-choice list. Rows are still built
     * by ArrayAdapter, so the text binding is unchanged.
     */
    class PaletteListAdapter extends ArrayAdapter<String> {

        public PaletteListAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View result = super.getView(position, convertView, parent);

            // Rows are recycled, so the position tag is reset on every getView call, and the
            // handlers read the tag instead of capturing the position.
            result.setTag(Integer.valueOf(position));

            result.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    int paletteIndex = (Integer) v.getTag();

                    // The current palette is never offered for deletion; returning false leaves
                    // the long press unconsumed.
                    if (paletteIndex == ZcPaletteManager.getInstance().getCurrentPaletteIndex()) {
                        return false;
                    }

                    ZWDeletePaletteFragment dlg = ZWDeletePaletteFragment.newInstance(paletteIndex);
                    // Setting this fragment as target with request code 1 routes the delete
                    // confirmation back to onActivityResult above.
                    dlg.setTargetFragment(ZWPalettelistFragment.this, 1);
                    dlg.show(getFragmentManager(), null);

                    return true;
                }
            });

            result.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Tapping the current palette does nothing and leaves the dialog open.
                    if (((Integer) v.getTag()).intValue() == ZcPaletteManager.getInstance().getCurrentPaletteIndex()) {
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("selectPaletteIndex", (Integer) v.getTag());
                    // Sends the same result as the list listeners: the tag value goes out as
                    // "selectPaletteIndex", then the dialog closes.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    getDialog().dismiss();
                }
            });

            return result;
        }
    }
}
