/*
 * Collects an exchange code, either typed in or filled in from a QR scanner, and returns it to the
 * target fragment. Tapping the scan icon at the right end of the input first runs a permission
 * flow under request code 10005. On success this starts the scanner activity, and the scanner's
 * result writes the code into the field with the cursor at the end. OK returns the cleaned code
 * under "InputFieldData" with RESULT_OK, or RESULT_CANCELED when the field is empty; cancel always
 * returns RESULT_CANCELED.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseInputDialogFragment;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWScannerMagicCodeActivity;
import com.BraroTra.ZWCAD.R;

import app.error.PermissionHelper;

public final class ZWMagicCodeFragment extends ZWBaseInputDialogFragment
{
    @Override
    protected View createView()
    {
        View view = super.createView();

        titleView.setText(R.string.ExchangeCode);

        messageView.setVisibility(View.GONE);

        inputField.setHint(R.string.InputMagicCode);

        inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.scan_qrcode, 0);

        ViewGroup.LayoutParams layoutParams = inputField.getLayoutParams();
        // Converts 40dp to pixels for the field height; the padding is cleared so the drawable
        // fits the shorter field.
        layoutParams.height = ElreVan_Api_Utility.dip2px(40.0f);
        inputField.setLayoutParams(layoutParams);
        inputField.setPadding(0, 0, 0, 0);

        // A tap on the right drawable opens the scanner once the camera permission is granted
        inputField.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Acts only on release. A touch counts as hitting the icon when x is at least the
                // field width minus the icon width: with a 600px field and a 48px icon, any x from
                // 552 up counts. Returning true consumes the touch so the field does not handle
                // it.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    if (motionEvent.getX() >= (inputField.getWidth() - inputField.getCompoundDrawables()[2].getBounds().width()))
                    {
                        PermissionHelper.startPermissionFragment(ZWMagicCodeFragment.this, 10005, true);
                        return true;
                    }
                }
                return false;
            }
        });

        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                getDialog().dismiss();
                if (inputField == null || inputField.getText().toString().isEmpty())
                {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                }
                else
                {
                    // Removes real CRLF pairs and also the literal backslash-r backslash-n text,
                    // then trims: "AB12\r\n " becomes "AB12". A code that becomes empty is still
                    // returned with RESULT_OK.
                    String magicCode = inputField.getText().toString().replace("\r\n", "").replace("\\r\\n", "");
                    if(!TextUtils.isEmpty(magicCode))
                    {
                        magicCode = magicCode.trim();
                    }
                    
                    Intent intent = new Intent();
                    intent.putExtra("InputFieldData", magicCode);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                hideKeyboard();
                getDialog().dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }
        });

        // The clear button is hidden because the right end of the field holds the scan icon.
        View clearButton = view.findViewById(R.id.clear);
        clearButton.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityResult(int requestTag, int resultCode, Intent data)
    {
        // 10005 is the permission request; any other code, such as the scanner's 100, is treated
        // as a scan result.
        if (requestTag == 10005)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                Intent intent = new Intent(getActivity(), ZWScannerMagicCodeActivity.class);
                startActivityForResult(intent, 100);
            }
        }
        else
        {
            if(resultCode == Activity.RESULT_OK)
            {
                inputField.setText(data.getStringExtra("MagicCode"));
                // Moves the cursor to the end so further typing appends to the scanned code.
                inputField.setSelection(inputField.getText().length());
            }
        }
    }
}
