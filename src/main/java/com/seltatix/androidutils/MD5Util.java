/*
 * Computes the MD5 of a stream, reading 8 KB at a time until the stream ends.
 */
package com.seltatix.androidutils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a whole stream as lower-case hex.
 */
public class MD5Util {

	public static String getMD5Checksum(InputStream in) throws IOException {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		byte[] buffer = new byte[8192];
		// Reads to the end of the stream and leaves it open for the caller.
		for (int n; (n = in.read(buffer)) != -1;)
			md5.update(buffer, 0, n);
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest())
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
