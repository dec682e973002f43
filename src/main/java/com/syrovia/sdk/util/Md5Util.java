/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lower-case hex characters; getTwiceMD5
 * hashes that hex string again.
 */
package com.syrovia.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask makes each byte non-negative, so -1 prints "ff" and 10 prints "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The MD5 of the MD5, both as lower-case hex.
	 */
	public static String getTwiceMD5(String str) {
		return getMD5(getMD5(str));
	}
}
