/*
 * Drives purchases through the bound Google Play In-App Billing service (API version 3).
 * bindService stores the service. queryAndComsumeOwnProduct then starts a background thread that
 * refreshes the inherited products list and verifies each owned purchase, posting a consume
 * request to ZWUser for each one that passes. isComsumingProduct and unComsumeProduct together
 * track that consume pass: buyProduct is refused while it runs, and checkUnComsumeProductCount
 * unbinds the service once the counter returns to zero. buyProduct launches the Play purchase
 * intent from a worker thread. A SharedPreferences string set records the tokens whose
 * consumePurchase call failed.
 */
package com.BraroTra.ZWCAD.Payment.Google;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Payment.ZWPaymentInterface;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWMessageToast;
import com.BraroTra.ZWCAD.Utilities.ZWRunnableProcesser;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import com.android.vending.billing.IInAppBillingService;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>谷歌支付方式逻辑类
 *
 */
public class ZWGooglePayment extends ZWPaymentInterface {
    /** 密钥对生成算法 */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    /** 生成签名的加密算法 */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /** 本次支付成功后添加进去的token list */
    private static final String sPrefsKey = "TokenList";
    /** 保存本次支付的prefs名字 */
    private static final String sPrefsName = "ComsumedToken";
    /** 商品的类型 */
    private static final String sProductType = "inapp";

    /** 支付服务 */
    private IInAppBillingService mService = null;
    /** 单例 */
    private static ZWGooglePayment sInstance;
    /** 处理消费的Runnable */
    private ZWRunnableProcesser mComsumeRunnableProcesser;
    /** 应用的包名 */
    private String mPackageName;
    /** handler */
    private Handler mHandler = new Handler();
    /** 是否正在消费已购商品的标志 */
    private boolean isComsumingProduct = false;
    /** 未消费商品的个数 */
    private int unComsumeProduct = 0;

    /**
     * <p>获得谷歌支付逻辑类的单例
     *
     * @return 谷歌支付逻辑类的单例
     */
    public static ZWGooglePayment shareInstance() {
        if (sInstance == null) {
            sInstance = new ZWGooglePayment();
        }

        return sInstance;
    }

    /**
     * <p>绑定一个支付服务
     *
     * @param service 支付服务
     * @return 绑定成功的标志
     */
    public boolean bindService(IInAppBillingService service) {
        // Only the first service is kept: while one is held, a second bind returns false and
        // leaves the old one in place.
        boolean success = false;

        if (mService == null) {
            mService = service;
            success = true;
        }

        return success;
    }

    /**
     * <p>解除上一次绑定的服务
     *
     * @param service 支付服务
     */
    public void detachService(IInAppBillingService service) {
        // The argument is ignored; whatever service is bound is cleared.
        mService = null;
    }

    /**
     * <p>查询和消费商品
     *
     * @param packageName 应用的包名
     * @param processer 处理消费的Runnable
     */
    public void queryAndComsumeOwnProduct(String packageName, ZWRunnableProcesser processer) {
        // Does nothing without a bound service. The package name stored here is used by every
        // later billing call from the worker threads.
        if (mService != null) {
            mPackageName = packageName;
            Thread thread = new Thread(new QueryItemRunnable(processer));
            thread.start();
        }
    }

    /**
     * <p>购买指定的商品
     *
     * @param productId 商品id
     * @param runnableProcesser 待处理的runnable
     * @return 购买成功的标志
     */
    public boolean buyProduct(String productId, ZWRunnableProcesser runnableProcesser) {
        // true only means the purchase thread was started, not that the purchase went through. The
        // call is refused during a consume pass, without a service, or for a product
        // isValidProduct rejects; each refusal shows an error toast and returns false.
        boolean success = true;

        if (isComsumingProduct) {
            success = false;
            errorHandler();
        } else if (mService == null) {
            success = false;
            errorHandler();
        } else {
            mPackageName = runnableProcesser.getActivity().getPackageName();

            if (isValidProduct(productId)) {
                Thread thread = new Thread(new BuyItemRunnable(productId, runnableProcesser));
                thread.start();
            } else {
                success = false;
                errorHandler();
            }
        }

        return success;
    }

