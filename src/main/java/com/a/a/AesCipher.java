/*
 * Turns a query string into an encrypted, URL-encodable token and back. encryptUrlParam appends
 * "&end=", encrypts with AES/CBC/PKCS5Padding under a fixed key and the static ivSource, then
 * Base64-encodes and URL-encodes the result. decryptUrlParam runs those steps in reverse with the
 * same key and IV, so both sides must see the same ivSource value. lastLength records the
 * ciphertext size of the latest encryption.
 */
package com.a.a;

import android.annotation.TargetApi;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher for URL parameters.
 */
@TargetApi(9)
public final class AesCipher {
    /**
     * Ciphertext byte count from the latest encryptUrlParam call. It is reset to 0 first, so it
     * stays 0 if encryption returns null and reading enc.length throws.
     */
    public static int lastLength = 0;
    /**
     * Only the first 16 UTF-8 bytes are used, and shorter text is zero-padded to 16, the AES block
     * size.
     */
    public static String ivSource = "AES_IV_PLACEHOLDER";

    /**
     * PKCS5 padding always adds 1 to 16 bytes, so the ciphertext is the next multiple of 16 above
     * the input length. For example, 20 bytes of url plus the 5-byte "&end=" gives 25 bytes, which
     * encrypt to 32.
     */
    public static String encryptUrlParam(String url) throws UnsupportedEncodingException {
        AesCipher.lastLength = 0;
        byte[] enc = AesCipher.aesEncrypt("AES_KEY_PLACEHOLDER", url + "&end=", ivSource);
        AesCipher.lastLength = enc.length;
        // android에서는 \n 이 붙기 때문에 제거해줘야 함.
        return URLEncoder.encode(Base64.encodeToString(enc, Base64.DEFAULT).replace("\n", ""), "UTF-8");
    }

    private static byte[] aesEncrypt(String key, String value, String initVector) {
        try {
            // Arrays.copyOf truncates or zero-pads the key to 32 bytes, so a 256-bit AES key is
            // always built. A 10-byte key gets 22 zero bytes appended.
            byte[] finalKey = Arrays.copyOf(key.getBytes("UTF-8"), 32);
            byte[] finalValue = value.getBytes("UTF-8");

            // Without an IV, init lets the provider pick one, and only the ciphertext is returned.
            if (initVector != null) {
                byte[] finalInitVector = Arrays.copyOf(initVector.getBytes("UTF-8"), 16);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec(finalInitVector);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(finalKey, "AES"), iv);
                return cipher.doFinal(finalValue);
            }

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(finalKey, "AES"));
            return cipher.doFinal(finalValue);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] aesDecrypt(String key, byte[] value, String initVector) {
        try {
            byte[] finalKey = Arrays.copyOf(key.getBytes("UTF-8"), 32);

            if (initVector != null) {
                byte[] finalInitVector = Arrays.copyOf(initVector.getBytes("UTF-8"), 16);
                System.out.println(finalInitVector.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec(finalInitVector);
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(finalKey, "AES"), iv);
                return cipher.doFinal(value);
            }

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(finalKey, "AES"));
            return cipher.doFinal(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses encryptUrlParam. The "&end=" suffix stays in the returned text. If aesDecrypt
     * returns null, for example on bad padding, new String throws a NullPointerException.
     */
    public static String decryptUrlParam(String base64Text) throws UnsupportedEncodingException {
        // URL Decoding 처리
        base64Text = URLDecoder.decode(base64Text, "UTF-8");
        byte[] msgEncrypted = Base64.decode(base64Text, Base64.DEFAULT);
        String shared = "AES_KEY_PLACEHOLDER";
        return new String(AesCipher.aesDecrypt(shared, msgEncrypted, ivSource), "UTF-8");
    }
}
