/*
 * Keeps a process-wide list of store products and restores it from app preferences. init saves the
 * context and calls loadProducts. loadProducts reads a Base64 string under "ProductList" and
 * decodes it as an int count followed by that many serialized Product objects, which replace the
 * list. isValidProduct checks ids against that list. mapProductId returns its argument unchanged.
 * The two consume methods have empty bodies and tokenHasComsumed returns false.
 */
package com.BraroTra.ZWCAD.Payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ZWPaymentInterface {
    /**
     * Shared by every instance. It is replaced only once a stored list decodes far enough to read
     * its count.
     */
    public static ArrayList<Product> products = new ArrayList<Product>();

    protected static Context context;

    public static class Product implements Serializable {
        private static final long serialVersionUID = 1L;
        public String mTitle;
        public String mPrice;

        public String mId;
        public String mProductId;

        public Product(String title, String productPrice, String productId) {
            mTitle = title;
            mPrice = productPrice;
            mProductId = productId;
        }

        public void setId(String productId) {
            mId = productId;
        }
    }

    /**
     * Needs the context that init sets. Called before init, the getSharedPreferences call throws a
     * NullPointerException.
     */
    protected static void loadProducts() {
        SharedPreferences prefs = context.getSharedPreferences("ZWProduct", Context.MODE_PRIVATE);
        if (prefs != null) {
            String keys = "ProductList";
            byte[] productsEncode = (prefs.getString(keys, "")).getBytes();

            // A missing or empty stored string leaves the current list untouched.
            if(productsEncode.length == 0)
                return;

            ByteArrayInputStream bais = new ByteArrayInputStream(productsEncode);
            Base64InputStream base64Is = new Base64InputStream(bais, Base64.DEFAULT);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(base64Is);
                int count = ois.readInt();
                // The list is cleared only after the count header is read. A header that fails to
                // decode therefore keeps the previous entries.
                products.clear();
                for (int i = 0; i < count; i++) {
                    try {
                        // An entry whose class can't be resolved is skipped and the loop goes on.
                        // An IOException ends the read with the entries read so far still in the
                        // list.
                        Product data = (Product)ois.readObject();
                        products.add(data);
                    } catch (ClassNotFoundException e) {
                    }
                }

                ois.close();
                base64Is.close();
                bais.close();
            } catch (IOException e) {
                // can't read the stored product list
            }
        }
    }

    /**
     * The store's id of a product of the vendor's server.
     */
    public String mapProductId(String productId) {
        return productId;
    }

    /**
     * Only products that the store listed can be bought or consumed.
     */
    public boolean isValidProduct(String productId) {
        for (Product product : products) {
            // Matching ignores case and skips entries with a null store id. For example, "ABC"
            // matches a stored "abc". An empty list gives false.
            if (product.mProductId != null && product.mProductId.equalsIgnoreCase(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A purchase the vendor's server has recorded is used up in the store.
     */
    public void comsumeProduct(String productId, String token) {
    }

    public boolean tokenHasComsumed(String token) {
        return false;
    }

    public void comsumeProductFailed() {
    }

    /**
     * Sets the context before loading, because loadProducts reads preferences through it.
     */
    public static void init(Context ctx) {
        context = ctx;
        loadProducts();
    }
}
