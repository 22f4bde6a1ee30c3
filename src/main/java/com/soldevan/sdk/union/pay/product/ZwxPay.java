package com.soldevan.sdk.union.pay.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.network.AsyncHttpClientInstance;
import com.soldevan.sdk.union.network.COMMON_URL;
import com.soldevan.sdk.union.ui.res.UIManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ZwxPay extends IPay {

	/**
	 * Set by invokePay; the receiver and MyWebViewClient use it to unregister, read strings and
	 * start activities.
	 */
	private Activity mActivity;
	private WebView web;
	/**
	 * Static, so the latest H5 order's url and trade number are shared by every instance; onResume
	 * sends trade_no as order_sn.
	 */
	private static String prepay_url;
	private static String trade_no;
	/**
	 * Set once the weixin URL is handed off; onResume queries the order only while this is true.
	 */
	private boolean isPaying = false;

	@Override
	public void invokePay(final Activity context,
			HashMap<String, Object> mHashMap, ICallback callback) {
		super.invokePay(context, mHashMap, callback);
		payCallback = callback;
		mActivity = context;
		// Both the order request and the branch taken in the callback depend on this type.
		final int wxpayType = SDKManager.getWpIsH5() ? Constants.Pay.Type.ZWXPAY_H5 : Constants.Pay.Type.ZWXPAY_LOCAL;
		PayAction.getInstance().requestOrder(context, wxpayType, mHashMap, new ICallback() {
			
			@Override
			public void onFinished(int resultCode, JSONObject jsonData) {
				Log.i(ZwxPay.class.getSimpleName() + ", requestOrder, retCode: " + resultCode + ", data: " + jsonData);
				switch(resultCode) {
				case Constants.Pay.GET_ORDER_SUCCESS: {
					Log.d("微信支付回调：" + jsonData);
					if (wxpayType == Constants.Pay.Type.ZWXPAY_H5) {
						// Any backslash left in the url is removed before loading, so for example
						// a\b becomes ab.
						prepay_url = jsonData.optString("url").replace("\\", "");
						trade_no = jsonData.optString("jh_trade_no");
						Log.d("微信支付地址：" + prepay_url);
						// The WebView is not added to any layout here; it only loads the page so
						// that MyWebViewClient can catch the redirect to the weixin scheme.
						web = new WebView(context);
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Referer","http://www.paygame.example");
						// The Referer header goes only with this first request.
						web.loadUrl(prepay_url, extraHeaders);
						WebSettings webSettings = web.getSettings();
						webSettings.setJavaScriptEnabled(true);
						web.setWebViewClient(new MyWebViewClient());
					} else {
						PayReq request = new PayReq();
						String appid = jsonData.optString("appid");
						// optString gives "" for a missing key, and a literal "null" value is
						// treated the same way, so both take the failure branch below.
						if (appid != null && !appid.equals("") && !appid.equals("null")) {
							request.appId = appid;
							request.partnerId = jsonData.optString("partnerid");
							request.prepayId = jsonData.optString("prepayid");
							request.nonceStr = jsonData.optString("noncestr");
							request.timeStamp = jsonData.optString("timestamp");
							request.packageValue = jsonData.optString("package");
							// Backslashes are stripped from the sign just as they are from the H5
							// url.
							request.sign = jsonData.optString("sign").replace("\\", "");
							Log.d("req.sign---:" + request.sign);
							// The receiver is registered before sendReq so a result broadcast
							// cannot arrive unheard; it is unregistered in onReceive, or at once
							// when sendReq fails.
							IntentFilter filter = new IntentFilter(SdkInfo.XQ_BROADCAST_ACTION_WXPAY);  
							// On API 33 and up, the receiver is registered as not exported, so
							// broadcasts from other apps do not reach it.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
								context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
							} else {
								context.registerReceiver(receiver, filter);
							}
							IWXAPI api = WXAPIFactory.createWXAPI(context, SdkInfo.getInstance().getWXID(), false);
							// A true result only means the request was handed to WeChat; the
							// payment result comes later through the receiver.
							boolean result = api.sendReq(request);
							if (result) {
								Log.d("req result---:" + "successs");
							} else {
								Log.d("req result---:" + "fail");
								context.unregisterReceiver(receiver);
								payCallback.onFinished(Constants.Pay.PAY_FAIL, MyCommon.jsonMsg("微信下单异常"));
							}
						} else {
							// With no usable appid, the payment fails at once, nothing is
							// registered, and a toast shows the reason.
							payCallback.onFinished(Constants.Pay.PAY_FAIL, MyCommon.jsonMsg("该渠道无法支付"));
							Toast.makeText(context, "该渠道无法支付", Toast.LENGTH_LONG).show();
						}
					}}
					break;
				// The order request's own failure data is passed through unchanged under PAY_FAIL.
				case Constants.Pay.GET_ORDER_FAIL: 
					payCallback.onFinished(Constants.Pay.PAY_FAIL, jsonData);
					break;
				// Any other order result code is reported as a network error.
				default:
					payCallback.onFinished(Constants.Pay.PAY_NET_WORK_ERROR, MyCommon.jsonMsg("网络异常~"));
					break;
				}
			}
		});
	}
	// 广播接受者  
	BroadcastReceiver receiver = new BroadcastReceiver(){  
		
		// Turns the WeChat result broadcast into one callback and then unregisters itself, so each
		// registration yields a single result.
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("收到广播：" + intent.getAction());
			if(intent.getAction().equals(SdkInfo.XQ_BROADCAST_ACTION_WXPAY)) {
				// A missing errCode extra defaults to -1 and counts as failure; any nonzero code
				// such as -2 is appended to the localized message, giving text ending in -2.
				int errCode = intent.getIntExtra(SdkInfo.XQ_INTENT_WXPAY_ERRCODE, -1);
				if(errCode == 0) {
					payCallback.onFinished(Constants.Pay.PAY_SUCCESS, null);
				}else {
					payCallback.onFinished(Constants.Pay.PAY_FAIL,
							MyCommon.jsonMsg(mActivity.getString(UIManager
									.getString(mActivity,
											"soldevan_string_dialog_wxpay_message"))
									+ errCode));
				}
			} else {
				// Any other action is reported as an unknown WeChat error.
				payCallback.onFinished(Constants.Pay.PAY_FAIL, MyCommon.jsonMsg("微信未知错误"));
			}
			// This runs for every outcome; it pairs with the registration in invokePay.
			mActivity.unregisterReceiver(receiver);
		}
	}; 
	
	/**
	 * Watches navigation of the hidden WebView so it can pass the weixin pay URL to the WeChat app
	 * and report load errors.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The weixin scheme cannot be loaded by the WebView, so an ACTION_VIEW intent opens it
			// outside the WebView, and the WebView is then destroyed.
			if (url.startsWith("weixin://wap/pay?")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri data = Uri.parse(url);
				intent.setData(data);
				mActivity.startActivity(intent);
				// Marks that the user left for WeChat, so the next onResume checks the order
				// status.
				isPaying = true;
				web.destroy();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error reports PAY_NET_WORK_ERROR, and may do so more than once for one page;
			// the weixin scheme, which only the WeChat app opens, is no error.
			if (!failingUrl.startsWith("weixin://wap/pay?")) {
				payCallback.onFinished(Constants.Pay.PAY_NET_WORK_ERROR, getJsonData("加载失败"));
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load, and no callback is made from here.
			handler.cancel();
		}
	}

	/**
	 * Runs when the host activity resumes, typically after returning from WeChat, and checks the
	 * H5 order on the server.
	 */
	@Override
	public void onResume(Context mContext) {
		if (isPaying) {
			// The check waits 1000 ms and is posted to the looper of the calling thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					// trade_no is the static value saved by the latest H5 order.
					params.put("order_sn", trade_no);
					AsyncHttpClientInstance.get(COMMON_URL.getPayUrl("CHECKING_ORDER_URL"),
									params, new TextHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers, String jsonData) {
											try {
												JSONObject json = new JSONObject(jsonData);
												// json.get throws JSONException if ret or content is
												// missing, which leads to the PAY_CANCEL branch
												// below.
												final String code = json.get("ret").toString();
												final String content = json.get("content").toString();
												// Content values 2, 3 and 4 count as paid, 1 as
												// closed, and any other value as unknown; the last
												// two report PAY_CANCEL and leave the final result to
												// currency delivery.
												if (content.equals("2") || content.equals("3") || content.equals("4")) {
													payCallback.onFinished(Constants.Pay.PAY_SUCCESS,
															getJsonData("支付成功"));
												} else if (content.equals("1")){
													payCallback.onFinished(Constants.Pay.PAY_CANCEL,
															getJsonData("支付关闭,结果以游戏币到账为准"));
												} else {
													payCallback.onFinished(Constants.Pay.PAY_CANCEL,
															getJsonData("查询订单异常,结果以游戏币到账为准"));
												}
												// isPaying is cleared only after a parsed response;
												// a parse error or network failure leaves it true,
												// so the next onResume queries again.
												isPaying = false;
											} catch (JSONException e) {
												e.printStackTrace();
												payCallback.onFinished(Constants.Pay.PAY_CANCEL,
														getJsonData("查询订单异常,结果以游戏币到账为准"));
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] header,
												String responseBody,
												Throwable error) {
											// A failed check request reports PAY_CANCEL rather
											// than failure.
											payCallback.onFinished(Constants.Pay.PAY_CANCEL,
													MyCommon.jsonMsg("查询订单失败 , 网络错误~"));
										}
									});
				}
			}, 1000);
		}

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * Wraps msg as {"msg": msg}; a put error is ignored and the empty object is returned.
	 */
	private JSONObject getJsonData(String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("msg", msg);
		} catch (Exception e) {
		}
		return json;
	}
}
