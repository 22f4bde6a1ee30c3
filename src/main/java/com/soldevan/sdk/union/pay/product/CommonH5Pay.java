/*
 * Runs a payment that leaves the app through a URL and then polls the server for the order's
 * outcome. invokePay requests an order and reads "url" and "jh_trade_no" from the response. For
 * pay type "weixin" it opens the URL through the system when it matches a known prefix, or loads
 * it in a hidden WebView whose client waits for a matching redirect. For pay type "web" it opens
 * PayWebViewActivity. isPaying or isWeb marks that the user left to pay, so the next onResume
 * calls checkingOrder. checkingOrder queries the order two seconds later and clears both flags
 * once it reports.
 */
package com.soldevan.sdk.union.pay.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.network.AsyncHttpClientInstance;
import com.soldevan.sdk.union.network.COMMON_URL;
import com.soldevan.sdk.union.ui.webview.JavaInterface;
import com.soldevan.sdk.union.ui.webview.PayWebViewActivity;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonH5Pay extends IPay{

	/**
	 * Only created when the order URL matches neither prefix; MyWebViewClient destroys it once a
	 * matching page starts loading.
	 */
	private WebView web;
	/**
	 * Static, so prepay_url and trade_no are shared by all instances and hold the most recent
	 * successful order's values.
	 */
	private static String prepay_url;
	/**
	 * Either flag being true makes onResume start an order query; checkingOrder clears both after
	 * reporting any result.
	 */
	private boolean isPaying = false;
	private boolean isWeb = false;
	private Activity mActivity;
	private static String trade_no;

	@Override
	public void invokePay(final Activity context, HashMap<String, Object> params, ICallback callback) {
		super.invokePay(context, params, callback);
		payCallback = callback;
		mActivity = context;
		// url and jh_trade_no are read directly from data, which requestOrder passes through whole
		// only for pay types it maps to UNKNOWN.
		PayAction.getInstance().requestOrder(context, JavaInterface.getType(), params, new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i(CommonH5Pay.class.getSimpleName()+", requestOrder, retCode: "+retCode+", data: "+data);
				switch (retCode) {
				case Constants.Pay.GET_ORDER_SUCCESS: {// 成功请求下单接口
					prepay_url = data.optString("url");
					trade_no = data.optString("jh_trade_no");
					if (JavaInterface.getPayType().equals("weixin")) {
						if (!TextUtils.isEmpty(prepay_url)) {
							// Both prefix cases leave the app through startPay; any other URL goes
							// to a WebView, which follows its redirects until one matches.
							if(prepay_url.startsWith("weixin://wap/pay?")){
								//判断URL是否为微信URl地址
								startPay(prepay_url);
							}else if(prepay_url.startsWith(JavaInterface.getStartUrl())){
								//判断URL是否为渠道URl地址
								startPay(prepay_url);
							}else{
								//由webview打开
								web = new WebView(context);
								web.loadUrl(prepay_url);
								web.getSettings().setJavaScriptEnabled(true);
								web.setWebViewClient(new MyWebViewClient());
							}
						}else{
							payCallback.onFinished(Constants.Pay.PAY_FAIL, getJsonData("Url为空"));
						}
					}else if (JavaInterface.getPayType().equals("web")) {
						//客户支付
						Intent intent = new Intent(context, PayWebViewActivity.class);
						intent.putExtra("PARAM_URL", prepay_url);
						context.startActivity(intent);
						isWeb = true;
					}
					
				}
				break;
				case Constants.Pay.GET_ORDER_FAIL: {
					payCallback.onFinished(Constants.Pay.PAY_FAIL, data);
				}
				break;
				default: {
					payCallback.onFinished(Constants.Pay.PAY_NET_WORK_ERROR, MyCommon.jsonMsg("网络异常~"));
				}
				break;
				} // end switch
			}
		});
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onResume(Context mContext) {
		// Polling happens only after a pay step has left the app; because each query clears the
		// flags, a later resume without a new payment does not query again.
		if (isWeb || isPaying) {//当客户返回游戏后isPaying=true|如果客户没有支付isWeb与isPaying为false|建立轮训查单.
			checkingOrder();
		}
	}

	private JSONObject getJsonData(String string) {
		JSONObject data = new JSONObject();
		try {
			data.put("msg", string);
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Watches each navigation of the hidden WebView for a URL that must be handed to another app.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// onPageStarted runs for each redirect, so the first page whose URL has the weixin
			// prefix is launched through the system, isPaying is set, and the view is destroyed.
			if(url.startsWith("weixin://wap/pay?")){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				mActivity.startActivity(intent);
				isPaying = true;
				web.destroy();
			} else if(url.startsWith(JavaInterface.getStartUrl())){
	            startPay(url);
				web.destroy();
	        }
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failed page load reports PAY_NET_WORK_ERROR without changing isPaying or isWeb.
			payCallback.onFinished(Constants.Pay.PAY_NET_WORK_ERROR, getJsonData("加载失败"));
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// A certificate error stops the load; this handler makes no callback, so the caller
			// hears nothing from this path.
			handler.cancel(); // 证书无效时取消加载
		}
	}

	/**
	 * 延时查询订单支付结果
	 */
	public void checkingOrder() {
		// Handler() binds to the calling thread's Looper, and the query runs 2000 ms after
		// onResume.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				RequestParams requestParams = new RequestParams();
				// trade_no is the static value from the last successful order request.
				requestParams.put("order_sn", trade_no);
				AsyncHttpClientInstance.get(
						COMMON_URL.getPayUrl("CHECKING_ORDER_URL"), requestParams,
						new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, String jsonData) {

								try {
									JSONObject json = new JSONObject(jsonData);

									// Read only for its side effect: org.json throws JSONException
									// when "ret" is missing, which sends the response to the catch
									// branch.
									json.get("ret").toString();
									String content = json.get("content").toString();
									// Content values "2", "3" and "4" report PAY_SUCCESS; "1" and
									// every other value report PAY_CANCEL with different messages,
									// for example "5" gives the query-exception message.
									if (content.equals("2") || content.equals("3") || content.equals("4")) {
										payCallback.onFinished(Constants.Pay.PAY_SUCCESS, getJsonData("支付成功"));
									} else if (content.equals("1")) {
										payCallback.onFinished(Constants.Pay.PAY_CANCEL, getJsonData("支付关闭,结果以游戏币到账为准"));
									} else {
										payCallback.onFinished(Constants.Pay.PAY_CANCEL, getJsonData("查询订单异常,结果以游戏币到账为准"));
									}
									isPaying = false;
									isWeb = false;
								} catch (JSONException e) {
									e.printStackTrace();
									isPaying = false;
									isWeb = false;
									payCallback.onFinished(Constants.Pay.PAY_CANCEL, getJsonData("查询订单异常,结果以游戏币到账为准"));
								}

							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseBody, Throwable error) {
								// Finishes mActivity, the activity passed to invokePay, before
								// clearing the flags and reporting PAY_CANCEL.
								mActivity.finish();
								isPaying = false;
								isWeb = false;
								payCallback.onFinished(Constants.Pay.PAY_CANCEL, getJsonData("查询订单失败,网络异常~"));
								
							}
						});

			}
		}, 2000);
	}

	/**
	 * ACTION_VIEW lets the system resolve the URL's scheme to an app; isPaying makes the next
	 * onResume poll the order.
	 */
	private void startPay(String url){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		mActivity.startActivity(intent);
		isPaying = true;
	}
}
