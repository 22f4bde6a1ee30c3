package com.soldevan.sdk.union.common;

public class TimeUtil {

	/** 当前 unix 时间 (秒) */
	public static long unixTime() {
		return System.currentTimeMillis() / 1000;
	}

	/** 当前 unix 时间 (秒) 的字符串 */
	public static String unixTimeString() {
		return String.valueOf(unixTime());
	}
}
