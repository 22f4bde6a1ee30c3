package com.soldevan.sdk.union.network;

import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.soldevan.sdk.union.common.Log;

import org.apache.http.Header;

/**
 * 失败重发的请求
 */
public class RetryRequest {

	/** 一键注册信息 */
	private static final String SIGN_UP_INFO_URL = COMMON_URL.BASE_URL + "/user/getRegInfo";

	private static RetryRequest instance = new RetryRequest();

	private RetryRequest() {
	}

	public static RetryRequest getInstance() {
		return instance;
	}

	/** 一键注册信息地址 */
	public String getSign_Up_Info_Url() {
		return SIGN_UP_INFO_URL;
	}

	/**
	 * GET, 失败时最多再发 times 次, 仍失败才回调 handler 的 onFailure.
	 */
	public static void retryGet(final String url, final RequestParams params, final int times,
			final TextHttpResponseHandler handler) {
		AsyncHttpClientInstance.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				handler.onSuccess(statusCode, headers, responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				if (times > 0) {
					Log.w("GET " + url + " fail, statusCode: " + statusCode + ", retrying (" + times + " retries left)");
					retryGet(url, params, times - 1, handler);
				} else {
					handler.onFailure(statusCode, headers, responseString, throwable);
				}
			}
		});
	}

	/** AsyncHttpClientInstance.post_2 失败后再发一次, 结果直接交给 handler */
	void retryPost(String url, RequestParams params, String type, TextHttpResponseHandler handler) {
		Log.i("retry " + type + ": " + url);
		AsyncHttpClientInstance.post(url, params, handler);
	}
}
