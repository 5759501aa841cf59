/*
 * Asks whether to save now, with a do-not-remind checkbox. Ok saves through the activity's
 * saveFile and cancel switches to saveAs, so both buttons lead to a save.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.view.View;
import android.widget.CheckBox;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.R;

import java.util.Locale;

public final class ZWSaveConfirmFragment extends ZWBaseNormal1DialogFragment {

    @Override
    protected View createContentView () {
        View ret = super.inflateView (R.layout.dialog_normal1_remainder);
        final CheckBox doNotRemind = (CheckBox) ret.findViewById (R.id.doNotRemindAgain);
        // The Save string fills the placeholder in the NotWifiStateConfirmDoSomething format,
        // using the default locale.
        this.messageView.setText (String.format (Locale.getDefault (), this.getResources ().getString (R.string.NotWifiStateConfirmDoSomething), this.getResources ().getString (R.string.Save)));

        this.okButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                getDialog ().dismiss ();
                // The checkbox is read only on ok, and its value goes to the static skipConfirm
                // shared with ZWConfirmDoSomethingFragment; cancel leaves it untouched.
                ZWConfirmDoSomethingFragment.skipConfirm = doNotRemind.isChecked ();
                ((ZWDwgViewerActivity) getActivity ()).saveFile ();
            }
        });

        this.cancelButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                getDialog ().dismiss ();
                ((ZWDwgViewerActivity) getActivity ()).saveAs ();
            }
        });

        return ret;
    }
}