    /**
     * <p>商品id的映射 使后台商品的名字和google play的商品名字对应起来
     *
     * @param productId 商品id字符串
     * @return 商品id字符串
     */
    @Override
    public String mapProductId(String productId) {
        // Each key differs from its value only in the letter case of one id segment. An id that is
        // not a key, including one already in its mapped form, is returned unchanged.
        HashMap<String, String> map = new HashMap<>();
        map.put("com.zwcad.zwcad.1month", "com.zwcad.ZWCAD.1month");
        map.put("com.zwcad.zwcad.3month", "com.zwcad.ZWCAD.3month");
        map.put("com.zwcad.zwcad.6month", "com.zwcad.ZWCAD.6month");
        map.put("com.zwcad.zwcad.1year", "com.zwcad.ZWCAD.1year");

        if (map.containsKey(productId)) {
            return map.get(productId);
        }

        return productId;
    }

    /**
     * <p>消费商品
     *
     * @param productId 商品id
     * @param token 令牌
     */
    @Override
    public void comsumeProduct(String productId, final String token) {
        // productId is not used; the consume call needs only the token and runs on a new thread
        // because the billing call blocks.
        Thread thread = new Thread(new ComsumeItemRunnable(token));
        thread.start();
    }

    /**
     * <p>判断令牌是否已被消费
     *
     * @param token 令牌
     * @return 令牌是否已被消费的标志
     */
    @Override
    public boolean tokenHasComsumed(String token) {
        boolean hasComsume = false;

        // Mode 0 is MODE_PRIVATE. The set holds tokens whose consumePurchase result was not 0 (see
        // ComsumeItemRunnable); a later successful consume of the same token removes it.
        SharedPreferences prefs = context.getSharedPreferences(sPrefsName, 0);
        if (prefs != null) {
            Set<String> names = prefs.getStringSet(sPrefsKey, new HashSet<String>());
            if (names.contains(token)) {
                hasComsume = true;
            }
        }

        return hasComsume;
    }

    @Override
    public void comsumeProductFailed() {
        // During a consume pass, a failed consume still counts as finished, so the counter can
        // reach zero and the service can be unbound.
        if (isComsumingProduct) {
            unComsumeProduct--;
            checkUnComsumeProductCount();
        }
    }


    /**
     * <p>购买商品错误
     */
    public void buyProductFailed() {
        errorHandler();
    }

