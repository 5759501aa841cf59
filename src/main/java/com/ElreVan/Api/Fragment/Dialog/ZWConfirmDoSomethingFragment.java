/*
 * Asks the user to confirm an operation named by a ConfirmType and reports the answer to a target
 * fragment. show puts the type into the arguments, records the target and request code, and
 * displays the dialog. createContentView reads the type back to build the title and wires OK and
 * cancel to call the target's onActivityResult. On OK, the "do not remind again" checkbox state
 * goes into the static skipConfirm flag, which ZWFileExitConfirmFragment also writes.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ElreVan.Api.R;

import java.util.Locale;

public final class ZWConfirmDoSomethingFragment extends ZWBaseNormal1DialogFragment
{
    /**
     * NONE maps to no string, so its title gets an empty operation name.
     */
    public enum ConfirmType { DOWNLOAD, MOVE, COPY, UPLOAD, RENAME, SAVE, SAVE_AS, NONE }

    /**
     * This static field lives as long as the process and is not saved anywhere in this class. It
     * is written only when OK is pressed; cancel leaves it unchanged.
     */
    public static boolean skipConfirm = false ;

    /**
     * requestCode is handed back unchanged as the first argument of the target's onActivityResult,
     * so one target can tell apart several pending confirmations.
     */
    public static void show(Fragment f, FragmentManager fm, ConfirmType type, int requestCode) {
        ZWConfirmDoSomethingFragment dialog = new ZWConfirmDoSomethingFragment() ;
        Bundle bundle = new Bundle();
        bundle.putSerializable("ConfirmType", type);
        dialog.setArguments(bundle) ;
        dialog.setTargetFragment(f, requestCode) ;
        dialog.setCancelable(false) ;
        dialog.show(fm, null) ;
    }

    @Override
    protected View createContentView()
    {
        View view = super.inflateView(R.layout.dialog_normal1_remainder);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.doNotRemindAgain);

        ConfirmType type = null;
        // Stays empty when there are no arguments, the type is missing, or the type is NONE.
        String typeString = "";
        if(getArguments() != null){
            type = (ConfirmType) getArguments().getSerializable("ConfirmType");
            if (type != null) {
                switch (type)
                {
                    case DOWNLOAD:
                        typeString = getResources().getString(R.string.Download);
                        break;
                    case MOVE:
                        typeString = getResources().getString(R.string.Move);
                        break;
                    case COPY:
                        typeString = getResources().getString(R.string.Copy);
                        break;
                    case UPLOAD:
                        typeString = getResources().getString(R.string.Upload);
                        break;
                    case RENAME:
                        typeString = getResources().getString(R.string.Rename);
                        break;
                    case SAVE:
                        typeString = getResources().getString(R.string.Save);
                        break;
                    case SAVE_AS:
                        typeString = getResources().getString(R.string.SaveAs);
                        break;
                    default:
                        break;
                }
            }
        }

        // typeString is the only format argument. For example, SAVE_AS places the SaveAs string
        // into the NotWifiStateConfirmDoSomething text.
        titleView.setText(String.format(Locale.getDefault(),getResources().getString(R.string.NotWifiStateConfirmDoSomething),typeString));

        okButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The flag is set before the target is called, so the target already sees the new
                // skipConfirm value when it handles RESULT_OK.
                getDialog().dismiss();
                skipConfirm = checkBox.isChecked() ;
                Fragment target = getTargetFragment() ;
                // The result Intent is null, so the target must rely only on the request code and
                // RESULT_OK. getTargetFragment is set only by show, so creating the dialog any
                // other way leaves target null here.
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null) ;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                getDialog().dismiss();
                Fragment target = getTargetFragment() ;
                // Cancel reports RESULT_CANCELED with the same request code and does not touch
                // skipConfirm.
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null) ;
            }
        });
        return view;
    }
}
