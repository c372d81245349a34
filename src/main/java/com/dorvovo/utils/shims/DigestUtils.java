/*
 * Hashes text with the JDK's MD5 MessageDigest and writes the result as lowercase hex through
 * HexFormat. A runtime without MD5 raises an IllegalStateException instead.
 */
package com.dorvovo.utils.shims;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class DigestUtils {
	/**
	 * Lowercase hex MD5 of the UTF-8 bytes of text.
	 */
	public static String getMD5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
