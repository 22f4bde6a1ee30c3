/*
 * Runs an Alipay payment in two stages and reports one result code to the caller's ICallback.
 * invokePay asks PayAction.requestOrder for an order and, on GET_ORDER_SUCCESS, passes the "order"
 * string to invokeAlipay. invokeAlipay runs PayTask.pay on a new thread and posts the raw result
 * string to payHandler. payHandler parses it with PayResult and maps resultStatus to PAY_SUCCESS,
 * PAY_UNKNOWN, PAY_CANCEL or PAY_FAIL. The inherited payCallback field, set in invokePay, is the
 * state the request callback and the handler share.
 */
package com.soldevan.sdk.union.pay.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.util.alipay.PayResult;

import java.util.HashMap;

import org.json.JSONObject;

public class AliPay extends IPay {
	
	/**
	 * Values for Message.what; SDK_PAY_FLAG marks a message whose obj is the raw result string
	 * returned by PayTask.pay.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Created during field initialization with no Looper argument, so it binds to the Looper of
	 * the thread that constructs AliPay; that thread must have one, and the callback runs on it
	 * rather than on the pay thread.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					Log.d("alipay payResult: "+payResult);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功
					String memo = payResult.getMemo();
					
					if (TextUtils.equals(resultStatus, "9000")) {
						Log.d("alipay success");
						//如果进这个判断，客户端肯定认为支付成功
						payCallback.onFinished(Constants.Pay.PAY_SUCCESS, null);
					}else {
						// Every non-success status carries this object; msg holds the memo, or an
						// empty string when the memo is null or empty.
						JSONObject data = new JSONObject();
						try {
							if(!TextUtils.isEmpty(memo)){
								data.put("msg", memo);
							} else {
								data.put("msg", "");
							}
						} catch (Exception e) {}
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							//有可能支付成功，可用超时订单轮询来确认是否成功
							Log.d( "alipay in process");
							payCallback.onFinished(Constants.Pay.PAY_UNKNOWN, data);
						} else if(TextUtils.equals(resultStatus, "6001")){
							Log.d( "alipay fail");
							payCallback.onFinished(Constants.Pay.PAY_CANCEL, data);
						}else {
							//如果客户端认为支付失败，有可能支付成功，后台通知会通知游戏，从而发货
							Log.d( "alipay fail");
							payCallback.onFinished(Constants.Pay.PAY_FAIL, data);
						}
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					Log.d("alipay, check result");
					break;
				}
				default:
					Log.d("alipay fail.");
					break;
			}
		};
	};
	
	@Override
	public void invokePay(final Activity context, HashMap<String, Object> params, ICallback callback) {
		Log.i(getClass().getSimpleName()+", invokePay, params: "+params);
		// Kept in the inherited field so payHandler, which runs after the asynchronous order
		// request and payment, reports to the same callback.
		payCallback = callback;
		//1. 请求下单接口
		PayAction.getInstance().requestOrder(context, Constants.Pay.Type.ALIPAY, params, new ICallback(){
			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i(AliPay.class.getSimpleName()+", requestOrder, retCode: "+retCode+", data: "+data);
				switch (retCode) {
				case Constants.Pay.GET_ORDER_SUCCESS: {// 成功请求下单接口
					// optString yields an empty string if the key is absent; requestOrder stores
					// the server's content under "order" for pay types it maps to a listed code.
					String payInfo = data.optString("order");
					//2. 发起充值
					invokeAlipay(context, payInfo);
				}
					break;
				case Constants.Pay.GET_ORDER_FAIL: {
					payCallback.onFinished(Constants.Pay.PAY_FAIL, data);
				}
					break;
				default: {
					// Covers PAY_NET_WORK_ERROR from requestOrder's onFailure and any other
					// unlisted code.
					payCallback.onFinished(Constants.Pay.PAY_NET_WORK_ERROR, MyCommon.jsonMsg("网络异常~"));
				}
					break;
				} // end switch
			}
		});
	}
	
	/**
	 * Not used for AliPay.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		
	}
	
	private void invokeAlipay(final Activity context, final String payInfo){
		Log.i(getClass().getSimpleName()+", invokeAlipay, payInfo: "+payInfo);
		
		// PayTask.pay blocks until the payment flow returns, so it runs off the calling thread,
		// and its result reaches payCallback only through payHandler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(context);
				Log.d("bigun: " + alipay.getVersion());
				
				String result = alipay.pay(payInfo, false);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
}
