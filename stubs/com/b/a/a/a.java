// Stand-in for the Google Play billing v3 service interface under its short name; a_2.a is asInterface.
package com.b.a.a;

import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

public interface a extends IInAppBillingService {
    class a_2 {
        /** The service behind binder; always the unpaid stand-in. */
        public static a a(IBinder binder) {
            return com.android.vending.billing.UnpaidBillingService.getInstance();
        }
    }
}
