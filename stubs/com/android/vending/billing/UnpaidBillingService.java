// Stand-in for the Google Play billing v3 service: answers unpaid. It lists the products it is asked
// about (by their ids; it knows no title or price), owns nothing for the user and refuses to sell.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class UnpaidBillingService implements com.b.a.a.a {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final UnpaidBillingService INSTANCE = new UnpaidBillingService();

    private UnpaidBillingService() {
    }

    public static UnpaidBillingService getInstance() {
        return INSTANCE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids != null) {
            for (String id : ids) {
                try {
                    JSONObject product = new JSONObject();
                    product.put("productId", id);
                    product.put("type", type);
                    product.put("title", id);
                    // Google Play returns the store's title and a formatted price. This stub
                    // returns the product id as the title and an empty price.
                    product.put("price", "");
                    details.add(product.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        // Play answers a sellable product with RESPONSE_CODE 0 and a BUY_INTENT pending intent.
        // This stub puts no BUY_INTENT in the bundle, so a caller reading it gets null.
        result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
