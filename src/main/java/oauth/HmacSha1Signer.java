/*
 * Signs OAuth 1.0 requests with HMAC-SHA1. addSignature sorts the parameters and percent-encodes
 * them into a signature base string with the method and URL. It then keys an HMAC with the
 * consumer and token secrets and appends the Base64 result to the same list as oauth_signature. A
 * single shared instance is handed out by getInstance.
 */
package oauth;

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
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Signer implements OAuth1Flow.Signer {
    private static HmacSha1Signer instance = null;

    /**
     * The key is the consumer secret, an ampersand, then the token secret; for consumer secret
     * "cs" and no token secret it is "cs&". If a crypto or encoding exception occurs, the method
     * falls back to an empty signature.
     */
    private String computeSignature(String baseString, String consumerSecret, String tokenSecret) {
        String keyString = consumerSecret + '&';
        if (tokenSecret != null) {
            keyString += tokenSecret;
        }
        String result = "";
        try {
            byte[] keyBytes = keyString.getBytes("UTF-8");
            SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            byte[] text = baseString.getBytes("UTF-8");
            byte[] rawHmac = mac.doFinal(text);
            // NO_WRAP keeps the Base64 text on one line, so it fits in a query parameter.
            result = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String oauthEncode(String s) {
        // Uri.encode leaves letters, digits and _-!.~'()* raw; the replacements then escape !'()*,
        // so only letters, digits and -._~ stay unescaped, as OAuth 1.0 requires; for example
        // "a(b)" becomes "a%28b%29".
        return Uri.encode(s, "UTF-8").replace("!", "%21").replace("'", "%27")
                .replace("(", "%28").replace(")", "%29").replace("*", "%2A");
    }

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized HmacSha1Signer getInstance() {
        if (instance == null) {
            instance = new HmacSha1Signer();
        }
        return instance;
    }

    @Override
    public void addSignature(String url, String method, String consumerSecret, String tokenSecret, ArrayList<Pair<String, String>> params) {
        StringBuffer baseString = new StringBuffer(method).append('&' + Uri.encode(url, "UTF-8") + '&');
        StringBuffer paramString = new StringBuffer();

        // Sorts the caller's list in place by name only; Collections.sort is stable, so pairs with
        // equal names keep their insertion order.
        Collections.sort(params, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> o1, Pair<String, String> o2) {
                return o1.first.compareTo(o2.first);
            }
        });
        Iterator<Pair<String, String>> iterator = params.iterator();
        if (iterator.hasNext()) {
            Pair<String, String> param = iterator.next();
            paramString.append(oauthEncode(param.first) + '=' + oauthEncode(param.second));
        }
        while (iterator.hasNext()) {
            Pair<String, String> param = iterator.next();
            paramString.append('&' + oauthEncode(param.first) + '=' + oauthEncode(param.second));
        }
        // The joined string is encoded a second time, so separators and earlier escapes become
        // %26, %3D and %25; for params a="b c" and oauth_nonce="1" the result is
        // "a%3Db%2520c%26oauth_nonce%3D1".
        baseString.append(Uri.encode(paramString.toString(), "UTF-8"));
        String signature = computeSignature(baseString.toString(), consumerSecret, tokenSecret);
        // The signature pair is appended after sorting, so it ends up last in the caller's list.
        params.add(new Pair<String, String>("oauth_signature", signature));
    }

    @Override
    public String getSignatureMethod() {
        return "HMAC-SHA1";
    }
}
