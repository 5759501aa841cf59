/*
 * Confirms withdrawing privacy consent, in one of two forms chosen by the RevokeAgree argument.
 * With RevokeAgree true, which newUpdateInstance always sets, confirming resets the privacy
 * preferences. It then either finishes ZWPrivacyActivity with a revoke result or, when update text
 * was passed, starts ZWSplashActivity and calls finishAllActivities. With RevokeAgree false it is
 * the quit prompt after declining: going back reopens the consent dialog, and confirming finishes
 * with a revoke result of true. In the update form, Cancel returns to ZWPrivacyUpdateFragment with
 * the same text.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal1DialogFragment;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWPrivacyActivity;
import com.BraroTra.ZWCAD.Activity.ZWSplashActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWBaseApplication;

public class ZWPrivacyRevokeFragment extends ZWBaseNormal1DialogFragment {

    private boolean switchAppMode = false;
    /**
     * Set only by newUpdateInstance; it selects the restart path and lets Cancel return to the
     * update dialog.
     */
    private String updateContent;

    /**
     * The update form always revokes, and the text passed in is the already formatted update
     * message.
     */
    public static ZWPrivacyRevokeFragment newUpdateInstance(String updateContent) {
        ZWPrivacyRevokeFragment fragment = new ZWPrivacyRevokeFragment();
        Bundle args = new Bundle();
        args.putString("UpdateContent", updateContent);
        args.putBoolean("RevokeAgree", true);
        fragment.setArguments(args);
        return fragment;
    }

    public static ZWPrivacyRevokeFragment newInstance(boolean revokeAgree) {
        ZWPrivacyRevokeFragment fragment = new ZWPrivacyRevokeFragment();
        Bundle args = new Bundle();
        args.putBoolean("RevokeAgree", revokeAgree);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView() {
        View view = super.createView();
        Intent intent = getActivity().getIntent();
        switchAppMode = intent.getBooleanExtra("SwitchAppMode", false);
        updateContent = getArguments().getString("UpdateContent");
        String message;
        // getBoolean returns false when the key is missing, which selects the quit-prompt form.
        boolean revokeAgree = getArguments().getBoolean("RevokeAgree");
        if (revokeAgree) {
            messageView.setGravity(Gravity.LEFT);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.signout);
            message = getString(R.string.signout1_content);
        } else {
            messageView.setGravity(Gravity.CENTER);
            message = getString(R.string.quitpp_content);
        }
        messageView.setText(message);
        if (!ElreVan_Api_Utility.isZhCN()) {
            messageView.setTextSize(14);
        }
        if (revokeAgree) {
            okButton.setText(R.string.signout_yes);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    // Resets privacyRead to true, clears the last check date, and sets VersionKey
                    // to 0 and privacyUpdate to false, all written synchronously before leaving.
                    sharedPreferencesEditor.putBoolean(getString(R.string.key_privacyRead), true);
                    sharedPreferencesEditor.putString(getString(R.string.key_lastCheckPrivacyDate), null);
                    sharedPreferencesEditor.putInt("VersionKey", 0);
                    sharedPreferencesEditor.putBoolean(getString(R.string.key_privacyUpdate), false);
                    sharedPreferencesEditor.commit();
                    if (switchAppMode) {
                        ZWBaseApplication app = (ZWBaseApplication) getActivity().getApplicationContext();
                        app.onPrivacyStateChanged();
                    }
                    // isEmpty is true for both null and empty text, so an update instance with
                    // empty text behaves like the plain one.
                    if (TextUtils.isEmpty(updateContent)) {
                        ((ZWPrivacyActivity) getActivity()).finishWithRevokeResult(true);
                    } else {
                        Intent intent = new Intent(getActivity(), ZWSplashActivity.class);
                        startActivity(intent);
                        ZWBaseApplication application = (ZWBaseApplication) getActivity().getApplicationContext();
                        application.finishAllActivities();
                    }

                }
            });
            cancelButton.setText(R.string.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                    if (TextUtils.isEmpty(updateContent)) {
                        ((ZWPrivacyActivity) getActivity()).finishWithRevokeResult(false);
                    } else {
                        ZWPrivacyUpdateFragment.newInstance(updateContent).show(getFragmentManager(), "PrivacyFragment");
                    }
                }
            });
        } else {
            okButton.setText(R.string.quitpp_back);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                    // Going back from the quit prompt reopens the consent form, not the
                    // browse-only form.
                    ZWPrivacyFragment.newInstance(false).show(getFragmentManager(), "PrivacyFragment");
                }
            });
            cancelButton.setText(R.string.quitpp_confirm);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming the quit also reports a revoke result of true.
                    getDialog().dismiss();
                    ((ZWPrivacyActivity) getActivity()).finishWithRevokeResult(true);
                }
            });
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null && dialog.getWindow() != null) {
            // The window animation is applied only when the dialog has a window.
            dialog.getWindow().setWindowAnimations(R.style.ZWAnimation2);
        }
        return dialog;
    }
}
