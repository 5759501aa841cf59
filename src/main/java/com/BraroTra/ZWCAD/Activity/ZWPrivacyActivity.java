/*
 * Shows one of three privacy dialog fragments and reports the user's decision to the calling
 * activity through setResult. onCreate picks the update, revoke or standard privacy fragment. It
 * tags each with "PrivacyFragment", so a recreated activity does not show a second one. The
 * dialogs exit through finishWithResult or finishWithRevokeResult. The static activityHolder queue
 * holds the instance between onResume and onPause, and the network callbacks post their work to
 * it, so that work runs against whichever instance is current.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWLoadingDialogFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWPrivacyFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWPrivacyRevokeFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWPrivacyUpdateFragment;
import com.BraroTra.ZWCAD.Payment.ZWPaymentInterface;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;
import app.error.ToastHelper;

public class ZWPrivacyActivity extends ZWBaseActivity implements TaskQueueProvider {
    /**
     * Static so that callbacks outliving a particular instance can still reach the resumed
     * activity through getActivity.
     */
    public static ActivityTaskQueue activityHolder = new ActivityTaskQueue();

    @Override
    public ActivityTaskQueue getTaskQueue() {
        return activityHolder;
    }

    /**
     * With the "FunctionLogin" extra set, a refusal simply finishes. A logged-in user finishes and
     * goes to the web page with IntentTag 2, unless a Google Play build has no products loaded, in
     * which case a toast is shown instead. A user who is not logged in waits for fetchAppConfig
     * and then gets IntentTag 8. Without that extra, a refusal returns RESULT_CANCELED. An
     * acceptance returns RESULT_OK with a copy of the starting intent, either at once when
     * "NoConfiguration" is set or after fetchAppConfig completes.
     */
    public void finishWithResult(boolean result) {
        if (getIntent().getBooleanExtra("FunctionLogin", false)) {
            if (!result) {
                finish();
                return;
            }
            if (ZWCPUserManager.getInstance().isLogined()) {
                finish();

                if (ZWBaseApplication.isGooglePlayBuild() && ZWPaymentInterface.products.size() == 0) {
                    ToastHelper.showMessage("Can't connect to buy service");
                    return;
                }

                Intent intent = new Intent(this, ZWCPWebActivity.class);
                intent.putExtra("IntentTag", 2);
                startActivity(intent);
            } else {
                final ZWLoadingDialogFragment loadingDialogFragment = ZWLoadingDialogFragment.newInstance();
                loadingDialogFragment.show(getFragmentManager(), "PrivacyDialogFragment");
                CadPocketsApiManager.getInstance().fetchAppConfig(new CadPocketsApiManager.NetworkCheckCallback() {
                    @Override
                    public void onNetworkChecked(boolean reachable) {
                        // The callback does not look at reachable: the flow continues either way
                        // once the config fetch reports back.
                        activityHolder.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialogFragment != null && loadingDialogFragment.getDialog() != null)
                                    loadingDialogFragment.getDialog().dismiss();

                                // The activity is taken from the queue rather than captured,
                                // because this instance may have been paused or recreated while
                                // the fetch ran.
                                ZWPrivacyActivity activity = (ZWPrivacyActivity) activityHolder.getActivity();
                                Intent intent = new Intent(activity, ZWCPWebActivity.class);
                                intent.putExtra("IntentTag", 8);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                    }
                });
            }
        } else {
            if (result) {
                if (getIntent().getBooleanExtra("NoConfiguration", false)) {
                    setResult(Activity.RESULT_OK, new Intent(getIntent()));
                    finish();
                } else {
                    final ZWLoadingDialogFragment loadingDialogFragment = ZWLoadingDialogFragment.newInstance();
                    loadingDialogFragment.show(getFragmentManager(), "PrivacyDialogFragment");
                    CadPocketsApiManager.getInstance().fetchAppConfig(new CadPocketsApiManager.NetworkCheckCallback() {
                        @Override
                        public void onNetworkChecked(boolean reachable) {
                            activityHolder.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialogFragment != null && loadingDialogFragment.getDialog() != null)
                                        loadingDialogFragment.getDialog().dismiss();

                                    Activity activity = (ZWPrivacyActivity) activityHolder.getActivity();
                                    activity.setResult(Activity.RESULT_OK, new Intent(activity.getIntent()));
                                    activity.finish();
                                }
                            });
                        }
                    });
                }
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Always returns RESULT_CANCELED and carries the user's choice in the "RevokeResult" extra, so
     * callers must read the extra rather than the result code.
     */
    public void finishWithRevokeResult(boolean result) {
        Intent data = new Intent(getIntent());
        data.putExtra("RevokeResult", result);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips showing a dialog when a "PrivacyFragment" already exists, e.g. after a
        // configuration change restored it.
        if (getFragmentManager().findFragmentByTag("PrivacyFragment") == null) {
            String updatedContent = getIntent().getStringExtra("UpdateContent");
            if (updatedContent != null) {
                DialogFragment dialogFragment = ZWPrivacyUpdateFragment.newInstance(updatedContent);
                dialogFragment.show(getFragmentManager(), "PrivacyFragment");
            } else {
                // True only when "SwitchAppMode" is set and the stored agreement flag is false or
                // absent; the revoke fragment ignores it.
                boolean neweastPolicy = false;
                if (getIntent().getBooleanExtra("SwitchAppMode", false)) {
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean agreePolicy = preferences.getBoolean(getString(R.string.agree_privacy_policy), false);
                    neweastPolicy = !agreePolicy;
                }
                if (getIntent().getBooleanExtra("RevokeAgreePolicy", false)) {
                    ZWPrivacyRevokeFragment revokeFragment = ZWPrivacyRevokeFragment.newInstance(true);
                    revokeFragment.show(getFragmentManager(), "PrivacyFragment");
                } else {
                    DialogFragment dialogFragment = ZWPrivacyFragment.newInstance(neweastPolicy);
                    dialogFragment.show(getFragmentManager(), "PrivacyFragment");
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Cleared on pause so posted callbacks never see a paused instance as current.
        activityHolder.setActivity(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        activityHolder.setActivity(this);
        super.onResume();
    }

}
