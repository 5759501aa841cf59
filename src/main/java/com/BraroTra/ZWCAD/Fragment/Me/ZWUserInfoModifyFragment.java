package com.BraroTra.ZWCAD.Fragment.Me;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.ElreVan.Api.Activity.ActivityDispatch;

import app.error.ErrorInfo;
import app.error.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit page for the user name, opened from the name row of ZWUserInfoFragment into
 * zw_user_info_fragment_group, on the back stack. OK sends the name to the vendor's server and,
 * once it accepts, stores it in the signed-in user's info; ZWCPUserManager then notifies its
 * observers, and the page returns to the profile.
 */
public class ZWUserInfoModifyFragment extends Fragment {
    private EditText nameField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setClickable(true);
        layout.setBackgroundColor(0xFFFFFFFF);

        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.UserName);
        layout.addView(title);

        nameField = new EditText(inflater.getContext());
        nameField.setSingleLine(true);
        nameField.setText(ZWCPUserManager.getInstance().getUserName());
        layout.addView(nameField);

        Button okButton = new Button(inflater.getContext());
        okButton.setText(R.string.OK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveName();
            }
        });
        layout.addView(okButton);
        return layout;
    }

    /**
     * An empty name is refused with the same prompt the register form gives. Any other is sent to
     * the vendor's server, with the host's loading overlay meanwhile, and stored once it accepts.
     */
    private void saveName() {
        final String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            ToastHelper.showToast(String.format(getString(R.string.EmptyPromt), getString(R.string.UserName)));
            return;
        }
        final Activity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        ActivityDispatch.dispatchReset(activity);
        CadPocketsApiManager.getInstance().updateUserName(name, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject result, ErrorInfo error) {
                ActivityDispatch.dispatchRefresh(activity);
                if (error != null) {
                    ToastHelper.showMessage2(activity.getString(R.string.modify_fail));
                    return;
                }
                try {
                    JSONObject info = new JSONObject();
                    info.put("userName", name);
                    ZWCPUserManager.getInstance().updateUserInfo(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fragmentManager.popBackStack();
            }
        });
    }
}
