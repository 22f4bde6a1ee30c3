package com.soldevan.sdk.union.common;

import com.soldevan.sdk.union.util.Cryptography;

public class Security {

	/** 字符串的 MD5 值 (32 位小写十六进制) */
	public static String generateMD5String(String src) {
		return Cryptography.md5(src);
	}
}