    /**
     * <p>报错处理
     */
    private void errorHandler() {
        // Handler() binds to the looper of the thread that created this singleton, so the toast
        // runs there even when this is called from a worker thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ZWMessageToast.showMessage(R.string.UnhandledException);
            }
        });
    }

    /**
     * <p>购买商品成功提示
     */
    private void buySuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ZWMessageToast.showMessage(R.string.BuySuccess);
            }
        });
    }

    /**
     * <p>检查是否成功消费商品数目的个数和购买的商品是否一致 成功移除绑定的服务
     */
    private void checkUnComsumeProductCount() {
        // Acts only during a consume pass and only after every posted consume has reported back.
        // mService is cleared at once, but the activity unbinds later through the processer, so
        // any buyProduct in between fails until bindService is called again.
        if (isComsumingProduct && unComsumeProduct == 0) {
            // 重置消费状态
            isComsumingProduct = false;

            // 移除绑定的服务
            mComsumeRunnableProcesser.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ((ZWMainActivity)mComsumeRunnableProcesser.getActivity()).unBindService();
                    // The processer is cleared inside the posted runnable because the runnable
                    // itself still needs it to reach the activity.
                    mComsumeRunnableProcesser = null;
                }
            });

            mService = null;
        }
    }

    /**
     * <p>存储消费的令牌
     *
     * @param token 令牌
     */
    private void storeComsumedToken(String token) {
        SharedPreferences prefs = context.getSharedPreferences(sPrefsName, 0);
        if (prefs != null) {
            // 复制一份，SharedPreferences返回的集合不能直接修改
            Set<String> names = new HashSet<String>(prefs.getStringSet(sPrefsKey, new HashSet<String>()));
            // The set is written only when the token is new; commit() writes synchronously on this
            // worker thread.
            if (!names.contains(token)) {
                SharedPreferences.Editor editor = prefs.edit();
                names.add(token);
                editor.putStringSet(sPrefsKey, names);
                editor.commit();
            }
        }
    }

    /**
     * <p>移除存储的消费的令牌
     *
     * @param token 令牌
     */
    private void removeComsumedToken(String token) {
        SharedPreferences prefs = context.getSharedPreferences(sPrefsName, 0);
        if (prefs != null) {
            // 复制一份，SharedPreferences返回的集合不能直接修改
            Set<String> names = new HashSet<String>(prefs.getStringSet(sPrefsKey, new HashSet<String>()));
            // Writes only when the token is present, so removing an unknown token leaves the
            // preferences untouched.
            if (names.contains(token)) {
                SharedPreferences.Editor editor = prefs.edit();
                names.remove(token);
                editor.putStringSet(sPrefsKey, names);
                editor.commit();
            }
        }
    }

    /**
     * <p>验证支付
     *
     * @param signedData 签名的数据
     * @param signature 签名
     * @return 验证成功的标志
     */
    public boolean verifyPurchase(String signedData, String signature) {
        boolean verify = false;

        // Empty data or an empty signature returns false without building a key.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(signature)) {
            String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAteV45q+Bnqj2JHzpAt" +
            "8ZFnfeN6McugEDhBPMVD9f+h0nzwgPOsdL8R6++puho5EpL/NvytHrYpF2SQhrrQjlFRtKE1" +
            "9fdFAT9vdz0tzL+lVK83zMYD/rlnemXDuI2O2/rJvNwRRJzSWix0Vv7dKe3quvtF2KKbCyPw" +
            "p34iGufGcbKj6AtcNbKdtm0Y0PeDimP2a9QCeuDGEW3PEMe8YCvaRQUq58fNxB4fPaJ1T6ra" +
            "JbeuxH+58xp+RPnu8/2ikh6etfWaEc5GVAEJeKwOIGQ55ObJZnxHMYW825xRQQ/HpZVpPhyU" +
            "AlsFhwz4SJuRjrXOeNBklC7RDmAfrxOUn5hQIDAQAB";

            // The key is decoded again on every call; a malformed key string throws
            // IllegalArgumentException from generatePublicKey instead of returning false.
            PublicKey key = generatePublicKey(base64PublicKey);
            verify = verify(key, signedData, signature);
        }

        return verify;
    }

    /**
     * <p>生成公钥
     *
     * @param encodedPublicKey Base64编码的公钥
     * @return 公钥
     */
    private PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // The key is expected to be a Base64 X.509 SubjectPublicKeyInfo, which is what
            // X509EncodedKeySpec parses.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * <p>验证
     *
     * @param publicKey 公钥
     * @param signedData 签名的数据
     * @param signature 签名
     * @return 验证成功的标志
     */
    private boolean verify(PublicKey publicKey, String signedData, String signature) {
        boolean verify = false;

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes() uses the platform default charset. The signature is Base64-decoded before
            // the check, and any algorithm, key or signature exception is swallowed, leaving the
            // result false.
            sig.update(signedData.getBytes());
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                verify = true;
            }
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        }

        return verify;
    }


    /**
     * <p>谷歌支付逻辑类商品购买的Runnable
     */
    public class BuyItemRunnable implements Runnable {

        /** 商品id */
        private String mProductId;
        /** 处理完毕之后的Runnale */
        private ZWRunnableProcesser mRunnableProcesser;

        /**
         * <p>初始化谷歌支付逻辑类商品购买的Runnable
         *
         * @param productId 商品id
         * @param runnableProcesser 处理完毕之后的Runnale
         */
        public BuyItemRunnable(String productId, ZWRunnableProcesser runnableProcesser) {
            mProductId = productId;
            mRunnableProcesser = runnableProcesser;
        }

        @Override
        public void run() {
            try {
                // Arguments are API version 3, the package name, the product, the type "inapp" and
                // a fixed developer payload string. The returned bundle carries the PendingIntent
                // under BUY_INTENT.
                Bundle buyIntentBundle = mService.getBuyIntent(3, mPackageName,
                        mProductId, sProductType, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                if (pendingIntent != null) {
                    // Request code 1001 identifies the result that comes back to the activity's
                    // onActivityResult. The fill-in intent is empty and all flag masks are 0. The
                    // early return skips the error toast.
                    mRunnableProcesser.getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                            Integer.valueOf(0));
                    return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

            // Reached when no purchase intent was returned or when the remote call or the intent
            // launch threw.
            errorHandler();
        }
    }

    /**
     * <p>谷歌支付逻辑类商品的消费的Runnable
     */
    public class ComsumeItemRunnable implements Runnable {
        /** 令牌 */
        private String mToken;

        /**
         * <p>初始化谷歌支付逻辑类商品的消费的Runnable
         *
         * @param token 令牌
         */
        public ComsumeItemRunnable(String token) {
            mToken = token;
        }

        @Override
        public void run() {
            // -1 remains if the remote call throws, so that case is handled like any other
            // non-zero result.
            int response = -1;

            try {
                response = mService.consumePurchase(3, mPackageName, mToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // The counter drops before the result is examined, so the consume pass advances
            // whether or not the consume succeeded.
            if (isComsumingProduct)  {
                unComsumeProduct--;
                checkUnComsumeProductCount();
            }

            // 0 is the billing OK code. On success the token is removed from the stored set; any
            // other value adds it to the set and shows the error toast.
            if (response == 0) {
                removeComsumedToken(mToken);
                buySuccess();
            } else {
                storeComsumedToken(mToken);
                errorHandler();
            }
        }
    }

    /**
     * <p>谷歌支付逻辑类商品查询的Runnable
     */
    public class QueryItemRunnable implements Runnable {
        /** 处理完毕之后的Runnale */
        private ZWRunnableProcesser mRunnableProcesser;

        /**
         * <p>谷歌支付逻辑类商品查询的Runnable的构造器
         *
         * @param runnableProcesser 处理完毕之后的Runnale
         */
        public QueryItemRunnable(ZWRunnableProcesser runnableProcesser) {
            mRunnableProcesser = runnableProcesser;
        }

        @Override
        public void run() {
            // Order matters: product details are refreshed before owned purchases are handed off
            // for consumption.
            queryItem();
            queryOwnItem();
        }

        /**
         * <p>查询商品
         */
        private void queryItem() {
            // Queries the four backend ids, which are the keys of mapProductId.
            final ArrayList<String> skuList = new ArrayList<String> ();
            skuList.add("com.zwcad.zwcad.1month");
            skuList.add("com.zwcad.zwcad.3month");
            skuList.add("com.zwcad.zwcad.6month");
            skuList.add("com.zwcad.zwcad.1year");
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            try {
                Bundle skuDetails = mService.getSkuDetails(3,  mPackageName, sProductType, querySkus);
                int response = skuDetails.getInt("RESPONSE_CODE");

                // products is cleared only on a successful response, so a failed query keeps the
                // previous list. Malformed JSON entries are skipped one at a time.
                if (response == 0) {
                    products.clear();

                    int status = skuDetails.getInt("RESPONSE_CODE");
                    if (status == 0) {
                        ArrayList<String> responseList  = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : responseList) {
                            try {
                                JSONObject object = new JSONObject(thisResponse);
                                Product product = new Product(object.getString("title"), object.getString("price"),
                                        object.getString("productId"));
                                products.add(product);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * <p>查询已经购买的商品 并根据信息进行消费
         *
         */
        private void queryOwnItem() {
            try {
                // A null continuation token requests only the first page of owned purchases.
                Bundle ownedItems = mService.getPurchases(3, mPackageName, sProductType, null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String>  purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String>  signatureList =
                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    String continuationToken =
                            ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    // The flag is set before the loop so that buyProduct is refused while
                    // purchases are being consumed. The processer is kept so
                    // checkUnComsumeProductCount can reach the activity later.
                    isComsumingProduct = true;
                    mComsumeRunnableProcesser = mRunnableProcesser;
                    for (int i = 0; i < purchaseDataList.size(); ++i) {

                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);

                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            final String token = jo.getString("purchaseToken");
                            final String productId = jo.getString("productId");

                            String orderId = jo.optString("orderId", null);
                            // getString throws JSONException when purchaseToken is missing, so the
                            // null check never fails here. The signature is verified against the
                            // raw JSON string exactly as it was received.
                            if (token != null && isValidProduct(productId) &&
                                    verifyPurchase(purchaseData, signatureList.get(i))) {
                                unComsumeProduct++;
                                final String order = orderId;
                                mRunnableProcesser.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs through the processer and passes the orderId when
                                        // one exists, otherwise the purchase token. This singleton
                                        // is passed to ZWUser as the payment object.
                                        ZWUser.shareInstance().comsumeProduct(productId,
                                                order == null ? token : order,
                                                ZWGooglePayment.shareInstance());
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // If no purchase qualified, the counter is still 0 and this call unbinds at
                    // once. With two verified purchases it is 2, and unbinding waits for two
                    // decrements.
                    checkUnComsumeProductCount();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
