/*
 * Checks how ParamBuilder turns a parameter map into the JSON body of a request. The "sign" field
 * is the MD5 of the values in sorted key order followed by a signing key. The "data" field is the
 * parameters as JSON, sealed with AES-GCM under the session key, with the 12-byte IV in front,
 * Base64 encoded and ended with "version:android". The first test decrypts that body with the
 * session read after startApp. The second checks the fresh IV per call, a signature under another
 * key, the empty and null cases, and that an unusable session key keeps a request from reaching
 * the server.
 */
package com.fenrevo.paysdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentezo.bloodwulin2.AppActivity;
import com.fentezo.bloodwulin2.AppTestBase;
import com.fentezo.host.AndroidHost;
import com.fenrevo.paysdk.account.ForgetAccountPost;
import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.paysdk.util.PrivacyPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The signing and encryption of every request the SDK sends to the account server. */
public class ParamBuilderTest extends AppTestBase {

    /**
     * The key appended after the sorted values, which the first test expects buildPostParams to
     * sign with.
     */
    private static final String SIGN_KEY = "bw2-local-sign-key";

    @Test
    public void postParamsAreSignedInKeyOrderAndEncryptedWithTheSessionKey() throws Exception {
        startApp();
        // Used below as the raw AES key in UTF-8 bytes, so its length must be one AES accepts: 16,
        // 24 or 32 bytes.
        String session = PrivacyPrefs.getInstance().getSession(FentezoApiFactory.getInstance().getContext());
        // three plaintext lengths, so the encoded data ends on each of the three Base64 tails
        for (String value : new String[] {"p", "pw", "pwd"}) {
            // The insertion order differs from the sorted order, so a passing sign proves sorting;
            // String order puts "Upper" first, since uppercase sorts before lowercase, giving U,
            // account, password, zeta.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("zeta", "3");
            params.put("account", "player01");
            params.put("password", value);
            params.put("Upper", "U");
            JSONObject post = new JSONObject(ParamBuilder.buildPostParams(params));

            assertEquals("1001", post.getString("fgame_id"));
            assertEquals(md5("U" + "player01" + value + "3" + SIGN_KEY), post.getString("sign"));

            String data = post.getString("data");
            // The suffix is plain text after the Base64 part, so it is cut off before decoding.
            assertTrue(data, data.endsWith("version:android"));
            // Layout of the decoded bytes: a 12-byte IV, then the ciphertext with its 128-bit tag,
            // which doFinal checks and strips.
            byte[] sealed = Base64.getDecoder().decode(data.substring(0, data.length() - "version:android".length()));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(session.getBytes(StandardCharsets.UTF_8), "AES"),
                    new GCMParameterSpec(128, Arrays.copyOf(sealed, 12)));
            JSONObject plain = new JSONObject(new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8));
            // Exactly the four given entries: nothing is added to or dropped from the encrypted
            // JSON.
            assertEquals(4, plain.length());
            for (Map.Entry<String, String> e : params.entrySet()) {
                assertEquals(e.getValue(), plain.getString(e.getKey()));
            }
        }
    }

    @Test
    public void eachRequestHasItsOwnIvAndASignatureUsesTheGivenKey() throws Exception {
        AppActivity app = startApp();
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", "3");
        String first = new JSONObject(ParamBuilder.buildPostParams(params)).getString("data");
        String second = new JSONObject(ParamBuilder.buildPostParams(params)).getString("data");
        // Twelve IV bytes encode to exactly 16 Base64 characters, so these prefixes are the two
        // IVs and must differ.
        assertNotEquals(first.substring(0, 16), second.substring(0, 16));

        // The HashMap's order does not matter: keys a, b, c give the values "123", then the key.
        assertEquals(md5("123other-key"), ParamBuilder.buildSignature(params, "other-key"));
        assertEquals("", ParamBuilder.buildSignature(new HashMap<String, String>(), "k"));
        assertEquals("", ParamBuilder.buildPostParams(null));

        // a session key AES cannot take gives no post data, and so no request
        RuntimeEnvironment.getApplication().getSharedPreferences("hcSession", 0).edit().putString("session", "short").commit();
        // "short" is 5 bytes, which AES rejects, so the builder gives null instead of a body.
        assertNull(ParamBuilder.buildPostParams(params));
        new ForgetAccountPost().setEmail("p@example.com").send(app);
        AndroidHost.run(200);
        // With no body built, the forgotten-account request never hits this path.
        assertEquals(0, server.hits("Retrieve/CheckAccount"));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // The signum 1 keeps the digest positive, and %032x pads leading zeros so every digest is
        // 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
