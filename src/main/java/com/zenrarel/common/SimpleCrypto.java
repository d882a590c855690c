package com.zenrarel.common;

import java.security.MessageDigest;

public class SimpleCrypto {

	/** The MD5 digest of the string's UTF-8 bytes, as lowercase hex. */
	public static String md5(String s) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] hash = digest.digest(s.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
