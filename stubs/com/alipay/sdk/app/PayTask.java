// Stand-in for the closed Alipay SDK: no page counts as an Alipay order, and a payment never
// succeeds (answers unpaid).
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    /** Result code of a payment that did not happen. */
    public static final String RESULT_NOT_PAID = "4000";

    public PayTask(Activity activity) {
    }

    /** The order carried by an Alipay H5 payment URL; none is recognised, so always null. */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        return null;
    }

    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        return new H5PayResultModel(RESULT_NOT_PAID, null);
    }
}
