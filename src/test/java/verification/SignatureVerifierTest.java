/*
 * Tests SignatureVerifier with empty parts, keys that don't parse, and an RSA key pair generated
 * for each run. A SHA1withRSA signature over some bytes must verify only against those same bytes.
 */
package verification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    @Test
    public void emptyPartsAreFalseAndAKeyThatIsNoKeyThrows() throws IOException {
        assertFalse(SignatureVerifier.verify("", "{}", "c2ln"));
        assertFalse(SignatureVerifier.verify("a2V5", "", "c2ln"));
        // A null signature counts as empty, since TextUtils.isEmpty is true for null, so the
        // result is false with no exception.
        assertFalse(SignatureVerifier.verify("a2V5", "{}", null));
        // A non-empty key that is not a valid base64 X.509 key throws IOException instead of
        // returning false. The key is parsed before the signature is looked at.
        assertThrows(IOException.class, () -> SignatureVerifier.verify("YOUR_BASE64_ENCODED_PUBLIC_KEY", "{}", "c2ln"));
        assertThrows(IOException.class, () -> SignatureVerifier.verify("a2V5", "{}", "c2ln"));
    }

    @Test
    public void onlyTheSignatureOfTheSameDataVerifies() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"productId\":\"tr_pv\"}".getBytes(StandardCharsets.UTF_8));
        // NO_WRAP gives single-line base64. verify decodes with DEFAULT, which also accepts it.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(SignatureVerifier.verify(key, "{\"productId\":\"tr_pv\"}", signature));
        // The same signature over different data gives false, not an exception.
        assertFalse(SignatureVerifier.verify(key, "{\"productId\":\"other\"}", signature));
    }
}
