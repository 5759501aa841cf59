/*
 * Dialog that lists the palette names from ZcPaletteManager and reports the chosen position to its
 * target fragment. A tap calls the target's onActivityResult directly with RESULT_OK and a
 * "selectPaletteIndex" extra, then dismisses the dialog. The target fragment and request code must
 * therefore be set before the dialog is shown.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ElreVan.Api.R;
import com.ElreVan.Api.Utilities.ZcPaletteManager;

public final class ZWPalettelistFragment extends ZWBaseDialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;

        // The empty array only supplies the element type to toArray, which allocates a correctly
        // sized array.
        String[] tmp = new String[0];

        builder = new AlertDialog.Builder(getActivity(),R.style.ZWDialogStyle)
                .setTitle(R.string.SelectPalette);
        // 指定下拉列表的显示数据

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, ZcPaletteManager.getInstance().getPaletteNames().toArray(tmp)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Forces black text on each row, overriding the colour from the dialog style.
                view.setTextColor(getActivity().getResources().getColor(R.color.zw_black));
                return view;
            }
        };
        builder.setAdapter(adapter, new Dialog.OnClickListener() {
            // setAdapter定义了列表的点击事件
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // "which" is the row position, so it indexes the list in the order getPaletteNames
                // returned it.
                intent.putExtra("selectPaletteIndex", which);
                getTargetFragment().onActivityResult(
                        getTargetRequestCode(), Activity.RESULT_OK, intent);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true for Back consumes the key, so Back does not close the dialog even
                // though it is cancelable. Touching outside still cancels it.
                return keyCode == KeyEvent.KEYCODE_BACK;

            }
        });

        return dialog;
    }

}
