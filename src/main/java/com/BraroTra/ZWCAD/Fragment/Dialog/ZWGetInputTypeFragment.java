/*
 * Lets native drawing code ask the user to pick one input type from a list. newInstance stores a
 * title resource id and an array of string resource ids. onCreateDialog shows those strings as a
 * list and sends the tapped index, or -1 for Cancel, to ZWDwgJni.fetchInputType. The back key and
 * outside taps are disabled, so the list and the Cancel button are the only ways the dialog sends
 * an answer.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;

import java.util.ArrayList;
import java.util.List;

public class ZWGetInputTypeFragment extends ZWBaseDialogFragment
{
    public static ZWGetInputTypeFragment newInstance(int titleId, int[] typesId)
    {
        ZWGetInputTypeFragment f = new ZWGetInputTypeFragment();

        Bundle args = new Bundle();
        args.putInt("TitleId", titleId);
        // The key is spelled PromtIdArray here and when read back; both spellings must stay the
        // same.
        args.putIntArray("PromtIdArray", typesId);

        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The order of this array fixes the index that each list entry reports.
        int[] array = getArguments().getIntArray("PromtIdArray");

        // Each resource id is resolved to its text in array order, so list positions match the
        // array's indexes.
        List content = new ArrayList<>();
        for (int i = 0; i < array.length; ++i)
            content.add(getResources().getString(array[i]));

        Dialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(getArguments().getInt("TitleId")))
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
                                // The position is zero-based: with typesId {A, B, C}, tapping the
                                // second entry sends 1.
                                dialog.dismiss();
                                ZWDwgJni.fetchInputType(position);
                            }
                        })
                .setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ZWDwgJni.fetchInputType(-1);
                    }
                })
                .create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

}
