/*
 * Confirms a save when a file is being exited and reports the answer to the hosting
 * ZWDwgViewerActivity through onFileExitConfirmed or onFileExitCanceled. The host must be that
 * activity, because both buttons cast getActivity to it. Confirming also stores the "do not remind
 * again" checkbox in the shared ZWConfirmDoSomethingFragment.skipConfirm flag.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.view.View;
import android.widget.CheckBox;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.R;

import java.util.Locale;

public final class ZWFileExitConfirmFragment extends ZWBaseNormal1DialogFragment
{
    @Override
    protected View createContentView()
    {
        View view = super.inflateView(R.layout.dialog_normal1_remainder);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.doNotRemindAgain);

        // Unlike ZWConfirmDoSomethingFragment, the text goes into the message view, with the Save
        // string as its format argument.
        messageView.setText(String.format(Locale.getDefault(),getResources().getString(R.string.NotWifiStateConfirmDoSomething),getResources().getString(R.string.Save)));

        okButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Dismissal happens before the flag is set and the activity is called back, so the
                // dialog is already closing when the activity acts.
                getDialog().dismiss();
                // This writes the same static flag as ZWConfirmDoSomethingFragment, so a choice
                // made here is seen wherever that flag is read.
                ZWConfirmDoSomethingFragment.skipConfirm = checkBox.isChecked() ;
                ((ZWDwgViewerActivity)getActivity()).onFileExitConfirmed() ;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                getDialog().dismiss();
                ((ZWDwgViewerActivity)getActivity()).onFileExitCanceled() ;
            }
        });
        return view;
    }
}
