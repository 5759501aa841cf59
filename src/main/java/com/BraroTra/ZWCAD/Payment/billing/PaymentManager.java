package com.BraroTra.ZWCAD.Payment.billing;

import android.app.Activity;

import com.android.vending.billing.IInAppBillingService;
import com.BraroTra.ZWCAD.Payment.Google.ZWGooglePayment;
import com.BraroTra.ZWCAD.Utilities.ZWRunnableProcesser;

import app.error.ActivityTaskQueue;

/**
 * The premium screen's purchases through Google Play's billing service: the screen hands over the
 * service once bound, starts a purchase for a product and reports a purchase that failed.
 */
public class PaymentManager extends ZWGooglePayment {
    private static PaymentManager instance = null;

    public static synchronized PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    public void setBillingService(IInAppBillingService service) {
        detachService(null);
        if (service != null) {
            bindService(service);
        }
    }

    /**
     * The store's purchase screen answers the activity that the queue holds now.
     */
    public void launchPurchase(String productId, ActivityTaskQueue progress) {
        Activity activity = progress.getActivity();
        if (activity == null) {
            buyProductFailed();
            return;
        }
        ZWRunnableProcesser processer = new ZWRunnableProcesser();
        processer.setActivity(activity);
        buyProduct(productId, processer);
    }

    public void notifyFailure() {
        buyProductFailed();
    }
}
