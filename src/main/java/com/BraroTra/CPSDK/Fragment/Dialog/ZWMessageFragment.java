/*
 * A general message dialog. newInstance stores the text, an OK label id, a flag for showing Cancel
 * and a request code in the arguments, and createContentView applies them to the base class's
 * default layout. When a target fragment is set, OK reports RESULT_OK with no data to it;
 * otherwise OK only dismisses.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.BraroTra.CPSDK.ResourceIds.StringRes;

public final class ZWMessageFragment extends ZWBaseNormal1DialogFragment {

    public static ZWMessageFragment newInstance(String message, int okStringId, boolean cancelBtn, int requestCode) {
        ZWMessageFragment fragment = new ZWMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Message", message);
        bundle.putInt("OkStringId", okStringId);
        bundle.putBoolean("cancelBtn", cancelBtn);
        bundle.putInt("RequestCode", requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView() {
        View view = super.createDefaultView();
        messageText.setText(getArguments().getString("Message"));
        cancelButton.setVisibility(getArguments().getBoolean("cancelBtn")?View.VISIBLE:View.GONE);
        // The default OK label is used when the key is absent or holds 0. For example,
        // newInstance(msg, 0, false, 1) still shows StringRes.OK.
        int stringId = (getArguments().containsKey("OkStringId"))
                ? getArguments().getInt("OkStringId") : StringRes.OK;
        stringId = (stringId == 0) ? StringRes.OK : stringId;
        okButton.setText(stringId);
        // The target is checked once, when the view is built, so a target set after that point is
        // never called.
        if (getTargetFragment() != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
            });
        } else {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        }
        return view;
    }
}
