package com.igaworks.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's common library (not served by any registry): encrypts a value the way
 * the library hands it to its server, AES in Base64, with a key of this stand-in's own (the
 * maker's key is not here).
 */
public class AESGetPuid {

	private static final String STAND_IN_KEY = "aesgetpuid-stand-in";

	public static String encrypt(String value) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(STAND_IN_KEY.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
