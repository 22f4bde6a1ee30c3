/*
 * Key names shared by the order maps, the order JSON passed between screens, and the web payment
 * URL.
 */
package com.soldevan.sdk.union.pay;

public class PayParams {
	
	/**
	 * ========================总参数 开始========================
	 */	
	public static final String APP_ID = "jh_app_id";
	public static final String PRODUCT_ID = "product_id";
	/**
	 * TYPE, RATE, AMOUNT and PRODUCT_NAME are the keys that PayManager copies into the web payment
	 * URL.
	 */
	public static final String TYPE = "type";
	public static final String PRODUCT_NAME = "product";		// 商品名称
	/**
	 * PayActivity divides this value by 100.0 for display, so 1200 shows as 12.0.
	 */
	public static final String AMOUNT = "total_fee";			// 金额为分
	public static final String ORDER_ID = "cp_trade_no";		// CP 订单号
	public static final String NOTIFY_URL = "notify_url";
	public static final String SIGN = "sign";
	public static final String ORDER_DATA = "order_data";
	public static final String PAY_INFO = "body";
	public static final String EXTRA = "extra";
	public static final String EXTRA_DATA = "extra_data";	// 透传参数
	public static final String SERVER_ID = "server_id";
	public static final String ROLE_NAME = "app_role_name";
	public static final String ROLE_ID = "app_role_id";
	public static final String EXPIRE_IN = "it_b_pay";
	public static final String RATE = "exchange_rate";
	/**
	 * PayManager.invokePay fails with PAY_FAIL when this key is missing or null, and otherwise
	 * overwrites it with the logged-in user's token.
	 */
	public static final String ACCESS_TOKEN = "access_token";
	/**
	 * ========================总参数 结束========================
	 */
	
	/**
	 * ========================设备参数 开始========================
	 */
	public static final String TIME = "time";
	
	/**
	 * Key names for device and channel data, grouped under a nested class.
	 */
	public final class EXTRA_PARAM {
		public static final String CHANNEL_ID = "jh_channel";
		public static final String DEVICE_ID = "device_id";
		public static final String IMEI = "imei";
		public static final String ANDROID_ID = "and_id";
		public static final String IP_ADDRESS = "ip_addr";
		public static final String ANDROID_VERSION = "android_version";
		public static final String ANDROID_SDK_LEVEL = "android_sdk_level";
		public static final String AD_ID = "ad_id";
		public static final String OS = "os";
		public static final String SDK_VERSION = "sdk_version";
	}
	/**
	 * ========================设备参数 结束========================
	 */
}
