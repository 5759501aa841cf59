/*
 * Produces OAuth 1.0 HMAC-SHA1 signatures. appendOAuthSignature sorts the parameters by name,
 * percent-encodes them and joins them into a base string with the HTTP method and URL. It signs
 * that string with a key made from the API and token secrets. The Base64 result is appended to the
 * same list as oauth_signature. One shared instance is handed out through sharedInstance.
 */
package com.BraroTra.ZWCAD.Client.Net;

import android.net.Uri;
import android.util.Base64;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HmacSHA1Encryptor implements ZWOAuth1Session.SignatureEncryptor {
    private final static String sSignatureMethod = "HMAC-SHA1";
    private static HmacSHA1Encryptor s_instance = null;
    private final static String sEncoding = "UTF-8";

    /**
     * Lazy singleton. It is synchronized so that concurrent first calls cannot create two
     * instances.
     */
    public synchronized static HmacSHA1Encryptor sharedInstance() {
        if (s_instance == null) {
            s_instance = new HmacSHA1Encryptor();
        }

        return s_instance;
    }

    /**
     * Uri.encode leaves ! ' ( ) * unescaped, so they are replaced afterwards to match the stricter
     * OAuth percent-encoding. Example: "a(b)" becomes "a%28b%29".
     */
    private static String oauthEncode(String s) {
        return Uri.encode(s, sEncoding).replace("!", "%21").replace("'", "%27")
                .replace("(", "%28").replace(")", "%29").replace("*", "%2A");
    }

    @Override
    public void appendOAuthSignature(String requestUrl, String httpMethod, String apiSecret,
            String OAuthTokenSecret, ArrayList<Pair<String, String>> paramsList) {
        // Base string form: METHOD&encoded-URL&encoded-parameter-string.
        StringBuffer baseString = new StringBuffer(httpMethod);
        baseString.append("&" + Uri.encode(requestUrl, sEncoding) + "&");
        StringBuffer paramsSortString = new StringBuffer();

        // Sorts by name only, reordering the caller's list in place. Collections.sort is stable,
        // so pairs that share a name keep their original order.
        Collections.sort(paramsList, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> object1, Pair<String, String> object2) {
                return object1.first.compareTo(object2.first);
            }
        });

        // The first pair is written without a leading & and the rest with one. Example:
        // [(b,2),(a,1)] sorts and joins to "a=1&b=2". An empty list leaves the parameter part
        // empty.
        Iterator<Pair<String, String> > iter = paramsList.iterator();
        if (iter.hasNext()) {
            Pair<String, String> entry = iter.next();
            paramsSortString.append(oauthEncode(entry.first) + "=" + oauthEncode(entry.second));
        }

        while (iter.hasNext()) {
            Pair<String, String> entry = iter.next();
            paramsSortString.append("&" + oauthEncode(entry.first) + "=" + oauthEncode(entry.second));
        }

        // The joined string is encoded again as a whole, so its = and & become %3D and %26 in the
        // base string.
        baseString.append(Uri.encode(paramsSortString.toString(), sEncoding));
        String encrypt = getHmacSHA1Encrypt(baseString.toString(), apiSecret, OAuthTokenSecret);
        // The signature pair is added only after the base string is built, so it never signs
        // itself.
        paramsList.add(new Pair<String, String>(ZWOAuth1Session.SOAuth1Signature, encrypt));
    }

    private String getHmacSHA1Encrypt(String encryptString, String apiSecret, String OAuthTokenSecret) {
        // The key is apiSecret&tokenSecret. With a null token secret it ends at the &; for
        // example, "s" gives "s&".
        String keyString = apiSecret + "&";
        if (OAuthTokenSecret != null)
            keyString += OAuthTokenSecret;

        try {
            byte[] data = keyString.getBytes(sEncoding);
            SecretKey secretKey = new SecretKeySpec(data, "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);

            byte[] text = encryptString.getBytes(sEncoding);
            // NO_WRAP keeps the Base64 signature on one line with no trailing newline.
            return Base64.encodeToString((mac.doFinal(text)), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // Any encoding, algorithm or key error ends up here and yields an empty signature instead
        // of an exception.
        return "";
    }

    @Override
    public String getSigatureMethod() {
        return sSignatureMethod;
    }

}
