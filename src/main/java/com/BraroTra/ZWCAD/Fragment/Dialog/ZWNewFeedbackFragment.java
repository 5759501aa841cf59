/*
 * Shows a dialog announcing a new reply, with buttons to open ZWFeedbackActivity or to cancel. The
 * application's checkFeedback is switched off with false in onCreateDialog and back on with true
 * in onDestroyView. The two calls bracket the dialog's view lifetime.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Activity.ZWFeedbackActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWApplication;

public final class ZWNewFeedbackFragment extends DialogFragment {	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		((ZWApplication)getActivity().getApplicationContext()).checkFeedback(false);
		
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.app_name)
            .setMessage(R.string.NewReply)
            .setPositiveButton(R.string.View,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	Intent it = new Intent(getActivity(), ZWFeedbackActivity.class);
            			startActivity(it);
                    }
                }
            )
            .setNegativeButton(R.string.Cancel, null)
            .create();
    }
    
    @Override
    public void onDestroyView(){
    	((ZWApplication)getActivity().getApplicationContext()).checkFeedback(true);
    	// Feedback checking is restored before the superclass tears down the view, while
    	// getActivity is still usable.
    	super.onDestroyView();
    }
}
