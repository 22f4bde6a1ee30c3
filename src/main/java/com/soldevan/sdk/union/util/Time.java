/*
 * Returns the current Unix time in seconds as a string, and formats a millisecond time as date and
 * time text in the default time zone.
 */
package com.soldevan.sdk.union.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Time {

	/** 当前 unix 时间 (秒) */
	public static String unixTime() {
		// Division drops the remainder, so 12345 ms gives "12".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** 毫秒时间转为 "yyyy-MM-dd HH:mm:ss" (账号列表的登录时间) */
	public static String formatTime(Long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// A null argument throws NullPointerException when it is unboxed here.
		return format.format(new Date(millis));
	}
}
