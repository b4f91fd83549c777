/*
 * Turns an AES-encrypted byte array back into a string, using the given text as the raw key.
 */
package com.seltatix.VideoAR.other;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts cloud metadata: AES (ECB, PKCS5 padding) with the UTF-8 bytes of the key, giving UTF-8
 * text.
 */
public class CryptoService {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String decryptToString(String key, byte[] data) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException {
		Cipher cipher;
		try {
			// AES/ECB/PKCS5Padding is a transformation that every Java platform must provide, so a
			// failure here becomes an unchecked exception.
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
		// The key's UTF-8 bytes are used as the AES key with no derivation, so they must number
		// 16, 24 or 32, or init throws InvalidKeyException.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
		// doFinal throws IllegalBlockSizeException when the data length is not a multiple of 16.
		// It throws BadPaddingException when the padding check fails, which a wrong key often
		// causes.
		return new String(cipher.doFinal(data), UTF8);
	}
}
