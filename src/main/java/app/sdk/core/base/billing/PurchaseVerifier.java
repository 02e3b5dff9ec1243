/*
 * Holds one static key for store receipts and checks signatures with the JDK's Signature API.
 * verifySignature uses the stored key; verifyPurchase takes one explicitly. The class has only
 * static members, and the private constructor prevents instances.
 */
package app.sdk.core.base.billing;

import android.text.TextUtils;
import android.util.Base64;

import gamesdk.core.logic.common.util.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a store receipt: its signature must be a SHA1withRSA signature of the signed data under
 * the store's base64 (X.509) public key. An empty key, data or signature, or any decoding error,
 * fails the check.
 */
public final class PurchaseVerifier {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /** The key verifySignature checks against; set by whoever opens a store client. */
    private static String publicKey;

    private PurchaseVerifier() {
    }

    public static void setPublicKey(String base64PublicKey) {
        publicKey = base64PublicKey;
    }

    public static boolean verifySignature(String signedData, String signature) {
        // Until a BillingClient sets the key it is null, so this returns false through the empty
        // check.
        return verifyPurchase(publicKey, signedData, signature);
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.error("purchase verify: missing key, data or signature");
            return false;
        }
        try {
            // Base64.DEFAULT tolerates line breaks in the key and signature. Malformed input
            // throws IllegalArgumentException, which the catch below turns into a failed check.
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            // The data is verified as its UTF-8 bytes, so it must be exactly the receipt text that
            // was signed, not re-serialized.
            sig.update(signedData.getBytes("UTF-8"));
            boolean ok = sig.verify(Base64.decode(signature, Base64.DEFAULT));
            if (!ok) {
                Logger.error("purchase verify: signature does not match");
            }
            return ok;
        } catch (Exception e) {
            Logger.error("purchase verify: " + e.getMessage());
            return false;
        }
    }
}
