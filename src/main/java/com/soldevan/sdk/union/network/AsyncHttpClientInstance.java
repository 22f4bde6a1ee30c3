package com.soldevan.sdk.union.network;

import com.ibingniao.loopj.android.http.AsyncHttpClient;
import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.soldevan.sdk.union.common.Log;

import org.apache.http.Header;

/**
 * 共用的 AsyncHttpClient. 回调在发起请求的线程的 looper 上执行.
 */
public class AsyncHttpClientInstance {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, TextHttpResponseHandler handler) {
		client.get(COMMON_URL.resolve(url), params, handler);
	}

	public static void post(String url, RequestParams params, TextHttpResponseHandler handler) {
		client.post(COMMON_URL.resolve(url), params, handler);
	}

	/**
	 * POST, 失败时由 RetryRequest 再发一次, 再失败才回调 handler 的 onFailure.
	 *
	 * @param type 请求类型 (Constants.Retry), 写在日志中
	 */
	public static void post_2(final String url, final RequestParams params, final String type,
			final TextHttpResponseHandler handler) {
		post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				handler.onSuccess(statusCode, headers, responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Log.w(type + " request fail, statusCode: " + statusCode + ", error: " + throwable);
				RetryRequest.getInstance().retryPost(url, params, type, handler);
			}
		});
	}
}
