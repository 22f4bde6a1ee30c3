/*
 * Demo screen that drives the union SDK end to end. onCreate initialises UnionSDK, and MiLogin
 * opens the SDK login. Its callback takes the authorize_code, shows the float widget and posts a
 * signed request to the token endpoint. A successful reply fills the static accessToken, uid and
 * userName, which onLoginRsp then reports back to UnionSDK and MiPay sends with each order. Until
 * a login has completed, MiPay carries the initial test token. The two Mi listener methods only
 * answer the platform's own login and pay results.
 */
package com.soldevan.sdk.union.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ibingniao.loopj.android.http.AsyncHttpClient;
import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.soldevan.h5sdk.R;
import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.common.Security;
import com.soldevan.sdk.union.common.TimeUtil;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.ActionType;
import com.soldevan.sdk.union.util.Time;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class TestActivity extends Activity implements OnLoginProcessListener,OnPayProcessListener{
	
	private static final String ACCESS_TOKEN_URL = "https://oauth.example/oauth/token";
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * Overwritten by the token reply in accessUserInfo and read by MiPay and onLoginRsp; being
	 * static, the value is shared by every instance of this screen.
	 */
	static String accessToken = "test_access_token";
	static String uid = "test_uid";
	private static String userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		// Runs when the screen is created, so UnionSDK is set up before the button handlers below
		// call into it.
		UnionSDK.getInstance().init(this, SdkInfo.PORTRAIT, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
			}
		});
	}


	/**
	 * The single View parameter matches the form a layout onClick attribute calls.
	 */
	public void MiLogin(View view){
		UnionSDK.getInstance().invokeAction(this, ActionType.LOGIN, null, new ICallback() {
			
			@Override
			public void onFinished(int retCode, JSONObject data) {
				// A cancelled login (back on the login screen) comes with no data: nothing to do.
				if (data == null) {
					return;
				}
				// optString turns a missing authorize_code into an empty string, and that value is
				// still posted.
				String authorize_code = data.optString("authorize_code");
				Log.d("authorize_code: "+authorize_code);
				UnionSDK.getInstance().onShowFloatWidget(TestActivity.this);
				accessUserInfo(authorize_code);
			}
		});
	}
	
	public void MiSwitchAccount(View view){

	}

	
	public void MiPay(View view){
		// Values go in as Objects: total_fee and exchange_rate are boxed Integers, and cp_trade_no
		// has whatever type Time.unixTime returns.
		HashMap<String, Object> payParams = new HashMap<String, Object>();
		payParams.put("cp_trade_no", Time.unixTime());
		payParams.put("server_id", "test_server_id");
		payParams.put("app_role_id", "role_id_test");
		payParams.put("app_role_name", "role_name_中文_test");
		payParams.put("access_token", accessToken);
		payParams.put("total_fee", 100);
		payParams.put("exchange_rate", 10);
		payParams.put("body", "春节优惠包");
		payParams.put("product_id", "product_id_test");
		payParams.put("product", "test_月卡_2");
		payParams.put("notify_url", "http://www.notify_test.com/notify");
		UnionSDK.getInstance().onPay(this, payParams, new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				// Pay results from the union SDK are success, fail and cancel; any other
				// code is ignored.
				if(retCode == Constants.Pay.PAY_SUCCESS){
					Log.i("union sdk pay success");
				}else if(retCode == Constants.Pay.PAY_FAIL){
					Log.i("union sdk pay fail");
				}else if(retCode == Constants.Pay.PAY_CANCEL){
					Log.i("union sdk pay cancel");
				}
			}
		});

	}

	@Override
	public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
	}


	@Override
	public void finishPayProcess(int code) {
		// Each listed platform code shows its own demo toast; any other code falls to the default
		// failure toast.
		switch (code) {
		case 0:
			Toast.makeText(this, "demo---购买成功", Toast.LENGTH_SHORT).show();
			break;
		case -18004:
			Toast.makeText(this, "demo---取消购买", Toast.LENGTH_SHORT).show();
			break;
		case -18003:
			Toast.makeText(this, "demo---购买失败", Toast.LENGTH_SHORT).show();
			break;
			
		case -18006:
			Toast.makeText(this, "demo---操作正在进行中", Toast.LENGTH_SHORT).show();
			break;
			
		default:
			Toast.makeText(this, "demo---购买失败default", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	private void accessUserInfo(String authorize_code){
		String time = TimeUtil.unixTimeString();
		String jh_code =  "YOUR_JH_SIGN";
		// The signed string fixes the order authorize_code, app_key, jh_sign, time. For example,
		// code abc at time 12345 hashes
		// authorize_code=abc&app_key=<key>&jh_sign=YOUR_JH_SIGN&time=12345. jh_sign is part of the
		// hash but is not among the posted fields.
		String sign = Security.generateMD5String("authorize_code="+authorize_code+"&app_key="+ SdkInfo.getInstance().getAppKey()+"&jh_sign="+jh_code+"&time="+time);
		RequestParams data = new RequestParams();
		data.put("authorize_code", authorize_code);
		data.put("app_key", SdkInfo.getInstance().getAppKey());
		data.put("time", time);
		data.put("sign", sign);
		asyncHttpClient.post(ACCESS_TOKEN_URL, data, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String jsonData) {
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					// A reply without ret_code counts as 1, so content is read anyway. If content
					// or one of its fields is missing, getJSONObject or getString throws; the
					// catch only prints the trace, and the earlier token and uid stay.
					int ret = jsonObject.optInt("ret_code",1);
					if(ret == 1){
						JSONObject jo = jsonObject.getJSONObject("content");
						accessToken = jo.getString("access_token");
						uid = jo.getString("user_id");
						userName = jo.getString("user_name");
						// Reached only after all three fields were read, so UnionSDK gets a uid
						// and token from the same reply.
						onLoginRsp();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
								  Throwable e) {
			}
		});
	}
	
	/**
	 * Hands UnionSDK the uid and access_token from the last token reply, or the initial test
	 * values; the result callback is ignored.
	 */
	public void onLoginRsp(){
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid);
		info.put("access_token", accessToken);
		UnionSDK.getInstance().onLoginRsp(info,new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
			}
		});
	}

}
