package com.soldevan.sdk.union.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceInfo {

	private static final String PREFS_NAME = "soldevan_device_info";
	private static final String KEY_AD_ID = "ad_id";

	private static DeviceInfo instance;

	private final Context context;
	private String adId;

	private DeviceInfo(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	/**
	 * 加载广告 id. 这里取不到系统的广告 id, 用为本应用生成并保存的 id 代替, 只生成一次.
	 */
	public String getADID() {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_AD_ID, "");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_AD_ID, id).commit();
			Log.d("DeviceInfo, new ad_id: " + id);
		}
		adId = id;
		return adId;
	}

	/** getADID() 加载的广告 id */
	public String getAD_ID() {
		return adId;
	}

	/** 本设备的固定 id: 由 ANDROID_ID 与设备构建信息生成的 UUID */
	public String getDeviceUUID() {
		String src = getAndroidID() + Build.BOARD + Build.BRAND + Build.DEVICE
				+ Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
		return UUID.nameUUIDFromBytes(src.getBytes(StandardCharsets.UTF_8)).toString();
	}

	public String getAndroidID() {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}

	/** 设备 IMEI, 系统拒绝 (无权限) 时为 "" */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public String getIMEI() {
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			Log.w("DeviceInfo, imei refused: " + e.getMessage());
			return "";
		}
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	/** 本机第一个非回环 IPv4 地址, 没有时为 "" */
	public String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("DeviceInfo, getLocalIpAddress error: " + e.getMessage());
		}
		return "";
	}

	/** 第一个有硬件地址的非回环网卡的 MAC 地址, 没有时为 "" */
	public String getMACAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (ni.isLoopback()) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					sb.append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (SocketException e) {
			Log.e("DeviceInfo, getMACAddress error: " + e.getMessage());
		}
		return "";
	}
}
