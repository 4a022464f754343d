package verification;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature (SHA1withRSA, base64) against the app's base64 X.509 RSA key.
 */
public class SignatureVerifier {

    /**
     * False when any part is empty or the signature doesn't match; IOException when the key
     * doesn't decode or parse.
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty is true for null too, so a null part also gives false, before the key
        // is read.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key;
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // Bad base64 and a key that isn't X.509 RSA both end here, apart from a mere mismatch.
            throw new IOException("Invalid public key", e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            // A signature that isn't valid base64 gives false here, not an exception.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }
}
