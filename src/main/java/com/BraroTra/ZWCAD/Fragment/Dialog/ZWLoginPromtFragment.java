/*
 * Prompts the user to log in by showing only a title with the buttons. OK dismisses the dialog and
 * then opens ZWCPWebActivity with an "IntentTag" extra of 8.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal1DialogFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;

public class ZWLoginPromtFragment extends ZWBaseNormal1DialogFragment
{
    @Override
    protected View createContentView()
    {
        View view = super.createView();
        
        titleView.setText(R.string.PleaseLogin);
        titleView.setVisibility(View.VISIBLE);
        // The message is hidden, so the dialog shows just the title and the buttons.
        messageView.setVisibility(View.GONE);
        
        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                getDialog().dismiss();
                
                Intent intent = new Intent(getActivity(), ZWCPWebActivity.class);
                intent.putExtra("IntentTag", 8);
                getActivity().startActivity(intent);
            }
        });
        
        return view;
    }
}
