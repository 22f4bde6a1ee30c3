/*
 * Process-wide singleton that runs a payment in two stages. The first invokePay checks the login
 * data and stores the caller's callback. It then asks MiAction whether to pay through
 * MiSDKManager, the PayActivity picker or a WebViewActivity page. The picker or page then calls
 * the second invokePay, which gets the IPay from PayFactory and keeps it so that onActivityResult
 * and onResume can reach it. The isPay flag blocks a new order until it is cleared, either on the
 * MiSDKManager route or through setIsPay.
 */
package com.soldevan.sdk.union.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.mi.MiAction;
import com.soldevan.sdk.union.mi.MiSDKManager;
import com.soldevan.sdk.union.pay.product.IPay;
import com.soldevan.sdk.union.ui.webview.JavaInterface;
import com.soldevan.sdk.union.ui.webview.WebViewActivity;
import com.soldevan.sdk.union.util.HttpParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
	
	private static PayManager instance = new PayManager();
	/**
	 * The IPay from the latest second-stage call; onActivityResult and onResume do nothing while
	 * it is null.
	 */
	private IPay iPay;
	/**
	 * Callback of the latest accepted order; PayActivity reports its results through
	 * getPayCallback.
	 */
	private ICallback payCallback;
	private HashMap<String, Object> basicParams;
	private boolean isPay = false;
	
	public static PayManager getInstance() {
		return instance;
	}
	
	private PayManager() {
		
	}

    public void setIsPay(boolean isPay){
        this.isPay = isPay;
    }
	
	/**
	 * 发起支付
	 */
	public void invokePay(final Activity context, final HashMap<String, Object> params, final ICallback callback) {
        Log.d(params.toString());
        // The map must hold a non-null access_token; its value is then replaced with the logged-in
        // user's token.
        if (!params.containsKey(PayParams.ACCESS_TOKEN) || params.get(PayParams.ACCESS_TOKEN) == null) {	
			error(context, "用户 Token 为空，请重新登陆", callback);
			return;
		} else {
            params.put(PayParams.ACCESS_TOKEN,UserManager.getInstance().getUserInfo().getAccessToken());
        }

        String token = UserManager.getInstance().getUserInfo().getAccessToken();
        String u_name = UserManager.getInstance().getUserInfo().getUserName();
        String user_id = UserManager.getInstance().getUserInfo().getUid();
        // A blank token, user name or uid fails the payment with PAY_FAIL before any request is
        // made.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(u_name) || TextUtils.isEmpty(user_id)){
            error(context, "用户信息异常，请重新登陆", callback);
            return;
        }

            // The map now holds the user's token, so this writes the same value back, as a String.
            UserManager.getInstance().getUserInfo().setAccessToken(params.get(PayParams.ACCESS_TOKEN)+"");
        // While a payment is running, a new order is only logged, and its callback is never
        // called.
        if(isPay){
            Log.e("当前正在支付中 , 禁止多次打开支付界面");
        }else{
            isPay = true;
            payCallback = callback;
            basicParams = params;
            setPayParams(params);
            // The amount in fen goes to MiAction as text, and the reply decides the route.
            MiAction.getInstance().getIsQie(context,params.get(PayParams.AMOUNT)+"", new ICallback() {
                @Override
                public void onFinished(int retCode, JSONObject data) {
                    // A failed query carries no "content" object and counts as any other reply.
                    JSONObject content = data.optJSONObject("content");
                    String qie = content == null ? "" : content.optString("pay");
                    // Only QIE_SUCCESS together with pay "0" hands the order to the other SDK.
                    // Every other reply uses the picker screen or the web page.
                    if(retCode == Constants.Pay.QIE_SUCCESS && qie.equals("0")){
                        MiSDKManager.MiPay(context,params,callback);
                        // This route clears the flag here; the PayActivity route clears it through
                        // setIsPay(false) when that screen starts.
                        isPay = false;
                    }else{
                        // With the picker enabled, the order goes to PayActivity as JSON under
                        // ORDER_INFO.
                        if(SDKManager.getIsPayActivity()){
                            Intent intent = new Intent(context, PayActivity.class);
                            intent.putExtra(PayActivity.ORDER_INFO,HttpParam.map2JsonString(params));
                            context.startActivity(intent);
                        }else {
                            // The product name and user name are URL encoded in the query.
                            String HEADER_URL = "https://ipay.paygate.example/index/pay?";
                            // For example, type 1, rate 10 and amount 600 give
                            // "type=1&exchange_rate=10&total_fee=600&product=..."; type, rate and
                            // amount are added as they are.
                            String url = HEADER_URL + PayParams.TYPE + "=" + params.get(PayParams.TYPE)
                                    + "&" + PayParams.RATE + "=" + params.get(PayParams.RATE)
                                    + "&" + PayParams.AMOUNT + "=" + params.get(PayParams.AMOUNT)
                                    + "&" + PayParams.PRODUCT_NAME + "=" + Uri.encode(params.get(PayParams.PRODUCT_NAME) + "")
                                    + "&userName=" + Uri.encode(UserManager.getInstance().getUserInfo().getUserName())
                                    + "&sdk_version=3.0&sdk_type=xqsdk&my_sdk_version="+SDKManager.getInstance().getMySDKVersion();
                            Intent intent = new Intent(context,WebViewActivity.class);
                            Log.i("pay call , user info: " + UserManager.getInstance().getUserInfo());
                            Log.i("pay url: " + url);
                            Log.i("启动WebViewActivity..................................................");
                            intent.putExtra("PARAM_URL", url);
                            intent.putExtra("BASIC_PARAMS", HttpParam.map2JsonString(params));
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }

	}

        /**
         * Hands the order as a JSON string to JavaInterface's static setter before the route is
         * chosen.
         */
        private void setPayParams(HashMap<String, Object> params){
            Log.i("pay params: " + params);
            JavaInterface.setPayParams(HttpParam.map2JsonString(params));
        }

    /**
	 * 获取支付回调
	 */
	public ICallback getPayCallback() {
		return payCallback;
	}
	
	/**
	 * 支付实现
	 */
	public void invokePay(Activity context, PayFactory.PayType payType, JSONObject params, ICallback callback) {
		Log.i(getClass().getSimpleName() + ", invokePay(context, payType, prams), payType: " + payType + ", params: " + params);
		// A new IPay replaces the stored one on every call. With the picker enabled, the params
		// JSON becomes a map. Otherwise context must be a WebViewActivity, and its own
		// getPayParams map is passed on while the params argument is only logged.
		iPay = PayFactory.getInstance().getPay(payType);
		if (iPay != null) {
            if(SDKManager.getIsPayActivity()){
                Log.d(params.toString());
                iPay.invokePay(context, HttpParam.jsonToMap(params), callback);
            }else {
                Log.d(((WebViewActivity)context).getPayParams().toString());
                iPay.invokePay(context, ((WebViewActivity)context).getPayParams(), callback);
            }

		} else {
			// An unsupported type only shows a toast; the callback is not called.
			Toast.makeText(context, "不支持的支付类型", Toast.LENGTH_SHORT).show();
			Log.e("invalid pay type");
		}
	}
	
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		if (iPay != null) {
			iPay.onActivityResult(context, requestCode, resultCode, data);
		}
	}
	
	public void onResume(Context context) {
		if (iPay != null) {
			iPay.onResume(context);
		}
	}
	
	/**
	 * 提示错误并回调支付失败
	 */
	public void error(Activity context, String msg, ICallback callback) {
		// Shows msg and reports PAY_FAIL with {"msg": msg}; if building that JSON fails, a generic
		// message from MyCommon.jsonMsg is sent instead.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		JSONObject data = new JSONObject();	
		try {
			data.put("msg", msg);
			callback.onFinished(Constants.Pay.PAY_FAIL, data);
		} catch (JSONException e) {			
			e.printStackTrace();
			callback.onFinished(Constants.Pay.PAY_FAIL, MyCommon.jsonMsg("支付失败"));
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
		}	
	}
	
}
