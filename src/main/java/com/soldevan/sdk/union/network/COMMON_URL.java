package com.soldevan.sdk.union.network;

import java.util.HashMap;

/**
 * SDK 服务器地址
 */
public class COMMON_URL {

	/** SDK 服务器 (账号) 地址, 相对路径 (如 "/oauth/token") 以它为基础 */
	static final String BASE_URL = "https://auth.union-sdk.example";

	private static final String PAY_BASE_URL = "https://ipay.gamesdk.example/pay";

	private static final HashMap<String, String> PAY_URLS = new HashMap<String, String>();

	static {
		// 下单地址, IPay 在后面接上支付方式
		PAY_URLS.put("PAY_URL", PAY_BASE_URL + "/order/");
		// 查询订单支付结果
		PAY_URLS.put("CHECKING_ORDER_URL", PAY_BASE_URL + "/checkOrder");
	}

	/** 支付相关地址: "PAY_URL", "CHECKING_ORDER_URL"; 其他为 null */
	public static String getPayUrl(String key) {
		return PAY_URLS.get(key);
	}

	/** 不以 http 开头的地址以 BASE_URL 为基础 */
	static String resolve(String url) {
		if (url.startsWith("http")) {
			return url;
		}
		return BASE_URL + (url.startsWith("/") ? "" : "/") + url;
	}
}
