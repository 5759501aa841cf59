/*
 * Runs the upgrade-to-pro screen. When billing is enabled it binds the Play in-app billing service
 * and hands the binding to PaymentManager. A progress overlay is driven through the
 * ActivityDispatch callbacks: onReset shows and clears it, onMessage sets its text, onRefresh
 * hides it. The static progressController points at this activity only while it is resumed.
 * startPurchase stores the product and plan, then launches through PaymentManager.
 * onActivityResult handles request 1001: a verified matching purchase is logged and consumed, and
 * other outcomes with response code 0 notify failure.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Fragment.User.ZWUpgradeProFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Payment.billing.PaymentManager;
import app.error.ActivityTaskQueue;
import com.ElreVan.Api.Activity.ActivityDispatch;
import app.file.AnalyticsBase;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import com.BraroTra.ZWCAD.ZWApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the upgrade to pro screen and handles in-app billing purchases.
 */
public class ZWPremiumProActivity extends ZWScreenMatchingActivity implements ActivityDispatch.Callbacks {

    /**
     * Bundle keys for the overlay's visibility and text, restored in onCreate.
     */
    private final String visibilityKey = "PdVisibility", textKey = "PdText";

    private RelativeLayout progressLayout;
    private TextView progressText;

    /**
     * Set when the service connects and cleared when it disconnects. startPurchase does nothing
     * while it is null, and onDestroy unbinds only when it is non-null.
     */
    private com.b.a.a.a billingService;
    private ServiceConnection billingConnection;

    private String productId, planName;

    /**
     * Static, so progress work can be queued here while no instance is resumed.
     */
    public static ActivityTaskQueue progressController = new ActivityTaskQueue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPreferredSize(800, 680);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userwindow);
        DeviceUtils.onActivityCreated(this);

        progressLayout = (RelativeLayout) findViewById(R.id.progressView);
        progressText = (TextView) findViewById(R.id.progressText);

        if(savedInstanceState != null) {
            // Restores the overlay exactly as it was saved before recreation.
            progressLayout.setVisibility(savedInstanceState.getInt(visibilityKey));
            progressText.setText(savedInstanceState.getString(textKey));
        }
        else {
            progressController.drainTasks(true);
        }

        if(ZWApplication.isBillingEnabled()) {
            billingConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    billingService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // PaymentManager keeps the connected interface; purchases launched later go
                    // through it.
                    billingService = com.b.a.a.a.a_2.a(service);
                    PaymentManager.getInstance().setBillingService(billingService);
                }
            };

            // Binding a service requires an explicit package on current Android; an implicit
            // service intent is rejected.
            Intent i = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            i.setPackage("com.android.vending");
            bindService(i, billingConnection, Context.BIND_AUTO_CREATE);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // On tablets the action bar is hidden.
            if(DeviceUtils.isTablet())
                actionBar.hide();
        }

        FragmentTransaction ft;
        if (getFragmentManager().findFragmentByTag("UserFragment") == null) {
            ft = getFragmentManager().beginTransaction();
            ZWUpgradeProFragment fragment = new ZWUpgradeProFragment();
            ft.add(R.id.FragmentContainer, fragment, "UserFragment");
            ft.commit();
        }

        // A touch outside the window closes the screen.
        setFinishOnTouchOutside(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(ZWApplication.isBillingEnabled() && billingService != null)
            unbindService(billingConnection);
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceUtils.onActivityPaused(this);
        progressController.setActivity(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceUtils.onActivityResumed(this);
        progressController.setActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(visibilityKey, progressLayout.getVisibility());
        savedInstanceState.putString(textKey, progressText.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            // In the Play billing result, a response code of 0 means the purchase succeeded. Any
            // other code returns without notifying PaymentManager.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            if (responseCode == 0) {
                try {
                    String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    JSONObject purchaseInfo = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                    String productId = purchaseInfo.getString("productId");
                    // Only a purchase of the product stored by startPurchase is accepted; the
                    // comparison ignores case.
                    if (productId.equalsIgnoreCase(this.productId)) {
                        String token = purchaseInfo.getString("purchaseToken");
                        String orderId = purchaseInfo.optString("orderId", null);
                        if(token != null) {
                            // Verifies the raw purchase JSON against its signature through
                            // PaymentManager before logging and consuming it.
                            if(PaymentManager.getInstance().verifyPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), signature)) {
                                JSONObject logParams = null;
                                try {
                                    logParams = new JSONObject();
                                    logParams.put("Purchased plan", planName);
                                    logParams.put("Payment Platform", "Google Pay");
                                } catch (JSONException e) {
                                    // If building the parameters fails, the event is still logged,
                                    // just without parameters.
                                    logParams = null;
                                }
                                AnalyticsBase.logEventWithParams("Pay Success", logParams);
                                ZWUser.shareInstance().comsumeProduct(productId, orderId, token, PaymentManager.getInstance());
                                // Returning here skips the failure notification below.
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when the product does not match, the token is null, verification fails
                // or the JSON cannot be parsed.
                PaymentManager.getInstance().notifyFailure();
            }
        }
    }

    @Override
    public void onBackPressed() {
        ZWUpgradeProFragment fragment = (ZWUpgradeProFragment) getFragmentManager().findFragmentByTag("UserFragment");
        // The fragment decides whether Back may leave; fragment is dereferenced without a null
        // check.
        if(fragment.canGoBack())
            super.onBackPressed();
    }

    public void startPurchase(String productId, String planName) {
        if(ZWApplication.isBillingEnabled() && billingService != null) {
            this.productId = productId;
            this.planName = planName;
            // Passing progressController lets purchase progress reach whichever instance is
            // resumed.
            PaymentManager.getInstance().launchPurchase(this.productId, progressController);
        }
    }

    @Override
    public void onReset() {
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText("");
    }

    @Override
    public void onRefresh() {
        progressLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMessage(String text) {
        progressText.setText(text);
    }
}
