/*
 * Turns a string into the SHA-1 digest of its UTF-8 bytes, written as hex text.
 */
package com.sylelor.news.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密
 */
public class EncryptUtils {
	/**
	 * sha1加密，返回小写十六进制
	 */
	public static String encryptToSHA(String info) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives a value from 0 to 255, and %02x pads each byte to two
				// digits, so the result is always 40 lowercase characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
