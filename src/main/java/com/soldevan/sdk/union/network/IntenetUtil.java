package com.soldevan.sdk.union.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型
 */
public class IntenetUtil {

	private static final String NETWORK_NONE = "NONE";
	private static final String NETWORK_WIFI = "WIFI";
	private static final String NETWORK_2G = "2G";
	private static final String NETWORK_3G = "3G";
	private static final String NETWORK_4G = "4G";
	private static final String NETWORK_5G = "5G";
	private static final String NETWORK_MOBILE = "MOBILE";
	private static final String NETWORK_OTHER = "OTHER";

	/** 当前网络类型: "WIFI", "5G", "4G", "3G", "2G", "MOBILE" (未知的移动网络), "OTHER", "NONE" */
	@SuppressWarnings("deprecation")
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NETWORK_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return mobileType(info.getSubtype(), info.getSubtypeName());
			default:
				return NETWORK_OTHER;
		}
	}

	private static String mobileType(int subtype, String subtypeName) {
		switch (subtype) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return NETWORK_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return NETWORK_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return NETWORK_4G;
			case TelephonyManager.NETWORK_TYPE_NR:
				return NETWORK_5G;
			default:
				// 中国移动/联通/电信的 3G 制式
				if ("TD-SCDMA".equalsIgnoreCase(subtypeName) || "WCDMA".equalsIgnoreCase(subtypeName)
						|| "CDMA2000".equalsIgnoreCase(subtypeName)) {
					return NETWORK_3G;
				}
				return NETWORK_MOBILE;
		}
	}
}
