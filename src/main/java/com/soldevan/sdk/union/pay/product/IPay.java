/*
 * Defines the hooks each payment class overrides and PayAction, which places orders with the pay
 * server. Subclasses store the caller's ICallback in payCallback during invokePay and report to it
 * later from asynchronous handlers. requestOrder builds URL-encoded JSON from the caller's params
 * and getExtraParam. It signs those strings with an MD5 digest, posts them to the pay URL for the
 * type, and reduces the reply to GET_ORDER_SUCCESS, GET_ORDER_FAIL or PAY_NET_WORK_ERROR.
 * mapPayType picks the response shape: whole response, order string, or an install check first.
 */
package com.soldevan.sdk.union.pay.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.network.AsyncHttpClientInstance;
import com.soldevan.sdk.union.network.COMMON_URL;
import com.soldevan.sdk.union.pay.PayFactory;
import com.soldevan.sdk.union.util.Cryptography;
import com.soldevan.sdk.union.util.HttpParam;
import com.soldevan.sdk.union.util.Time;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class IPay {
	
	public static final String TAG = "YOUYUN";
	/**
	 * Replaced by each new invokePay in a subclass; read later by that subclass's asynchronous
	 * result handlers.
	 */
	protected ICallback payCallback = null;
	
	/**
	 * Default no-op hooks; AliPay and CommonH5Pay override invokePay, and CommonH5Pay also
	 * overrides onResume to start polling.
	 */
	public void invokePay(Activity context, HashMap<String, Object> params, ICallback callback){
		
	}
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		
	}
	
	public void onResume(Context mContext) {
		
	}
	
	/**
	 * singleton instance of PayAction
	 *
	 */
	public static class PayAction{
		
		 /**
		  * Created eagerly when the class loads; it has no instance fields, so calls share no
		  * state here.
		  */
		 private static PayAction instance = new PayAction();
		 private PayAction() {}
		
		/** get singleton instance of PayAction */
		public static PayAction getInstance() {
			return instance;
		}
		
		/**
		 * 下单流程，参数由JS层传递 <br>
		 * sign使用秘钥加密<br>
		 * 微信支付 需要验证是否安装微信 <br>
		 * @param context
		 * @param payType
		 * @param params 参数由JS层传递
		 * @param callback
		 */
		public void requestOrder(final Activity context, final int payType, HashMap<String, Object> params, final ICallback callback){
			Log.i("IPay, requestOrder, params from web: "+params);
			
			// Read once so the signed message and the posted time parameter carry the same value.
			final String time = Time.unixTime();
			final String appID = SdkInfo.getInstance().getAppKey();
			HashMap<String, Object> extraData = getExtraParam();
			String extraString = HttpParam.map2JsonURLEncodeString(extraData);
			
			// Step-2: order_data对象转json, urlencode
			String orderString = HttpParam.map2JsonURLEncodeString(params);
			
			// Step-3: 生成签名sign
			String message;

			// The signed text has a fixed key order, e.g.
			// order_data=<enc>&extra_data=<enc>&jh_app_id=<id>&jh_sign=<paySign>&time=<t>; any
			// exception while building it ends the request with GET_ORDER_FAIL and no network
			// call.
			try {
				message = "order_data="+orderString+"&extra_data="+extraString+"&jh_app_id="+appID+"&jh_sign="
				+SDKManager.getInstance().getPaySign()+"&time="+time;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("requestOrder error: " + e.getMessage());
				callback.onFinished(Constants.Pay.GET_ORDER_FAIL, MyCommon.jsonMsg("下单失败,订单异常"));
				return;
			}
			// The pay sign from SDKManager only goes into the digest; it is not posted as its own
			// parameter.
			final String sign = Cryptography.md5(message);
			
			// Step-4: POST提交下单接口
			RequestParams requestParams = new RequestParams();
			requestParams.put("extra_data", extraString);
			requestParams.put("order_data", orderString);
			requestParams.put("sign", sign);
			// Only the MIPAY type adds xtype=2 to the request.
			if(payType==Constants.Pay.Type.MIPAY){
				requestParams.put("xtype", 2);
			}
			requestParams.put("type", payType);
			requestParams.put("jh_app_id", appID);
			requestParams.put("time", time);
			requestParams.put("wx_app_id", SdkInfo.getInstance().getWXID());
			
			Log.i("orderParams: "+params);
			Log.i("extraParams: "+extraData);
			Log.i("requestParams: "+requestParams);
			Log.i("sign: "+sign);
			
			// The type code is appended as text to the base pay URL, e.g. type 20 gives the base
			// URL followed by "20".
			String url = COMMON_URL.getPayUrl("PAY_URL") + payType;
			AsyncHttpClientInstance.post(url, requestParams, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String jsonData) {
					Log.i("requestOrder, server response: "+jsonData);
					
					JSONObject response;
					try {
						response = new JSONObject(jsonData);

						// optInt falls back to 0 when "ret" is missing or not a number, and that 0
						// is compared with CODE_OK like any other value.
						if(response.optInt("ret", 0)==Constants.Server.CODE_OK){//请求下单成功
							// ZWX_PAY returns the whole response after the install check, UNKNOWN
							// returns it unchanged, and every other listed type gets a new object
							// holding only "order".
							if(mapPayType(payType)==PayFactory.PayType.ZWX_PAY){//微信支付
								//验证微信客户端是否存在
								if(isWeixinAvilible(context)){
									callback.onFinished(Constants.Pay.GET_ORDER_SUCCESS, response);
								}else{
									JSONObject data = new JSONObject();
									data.put("msg", "请确认 是否已安装微信客户端");
									callback.onFinished(Constants.Pay.GET_ORDER_FAIL, data);
								}
							}else if(mapPayType(payType)==PayFactory.PayType.UNKNOWN){
								callback.onFinished(Constants.Pay.GET_ORDER_SUCCESS, response);
							}else{
								JSONObject data = new JSONObject();
								// getString throws when "content" is missing, which goes to the
								// catch branch and reports the generic order-failure message.
								data.put("order", response.getString("content"));
								callback.onFinished(Constants.Pay.GET_ORDER_SUCCESS, data);
							}
						}else{
						// Passes the server's msg on; a missing msg also throws and reaches the
						// generic failure message.
						JSONObject data = new JSONObject();
						data.put("msg", response.getString("msg"));
						callback.onFinished(Constants.Pay.GET_ORDER_FAIL, data);
						}
						
					} catch (Exception e) {
						callback.onFinished(Constants.Pay.GET_ORDER_FAIL, MyCommon.jsonMsg("下单失败,订单异常"));
					}
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String errorBody, Throwable exception) {
					exception.printStackTrace();
					Log.e("connect to server fail"
						+", header: "+headers
						+"\n, errorBody: "+errorBody
						+", exception: "+exception.getMessage());
					
					// Transport failures report PAY_NET_WORK_ERROR rather than GET_ORDER_FAIL, so
					// callers handle them in their default branch.
					callback.onFinished(Constants.Pay.PAY_NET_WORK_ERROR, MyCommon.jsonMsg("网络异常~"));
				}
				
			});
		}
		
		/**
		 * Rebuilt from SDKManager on each call, so device and channel values are read fresh for
		 * every order.
		 */
		public HashMap<String, Object> getExtraParam(){
			HashMap<String, Object> extraData = new HashMap<String, Object>();
			extraData.put("jh_channel", SDKManager.getInstance().getChannelId());
			extraData.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
			extraData.put("imei", SDKManager.getInstance().getIMEI());
			extraData.put("os", "Android");
			extraData.put("device_id", SDKManager.getInstance().getDeviceId());
			extraData.put("ad_id", SDKManager.getInstance().getADID());
			extraData.put("and_id", SDKManager.getInstance().getAndroidID());
			extraData.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
			extraData.put("android_version", SDKManager.getInstance().getAndroidVersion());
			Log.d("==== IPay getExtraParam: "+extraData);
			return extraData;
		}

		/**
		 * Returns orderData unchanged; context is not used.
		 */
		public Bundle getOrderParam(Activity context, Bundle orderData){
			return orderData;
		}

		/**
		 * Codes without a case map to UNKNOWN; for example, 4 has no case, so requestOrder passes
		 * the server's whole response to the caller.
		 */
		final PayFactory.PayType mapPayType(int payType) {
			PayFactory.PayType type = null;
			switch (payType) {
				case 0:
					type = PayFactory.PayType.ALIPAY;
					break;
				case 1:
					type = PayFactory.PayType.TEN_PAY;
					break;
				case 2:
					type = PayFactory.PayType.UNION_PAY;
					break;
				case 3:
					type = PayFactory.PayType.WANYIN_PAY;
					break;
				case 5:
					type = PayFactory.PayType.YIBAO_PAY;
					break;
				case 6:
					type = PayFactory.PayType.WEIXIN_PAY;
					break;
				case 7:
					type = PayFactory.PayType.LIAOLIAO_PAY;
					break;
				case 20:
					type = PayFactory.PayType.ZWX_PAY;
					break;
				default:
					type = PayFactory.PayType.UNKNOWN;
					break;
			}
			return type;
		}

		/**
		 * Returns true at the first installed package named com.tencent.mm; a null package list or
		 * no match returns false.
		 */
		public static boolean isWeixinAvilible(Context context) {   
			final PackageManager packageManager = context.getPackageManager();// 获取packagemanager   
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息   
			if (pinfo != null) {   
				for (int i = 0; i < pinfo.size(); i++) {   
					String pn = pinfo.get(i).packageName; 
					if (pn.equals("com.tencent.mm")) {
						return true;   
					}     
				}		
			}				
			return false;   
		}

	}
	
}
