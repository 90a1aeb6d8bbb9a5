/*
 * Encrypts request JSON with AES-GCM, using a key taken from the stored session string, and
 * appends a version tag. encrypt returns Base64 of the IV followed by ciphertext and tag, or null
 * on any failure.
 */
package com.fenrevo.paysdk.net;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.paysdk.constants.AppConstants;
import com.fenrevo.paysdk.util.Base64;
import com.fenrevo.paysdk.util.PrivacyPrefs;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ParamCrypto {
    private static SecretKeySpec makeSecretKey(String strKey) {
        try {
            // The session string's default-charset bytes are the key; cipher init rejects lengths
            // other than 16, 24 or 32.
            SecretKeySpec key = new SecretKeySpec(strKey.getBytes(), "AES");
            return key;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static String encrypt(String plainText) {
        try {
            // 获取加密算法aes/gcm/nopadding  gcm模式  nopadding 无填充
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec secretKeySpec = makeSecretKey(PrivacyPrefs.getInstance().getSession(FentezoApiFactory.getInstance().getContext()));
            // No IV is passed, so the provider generates a random one, which getIV returns.
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] iv = cipher.getIV();
            byte[] encTextBytes = cipher.doFinal(plainText.getBytes());
            // 12 bytes IV followed by ciphertext and 16 bytes tag
            byte[] result = new byte[plainText.getBytes().length + 12 + 16];
            System.arraycopy(iv, 0, result, 0, 12);
            System.arraycopy(encTextBytes, 0, result, 12, encTextBytes.length);
            return Base64.encode(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String appendVersion(String param) {
        // The suffix follows the Base64 text directly, with no separator.
        return param + "version:" + AppConstants.sdkType;
    }
}
