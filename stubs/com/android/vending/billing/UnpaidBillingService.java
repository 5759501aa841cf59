// Stand-in for the Google Play billing v3 service: answers unpaid. There are no products, a purchase
// cannot start, and nothing is owned, except what a test itself adds with addOwnedPurchaseForTest.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public final class UnpaidBillingService implements com.b.a.a.a {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final UnpaidBillingService INSTANCE = new UnpaidBillingService();

    private final ArrayList<String> ownedSkus = new ArrayList<String>();
    private final ArrayList<String> purchaseData = new ArrayList<String>();
    private final ArrayList<String> signatures = new ArrayList<String>();
    private final ArrayList<String> tokens = new ArrayList<String>();

    private UnpaidBillingService() {
    }

    public static UnpaidBillingService getInstance() {
        return INSTANCE;
    }

    /** For tests only: makes getPurchases report one owned item until it is consumed. */
    public synchronized void addOwnedPurchaseForTest(String sku, String data, String signature, String token) {
        ownedSkus.add(sku);
        purchaseData.add(data);
        signatures.add(signature);
        tokens.add(token);
    }

    /** For tests only: forgets every owned item. */
    public synchronized void clearForTest() {
        ownedSkus.clear();
        purchaseData.clear();
        signatures.clear();
        tokens.clear();
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        int index = tokens.indexOf(purchaseToken);
        if (index < 0) {
            return RESULT_ITEM_NOT_OWNED;
        }
        ownedSkus.remove(index);
        purchaseData.remove(index);
        signatures.remove(index);
        tokens.remove(index);
        return RESULT_OK;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
