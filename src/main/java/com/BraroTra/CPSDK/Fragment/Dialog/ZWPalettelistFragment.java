/*
 * Lets the user pick a palette from the names ZcPaletteManager returns and reports the chosen
 * position to the target fragment under "selectPaletteIndex". The list is an AlertDialog backed by
 * an ArrayAdapter over those names. The index is the row position, so the receiver must read it
 * against the same name order. Back or a tap outside cancels the dialog without calling the
 * target.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.BraroTra.CPSDK.ResourceIds.ColorRes;
import com.BraroTra.CPSDK.ResourceIds.StringRes;
import com.BraroTra.CPSDK.ResourceIds.StyleRes;
import com.BraroTra.CPSDK.Utilities.ZcPaletteManager;

public final class ZWPalettelistFragment extends ZWBaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The zero-length array only gives toArray its element type; when names exist, toArray
        // returns a new array of the right size.
        String[] paletteArray = new String[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleRes.ZWDialogStyle)
                .setTitle(StringRes.SelectPalette);
        builder.setAdapter(new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_1,
                        ZcPaletteManager.getInstance().getPaletteNames().toArray(paletteArray)) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The cast holds because simple_list_item_1 is a single TextView. The
                        // black colour is reapplied on every call, so recycled rows get it too.
                        TextView textView = (TextView) super.getView(position, convertView, parent);
                        textView.setTextColor(getActivity().getResources().getColor(ColorRes.zw_black));
                        return textView;
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("selectPaletteIndex", which);
                        // The result is sent before dismissing. For example, tapping the third row
                        // sends which = 2.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                                intent);
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
