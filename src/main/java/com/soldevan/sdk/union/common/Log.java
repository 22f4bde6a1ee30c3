package com.soldevan.sdk.union.common;

/**
 * SDK 日志, 统一使用 Constants.TAG 输出到 android.util.Log;
 * UnionSDK 根据 manifest 中的 XQ_DEBUG 调用 enableLog() / disableLog() 开关.
 */
public class Log {

	private static boolean enable = false;

	public static void enableLog() {
		enable = true;
	}

	public static void disableLog() {
		enable = false;
	}

	public static void d(String msg) {
		if (enable) {
			android.util.Log.d(Constants.TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (enable) {
			android.util.Log.i(Constants.TAG, String.valueOf(msg));
		}
	}

	public static void w(String msg) {
		if (enable) {
			android.util.Log.w(Constants.TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (enable) {
			android.util.Log.e(Constants.TAG, String.valueOf(msg));
		}
	}
}
