/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
package com.soldevan.sdk.union.util;

import com.soldevan.sdk.union.common.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Cryptography {

	/** MD5 (UTF-8), 32 位小写十六进制, 用于服务器校验的签名 */
	public static String md5(String plaintext) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// String.valueOf turns null into the text "null", so a null input hashes those four
			// letters.
			byte[] digest = md.digest(String.valueOf(plaintext).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first; the masks make a negative
				// byte such as -1 give "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e("md5 error: " + e.getMessage());
			// Gives an empty string when the platform has no MD5.
			return "";
		}
	}
}
