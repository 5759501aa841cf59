package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.R;

/**
 * Asks where an added image should come from.
 */
public class ZWImageSourceFragment extends ZWBaseDialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        /*** RequestCodes cannot be modified! ***/
        final String[] content = new String[]
        {
            getString(R.string.FromLibrary),
            getString(R.string.FromCamera),
            getString(R.string.FromLocal)
        };
        /*** RequestCodes cannot be modified! ***/

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.AddImage)
                .setAdapter(
                        new ArrayAdapter<String>(
                                getActivity(),
                                android.R.layout.simple_list_item_1,
                                content),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int position)
                            {
                                // The position (0 library, 1 camera, 2 local) maps to the viewer's
                                // option (0 camera, 1 library, 2 local), so the order of the content
                                // array must not change. This dialog stays cancelable, and
                                // dismissing it requests nothing.
                                dialog.dismiss();
                                ((ZWDwgViewerActivity) getActivity()).onInsertImageOption(position < 2 ? 1 - position : position);
                            }
                        })
                .create();

        return dialog;
    }

}
