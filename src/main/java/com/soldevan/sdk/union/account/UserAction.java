/*
 * Sends account requests to an HTTPS auth service (password and token login, registration,
 * quick-registration credentials, SMS codes, password changes, phone bind and unbind, and
 * real-name submission and lookup) and reports each outcome through an ICallback as an integer
 * result code plus a small JSONObject. Most methods follow one path: read the app key, channel and
 * device details from SDKManager, fill RequestParams, often MD5 a query-style string of the same
 * values plus a Unix timestamp, post through AsyncHttpClientInstance, then read the response's
 * "ret" field to pick a success or failure code. Every request is asynchronous, so the method
 * returns before its callback runs. unBindTel reads the access token held by UserManager, so user
 * info must already be stored there before it is called.
 */
package com.soldevan.sdk.union.account;

import android.text.TextUtils;

import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.iapi.IUserAction;
import com.soldevan.sdk.union.network.AsyncHttpClientInstance;
import com.soldevan.sdk.union.network.RetryRequest;
import com.soldevan.sdk.union.util.Cryptography;
import com.soldevan.sdk.union.util.HttpParam;
import com.soldevan.sdk.union.util.Time;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eagerly created singleton reached through getInstance(); it holds no per-request state, so one
 * instance can serve overlapping requests whose results come back through their own callbacks.
 */
public class UserAction implements IUserAction {
	private static final String TAG = "UNION_SDK";
	/**
	 * Built when the class loads, so getInstance() never returns null and needs no locking.
	 */
	private static UserAction instance = new UserAction();
	/**
	 * Form-field and signing key names shared by the request builders below; the field names must
	 * match what the auth service reads.
	 */
	public static class PARAMS {
		public final static String USER_NAME = "user_name";
		public final static String USERNAME = "username";
		public final static String CURRENT_PASSWORD = "cur_password";
		public final static String NEW_PASSWORD = "new_password";
		
		public final static String TIME = "time";
		public final static String TOKEN = "access_token";
		public final static String SIGN = "sign";
		public final static String TEL_NUM = "tel_num";
		public final static String CODE = "code";
		
		public final static String SMS_LOGIN = "smslogin";
		public final static String SMS_REG = "smsreg";
		
		//短信验证码
        public final static String TYPE_BIND = "bind";
        public final static String TYPE_UNBIND = "unbind";
        public final static String TYPE_RESET = "reset";
        
        /**
         * Key name that several signing strings below embed literally as "jh_sign=" rather than
         * through this constant.
         */
        public final static String SALT = "jh_sign";
        public final static String ID_CARD = "id";
        public final static String NAME = "name";
        
        public final static String TYPE = "type";
	}
	/**
	 * Returns the single shared instance; the constructor is private, so this is the only way to
	 * get one.
	 */
	public static UserAction getInstance() {
		return instance;
	}

	private UserAction() {
		
	}

	private static UserInfo userInfo;
	
	/**
	 * Password login: posts app key, channel, user name, password and timestamp, and on "ret"
	 * equal to CODE_OK passes the returned token to the callback inside
	 * UserInfo.makeLoginResponse. Network errors, non-OK codes and parse errors all end in
	 * LOGIN_FAIL, each with a different "msg".
	 */
	@Override
	public void login(final String userName, final String password , final ICallback callback) {	
		String jh_app_id = SDKManager.getInstance().getAppKey();
		String jh_channel = SDKManager.getInstance().getChannelId();
		// Unix timestamp from Time; the same value goes into the MD5 input and into the "time"
		// field, so both must come from this one call.
		String time = Time.unixTime();

		// The user name and password are concatenated without URL-encoding.
		String paramString = "jh_app_id=" + jh_app_id + "&jh_channel=" + jh_channel + "&password=" + password
				+ "&user_name=" + userName + "&time=" + time;
		// 生成签名
		String sign = Cryptography.md5(paramString);
		
		// Fields are sent as form parameters; the order of put calls does not matter to the
		// request, unlike the order in the signing string.
		RequestParams params = new RequestParams();
		params.put("jh_app_id", jh_app_id);
		params.put(PARAMS.USER_NAME,  userName);
		params.put("jh_channel", jh_channel);
		params.put("password",   password);
		params.put(PARAMS.TIME, time);

		Log.i("sign: " + sign);

		String requestUrl = "https://auth.union-sdk.example/oauth/authorize";
		Log.d(requestUrl);
		// post_2 takes an extra label argument ("login" here) that plain post does not.
		AsyncHttpClientInstance.post_2(requestUrl, params, "login" , new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				Log.e("request to server fail. \nstatusCode=" + statusCode + "\nresponseString=" + responseString);
				// Network or HTTP failure: the callback gets LOGIN_FAIL with a fixed network-error
				// message built by jsonData.
				callback.onFinished(Constants.User.LOGIN_FAIL, jsonData("网络异常~"));

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String jsonData) {
				
				android.util.Log.i(TAG, "statusCode: " + statusCode
						+ ", json response: " + jsonData);
				
				try {
					// 解析登录结果					
					JSONObject json = new JSONObject(jsonData);
					
					// A missing or non-numeric "ret" reads as 0 rather than throwing, so such a
					// reply is judged only by its comparison with CODE_OK.
					int ret = json.optInt("ret", 0);
				
					//登录成功
					if(ret == Constants.Server.CODE_OK) {
						// getString throws if "content" is absent even when ret is OK; the catch
						// below then reports LOGIN_FAIL instead of success.
						String accessToken = json.getString("content");
						// 回调登录成功
						callback.onFinished(Constants.User.LOGIN_SUCCESS, UserInfo.makeLoginResponse(null ,userName ,accessToken));	
					}else {
						//登录失败
						JSONObject object = new JSONObject();
						// The server's own "msg" is passed on when present; otherwise a fixed
						// login-failed text is used.
						object.put("msg", json.optString("msg", "~登录失败~"));
						callback.onFinished(Constants.User.LOGIN_FAIL, object);					
					}			
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("parser server response json exception, error=" + e.getMessage());
					// Reached on malformed JSON or a missing "content"; the callback still fires
					// exactly once, with LOGIN_FAIL.
					callback.onFinished(Constants.User.LOGIN_FAIL, jsonData("登录失败"));
				}
			}
		});
	}
	
	/**
	 * 使用token登录
	 * 
	 * @param userName
	 * @param token
	 * @param callback
	 */
	public void tokenLogin(final String userName, final String token , final ICallback callback) {
		// Token login: sends the stored access token and channel id with no timestamp or
		// signature, then handles the reply exactly as login does. The userName argument is not
		// sent; it is only copied into the success response.
		RequestParams params = new RequestParams();
       params.put(PARAMS.TOKEN, token);
       params.put("jh_channel_id", SDKManager.getInstance().getChannelId());
		Log.d("使用token登录");
		// Same LOGIN_FAIL and LOGIN_SUCCESS mapping and the same "login" label as password login,
		// so callers can treat both replies alike.
		AsyncHttpClientInstance.post_2("https://auth.union-sdk.example/oauth/tokenAuthorize", params, "login" , new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				Log.e("request to server fail. \nstatusCode=" + statusCode + "\nresponseString=" + responseString);
				callback.onFinished(Constants.User.LOGIN_FAIL, jsonData("网络异常~"));

			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String jsonData) {
				
				android.util.Log.i(TAG, "statusCode: " + statusCode + ", json response: " + jsonData);
				
				try {
					// 解析登录结果					
					JSONObject json = new JSONObject(jsonData);
					
					int ret = json.optInt("ret", 0);
				
					//登录成功
					if(ret == Constants.Server.CODE_OK) {
						String accessToken = json.getString("content");
						// 回调登录成功
						callback.onFinished(Constants.User.LOGIN_SUCCESS, UserInfo.makeLoginResponse(null ,userName ,accessToken));	
					}else {
						//登录失败
						JSONObject object = new JSONObject();
						object.put("msg", json.optString("msg", "~登录失败~"));
						callback.onFinished(Constants.User.LOGIN_FAIL, object);					
					}			
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("parser server response json exception, error=" + e.getMessage());
					callback.onFinished(Constants.User.LOGIN_FAIL, jsonData("登录失败"));
				}
			}
		});
	}
	

	/**
	 * 拼接信息
	 * @param msg
	 * @return
	 */
	public JSONObject jsonData(String msg) {
		// Builds {"msg": text}; a null or empty msg yields {"msg": ""} instead of omitting the
		// key, so readers can always find "msg".
		JSONObject json = new JSONObject();
		try{
		// "msg" is set to "" first, so the key exists even if the next put is skipped.
		json.put("msg", "");
		if(  !TextUtils.isEmpty(msg)) {
			json.put("msg", msg );
		}
		}catch(Exception e){}

		return json;
	}

	@Override
	public void logout() {

	}

	@Override
	public void switchAccount() {

	}

	/**
	 * Account registration: sends credentials, timestamp, signature and a JSON blob of device
	 * details, choosing one of two endpoints by isPointS. On success it echoes the user name and
	 * password back in the callback data, not anything the server returned.
	 */
	@Override
	public void signUp(String userName, String password , boolean isPointS , final ICallback callback) {
		// App key and channel are read once here and reused in both the signing string and the
		// form fields, so the two always agree.
		String jh_app_id = SDKManager.getInstance().getAppKey();
		String jh_channel = SDKManager.getInstance().getChannelId();
		String time = Time.unixTime();
		
		// 最终需要上传服务器的设备信息附加内容
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Ten device and SDK fields gathered from SDKManager; getDeviceInfo below builds the same
		// map.
		map.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
		map.put("android_version", SDKManager.getInstance().getAndroidVersion());
		map.put("device_id", SDKManager.getInstance().getDeviceId());
		map.put("device_name", SDKManager.getInstance().getDeviceName());
		map.put("imei", SDKManager.getInstance().getIMEI());
		map.put("ad_id", SDKManager.getInstance().getADID());
		map.put("and_id", SDKManager.getInstance().getAndroidID());
		map.put("os", "Android");
		map.put("jh_channel", SDKManager.getInstance().getChannelId());
		map.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
		// The device map is serialized to JSON and sent as "extra_data" unencoded, while the
		// signing string below uses its URL-encoded form.
		String extra = HttpParam.map2JsonString(map);
		android.util.Log.d(TAG, "extra: " + extra);
		
		// Serializes the same map a second time purely for the log line that follows.
		String map2JsonString = HttpParam.map2JsonString(map);
		android.util.Log.d(TAG, "map2JsonString: " + map2JsonString);

		// Stays null only if encoding throws; UTF-8 is a charset every Java platform must support,
		// so the catch is not reached in practice.
		String paramString = null;
		try {
			// Keys run in alphabetical order (extra_data, jh_app_id, jh_channel, jh_sign,
			// password, time, user_name). The fixed jh_sign value is hashed but never sent as a
			// field, so only the digest carries it. Password and user name are not URL-encoded
			// here.
			paramString = "extra_data=" + URLEncoder.encode(HttpParam.map2JsonString(map),"UTF-8")
					+ "&jh_app_id=" + URLEncoder.encode(jh_app_id,"UTF-8")
					+ "&jh_channel=" + URLEncoder.encode(jh_channel,"UTF-8")
					+ "&jh_sign=YOUR_JH_SIGN&password=" + password
					+ "&time=" + URLEncoder.encode(time,"UTF-8")
					+ "&user_name=" + userName;
		} catch (UnsupportedEncodingException e) {
			// Only logged; the method goes on to hash paramString as it stands.
			e.printStackTrace();
		}

		// 生成签名
		final String sign = Cryptography.md5(paramString);

		// Form values are raw and unencoded; the HTTP client does the form encoding, which differs
		// from the hand-encoded signing string above.
		RequestParams params = new RequestParams();
		params.put("jh_app_id", jh_app_id);
		params.put("jh_channel", jh_channel);
		// Raw JSON of the device map, not the URL-encoded text that was hashed.
		params.put("extra_data", extra);
		params.put(PARAMS.USER_NAME, userName);
		params.put("password", password);
		params.put(PARAMS.TIME, time);
		params.put(PARAMS.SIGN, sign);

		// Default endpoint; the isPointS flag below switches to the "/slave" variant.
		String url = "https://auth.union-sdk.example/user/userRegV3";
		// The caller decides this flag; it is not worked out from userName here.
		if (isPointS) {
			url = "https://auth.union-sdk.example/user/userRegV3/slave";
		}
		Log.d(url);
		// Labelled "sign_up"; network errors map to SIGN_UP_FAIL with a network message.
		AsyncHttpClientInstance.post_2(url, params, "sign_up", new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

				android.util.Log.d(TAG, "sign up request fail. \nstatusCode: " + statusCode + "\nresponseString: " + responseString + "\nerror: " + throwable);
				callback.onFinished(Constants.User.SIGN_UP_FAIL, MyCommon.jsonMsg("网络出错啦~"));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String jsonData) {

				android.util.Log.d(TAG, "server response: " + jsonData);

				try {
					JSONObject json = new JSONObject(jsonData);

					// A missing "ret" reads as 0, so it is handled only by its comparison with
					// CODE_OK.
					int ret = json.optInt("ret", 0);

					// Success is judged only by "ret"; nothing is read from the response body on
					// this path.
					if (ret == Constants.Server.CODE_OK) {// 注册成功					
						// Result data is the caller's own user name and password, so the caller
						// can log in right away with them.
						JSONObject data = new JSONObject();
						data.put("user_name", userName);
						data.put("password", password);

						android.util.Log.i(TAG, "user_name: " + userName);

						callback.onFinished(Constants.User.SIGN_UP_SUCCESS, data);
					} else {// 注册失败						
						JSONObject object = new JSONObject();
						object.put("msg", json.optString("msg", "注册失败"));
						callback.onFinished(Constants.User.SIGN_UP_FAIL, object);
					}
				} catch (Exception e) {
					
					android.util.Log.d(TAG, "sign up parse server json data exception, error=" + e.getMessage());
					e.printStackTrace();
					// JSON parse errors also report SIGN_UP_FAIL, with a message separate from the
					// network-error case.
					callback.onFinished(Constants.User.SIGN_UP_FAIL, MyCommon.jsonMsg("注册异常~"));
				}
			}
		});
	}

	/**
	 * Quick registration: asks the server for a generated user name and password, signed with the
	 * device blob and a timestamp, and returns them in the same {"user_name","password"} shape
	 * that signUp produces. Failures reuse the SIGN_UP_FAIL code.
	 */
	@Override
	public void getQuickSignUpInfo(final ICallback callback) {
		String jh_app_id = SDKManager.getInstance().getAppKey();
		String jh_channel = SDKManager.getInstance().getChannelId();
		String time = Time.unixTime();
		
		// 最终需要上传服务器的设备信息附加内容
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
		map.put("android_version", SDKManager.getInstance().getAndroidVersion());
		map.put("device_id", SDKManager.getInstance().getDeviceId());
		map.put("device_name", SDKManager.getInstance().getDeviceName());
		map.put("imei", SDKManager.getInstance().getIMEI());
		map.put("ad_id", SDKManager.getInstance().getADID());
		map.put("and_id", SDKManager.getInstance().getAndroidID());
		map.put("os", "Android");
		map.put("jh_channel", SDKManager.getInstance().getChannelId());
		map.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
		// Serialized once and reused for both the signing string and the "extra_data" field.
		String extra = HttpParam.map2JsonString(map);
		android.util.Log.d(TAG, "extra: " + extra);

		String paramString = null;
		try {
			// Alphabetical key order: extra_data, jh_app_id, jh_channel, jh_sign, time; every sent
			// value is URL-encoded, and jh_sign is hashed but not sent.
			paramString = "extra_data=" + URLEncoder.encode(extra,"UTF-8")
					+ "&jh_app_id=" + URLEncoder.encode(jh_app_id,"UTF-8")
					+ "&jh_channel=" + URLEncoder.encode(jh_channel,"UTF-8")
					+ "&jh_sign=YOUR_JH_SIGN&time=" + URLEncoder.encode(time,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 生成签名
		final String sign = Cryptography.md5(paramString);

		// Same fields as the signing string except jh_sign, plus the digest itself under "sign".
		RequestParams params = new RequestParams();
		params.put("jh_app_id", jh_app_id);
		params.put("jh_channel", jh_channel);
		params.put("extra_data", extra);
		params.put(PARAMS.TIME, time);
		params.put(PARAMS.SIGN, sign);

		// The endpoint comes from RetryRequest rather than a literal.
		String url = RetryRequest.getInstance().getSign_Up_Info_Url();
		Log.d("一键注册请求地址:"+url+"--- 请求参数:"+params);
		AsyncHttpClientInstance.post_2(url, params, "get_sign_up_info", new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

				android.util.Log.d(TAG, "sign up request fail. \nstatusCode: " + statusCode + "\nresponseString: " + responseString + "\nerror: " + throwable);
				callback.onFinished(Constants.User.SIGN_UP_FAIL, MyCommon.jsonMsg("获取注册信息失败~"));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String jsonData) {

				android.util.Log.d(TAG, "server response: " + jsonData);

				try {
					JSONObject json = new JSONObject(jsonData);

					// A missing "ret" reads as 0 and is then judged only by the CODE_OK
					// comparison.
					int ret = json.optInt("ret", 0);

					if (ret == Constants.Server.CODE_OK) {
						// content 格式为 "用户名|密码"
						String content = json.getString("content");
						// split takes a regular expression, so the pipe is escaped; an unescaped
						// "|" would split between every character. For example "u123|p456" becomes
						// ["u123","p456"].
						String[] contentarr = content.split("\\|");
						// Splitting "u123|p456" leaves "u123" at index 0 as the user name.
						String userName = contentarr[0];
						// Content with no "|" yields a one-element array, so this index throws and
						// the catch reports SIGN_UP_FAIL.
						String password = contentarr[1];
						
						JSONObject data = new JSONObject();
						data.put("user_name", userName);
						data.put("password", password);

						android.util.Log.i(TAG, "user_name: " + userName);

						callback.onFinished(Constants.User.SIGN_UP_SUCCESS, data);
					} else {
						JSONObject object = new JSONObject();
						object.put("msg", json.optString("msg", "木有加载粗来"));
						callback.onFinished(Constants.User.SIGN_UP_FAIL, object);
					}
				} catch (Exception e) {
					
					android.util.Log.d(TAG, "sign up parse server json data exception, error=" + e.getMessage());
					e.printStackTrace();
					// Reached on bad JSON, a missing "content" or content without a "|" separator.
					callback.onFinished(Constants.User.SIGN_UP_FAIL, MyCommon.jsonMsg("获取注册信息异常~"));
				}
			}
		});
	}
	
	
	@Override
	public void quitSignUp(ICallback callback) {
		

	}

	/**
	 * Asks the server to send an SMS code to telNumber. The type string (for example
	 * PARAMS.TYPE_BIND, TYPE_UNBIND or TYPE_RESET) is sent and signed as given. On success the
	 * callback data holds the response "content" under "sms_code".
	 */
	@Override
	public void requestSMSCode(String telNumber, String type, final ICallback callback) {
		String time = Time.unixTime();
		String jh_app_id = SDKManager.getInstance().getAppKey();
		
		// Literal included in the hashed text but never sent as a field.
		String jh_sign = "YOUR_JH_SIGN";
		String message = null;
		try {
			// Signing order here is jh_app_id, tel_num, type, jh_sign, time, which is not
			// alphabetical. Only jh_app_id is URL-encoded.
			message = "jh_app_id=" + URLEncoder.encode(jh_app_id,"UTF-8") + "&tel_num=" + telNumber + "&type=" + type + "&jh_sign=" + jh_sign + "&time=" + time;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String sign =  Cryptography.md5(message);

		android.util.Log.i(TAG, "sign: " + sign);

		// Sends app key, phone, type, timestamp and signature; the channel is not sent.
		RequestParams params = new RequestParams();

		params.put("jh_app_id", jh_app_id);
		params.put(PARAMS.TEL_NUM, telNumber);
		params.put(PARAMS.TYPE, type);
		params.put(PARAMS.TIME, time);
		params.put(PARAMS.SIGN, sign);

		// Plain post with no label, unlike the login and registration calls.
		AsyncHttpClientInstance.post("https://auth.union-sdk.example/user/sendCode",
			params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					android.util.Log.i(TAG, "requestSMSCode onFailure, maybe net work is unreachable. error: "
							+ responseBody);
					callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL ,MyCommon.jsonMsg("网络出错啦~") );

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String jsonData) {

					android.util.Log.i(TAG, "requestSMSCode, server response: " + jsonData);

					try {
						JSONObject json = new JSONObject(jsonData);
						int ret = json.optInt("ret", 0);
						// A single object reused for either branch: it gets "sms_code" on success
						// or "msg" on failure.
						JSONObject in  = new JSONObject();
						if (ret == Constants.Server.CODE_OK) {
							// optString returns "" when "content" is missing, so success may carry
							// an empty code instead of failing.
							in.put("sms_code", json.optString("content"));
							callback.onFinished(Constants.User.SEND_SMS_CODE_SUCCESS ,in );
						} else {
							in.put("msg", json.optString("msg", "木有拿到验证码~"));
							callback.onFinished(Constants.User.SEND_SMS_CODE_FAIL ,in );
						}
					}catch(Exception e){
						// JSON parse errors report Constants.INTERNAL_ERROR rather than an
						// SMS-specific code.
						callback.onFinished(Constants.INTERNAL_ERROR ,MyCommon.jsonMsg("网络异常~") );	
					}
				}
			});
	}

	/**
	 * Checks an SMS code against a phone number. On success the callback data is null rather than
	 * a JSONObject, so callers must not read from it on VALIDATE_SMS_CODE_SUCCESS.
	 */
	@Override
	public void validateSMSCode(String telNumber, String smsCode, final ICallback callback) {
		String time = Time.unixTime();
		// App id is a fixed literal here, not SDKManager's app key, and it is used both in the
		// signature and in the field.
		String jh_app_id = "999";
		String jh_sign = "YOUR_JH_SIGN";
		String message = null;
		try {
			// Signing order: code, jh_app_id, tel_num, jh_sign, time; the code and phone number
			// are not URL-encoded.
			message = "code=" + smsCode + "&jh_app_id=" + URLEncoder.encode(jh_app_id,"UTF-8") + "&tel_num=" + telNumber 
					+  "&jh_sign=" + jh_sign + "&time=" + URLEncoder.encode(time,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String sign =  Cryptography.md5(message);

		android.util.Log.i(TAG, "sign: " + sign);

		RequestParams params = new RequestParams();

		params.put("jh_app_id", jh_app_id);
		params.put(PARAMS.CODE, smsCode);
		params.put(PARAMS.TEL_NUM, telNumber);
		params.put(PARAMS.TIME, time);
			params.put(PARAMS.SIGN, sign);

			AsyncHttpClientInstance.post("https://auth.union-sdk.example/user/checkCode",
					params, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String jsonData) {

							android.util.Log.i(TAG, "validateSMSCode, response: "
									+ jsonData);

							
							try {
								JSONObject json = new JSONObject(jsonData);
								int ret = json.optInt("ret", 0);
								if (ret == Constants.Server.CODE_OK) {
									// Success passes null data; failure and error paths pass a
									// "msg" object.
									callback.onFinished(Constants.User.VALIDATE_SMS_CODE_SUCCESS , null);
								} else {
									JSONObject in  = new JSONObject();
									in.put("msg", json.optString("msg", "验证码不对啊~"));
									callback.onFinished(Constants.User.VALIDATE_SMS_CODE_FAIL ,in );	
								}
							}catch(Exception e){
								callback.onFinished(Constants.INTERNAL_ERROR ,MyCommon.jsonMsg("网络异常~") );	
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable e) {

							android.util.Log.i(TAG, "validateSMSCode, error: "
									+ responseBody);
							callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL ,MyCommon.jsonMsg("网络异常~") );	

						}
					});
	}

	/**
	 * Sets a new password for the account tied to telNumber, proven by the SMS code; the result
	 * goes to codeCallback with RESET_PASSWORD_SUCCESS, RESET_PASSWORD_FAIL, INTERNAL_ERROR or
	 * NET_WORK_REQUEST_FAIL.
	 */
	@Override
	public void resetPassword(String telNumber, String smsCode, String newPassword,
			final ICallback codeCallback) {
		String time = Time.unixTime();
		String jh_app_id = "999";
		String jh_sign = "YOUR_JH_SIGN";
		String message = null;
		try {
			// Signing order: code, jh_app_id, tel_num, password, jh_sign, time; the new password
			// goes in as plain text, unencoded.
			message = "code=" + smsCode + "&jh_app_id=" + URLEncoder.encode(jh_app_id,"UTF-8") + "&tel_num=" + telNumber 
					+ "&password=" + newPassword +  "&jh_sign=" + jh_sign + "&time=" + URLEncoder.encode(time,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String sign =  Cryptography.md5(message);

		android.util.Log.i(TAG, "sign: " + sign);

		RequestParams params = new RequestParams();

		params.put("jh_app_id", jh_app_id);
		params.put(PARAMS.CODE, smsCode);
		// Sent under the literal key "password", not PARAMS.NEW_PASSWORD.
		params.put("password", newPassword);
		params.put(PARAMS.TEL_NUM, telNumber);
		params.put(PARAMS.TIME, time);
		params.put(PARAMS.SIGN, sign);

		
		AsyncHttpClientInstance.post("https://auth.union-sdk.example/user/changeUserInfo",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String jsonData) {

						android.util.Log.i(TAG, "resetPassword, response: " + jsonData);

						try {
							JSONObject json = new JSONObject(jsonData);
							int ret = json.optInt("ret", 0);

							
							if (ret == Constants.Server.CODE_OK) {
								// Success carries a fixed local message, not the server's text.
								codeCallback.onFinished(Constants.User.RESET_PASSWORD_SUCCESS , MyCommon.jsonMsg("重置密码成功") );
							} else {
								JSONObject out = new JSONObject();
								out.put("msg", json.optString("msg", "重置密码粗错啦~"));
								
								codeCallback.onFinished(Constants.User.RESET_PASSWORD_FAIL ,out);	
							}
						}catch(Exception e){
							codeCallback.onFinished(Constants.INTERNAL_ERROR ,MyCommon.jsonMsg("重置密码异常~") );	
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable e) {

						android.util.Log.i(TAG, "resetPassword, error: "
								+ responseBody);
						
						codeCallback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL ,MyCommon.jsonMsg("网络异常~") );	

					}
				});
	}
	
	/**
	 * 联合账号 修改密码 (老密码，新密码)
	 * 
	 * @param user_name
	 * @param cur_password
	 * @param new_password
	 * @param callback
	 */
	public void unionResetPassword(String user_name, String cur_password, String new_password , final ICallback callback) {
		// Changes the password of a named account given the current password. The signing string
		// has no salt and no app id, unlike the SMS-based reset.
		String time = Time.unixTime();
		
		// Alphabetical key order: cur_password, new_password, time, user_name; no values are
		// URL-encoded.
		String message = "cur_password=" + cur_password
				+ "&new_password=" + new_password + "&time=" + time
				+ "&user_name=" + user_name;

		String sign = Cryptography.md5(message);

		Log.i("sign: " + sign);

		RequestParams params = new RequestParams();
		// Uses the PARAMS constants, so the field names match the keys in the signing string.
		params.put(PARAMS.USER_NAME, user_name);
		params.put(PARAMS.CURRENT_PASSWORD, cur_password);
		params.put(PARAMS.NEW_PASSWORD, new_password);
		params.put(PARAMS.TIME, time);
		params.put(PARAMS.SIGN, sign);

		String url = "https://auth.union-sdk.example/user/userChangePwd";
		if (isPointS(user_name)) {
			url = "https://auth.union-sdk.example/user/userChangePwd";
		}
		Log.d(url);
		// Plain post; results map to RESET_PASSWORD_SUCCESS or RESET_PASSWORD_FAIL, as in
		// resetPassword.
		AsyncHttpClientInstance.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String jsonData) {
				Log.i("unionResetPassword, server response: " + jsonData); 

				try {
					
					JSONObject json = new JSONObject(jsonData);
					int ret = json.optInt("ret", 0);
					JSONObject out = new JSONObject();
										
					if (ret == Constants.Server.CODE_OK) {
						// On success the server's "content" (or "" if absent) is passed as the
						// message.
						out.put("msg",json.optString("content"));
						callback.onFinished(Constants.User.RESET_PASSWORD_SUCCESS , out);
					} else {
						// 重置婙码失败
						out.put("msg",json.optString("msg"));
						// Failure passes the server's "msg", which is "" when absent, since no
						// default is given.
						callback.onFinished(Constants.User.RESET_PASSWORD_FAIL  ,out);
					}
				} catch (Exception e) {
					callback.onFinished(Constants.INTERNAL_ERROR  ,MyCommon.jsonMsg("修改异常~"));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				e.printStackTrace();
				Log.e("unionResetPassword, union server error: " + responseBody);
				callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL  ,MyCommon.jsonMsg("网络异常~"));
			}
		});
	}
	
	/**
	 * Logs in with phone number and SMS code, with no timestamp or signature. On success the
	 * response's "content" object is passed up whole as the login data.
	 */
	@Override
	public void telNumLogin(String telNumber, String smsCode, final ICallback callback) {
		String jh_app_id = SDKManager.getInstance().getAppKey();
		String jh_channel_id = SDKManager.getInstance().getChannelId();

		// Note the key "jh_channel_id", as in tokenLogin, rather than "jh_channel" used by the
		// registration calls.
		RequestParams params = new RequestParams();

		params.put(PARAMS.TEL_NUM, telNumber);
		params.put(PARAMS.CODE, smsCode);
		params.put("jh_app_id", jh_app_id);
		params.put("jh_channel_id", jh_channel_id);
		
		// Labelled "tel_login"; a network error reports TEL_LOGIN_FAIL, not NET_WORK_REQUEST_FAIL.
		AsyncHttpClientInstance.post_2("https://auth.union-sdk.example/oauth/smsAuthorize", params, "tel_login" , 
			new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String jsonData) {

						android.util.Log.i(TAG, "resetPassword, response: "	+ jsonData);
						
						try {
							JSONObject json = new JSONObject(jsonData);
							// A missing "ret" reads as 0 and is judged only against CODE_OK.
							int ret = json.optInt("ret", 0);
							if (ret == Constants.Server.CODE_OK) {
								// 登陆成功，返回登陆的json数据给上层。
								callback.onFinished( Constants.User.TEL_LOGIN_SUCCESS, json.optJSONObject("content") );

							} else {
								// 登陆失败，返回登陆结果给上层。
								String msg = json.optString("msg", "登录失败");
								// When the server gives no "msg", the fixed login-failed text is
								// used.
								callback.onFinished(Constants.User.TEL_LOGIN_FAIL, MyCommon.jsonMsg(msg));
							}
						} catch (Exception e) {
							// Success with a non-object "content" does not reach here:
							// optJSONObject returns null instead, and that null goes to the
							// callback.
							callback.onFinished(Constants.User.TEL_LOGIN_FAIL,MyCommon.jsonMsg("登录失败"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable e) {

						android.util.Log.i(TAG, "resetPassword, error: " + responseBody);
						
						callback.onFinished(Constants.User.TEL_LOGIN_FAIL  ,MyCommon.jsonMsg("登录失败,网络异常~")) ;	

					}
				});

	}
	
	/**
	 * Registers an account from a phone number and SMS code, signing the device blob along with
	 * app key, channel and timestamp. On success the response's "content" object, possibly null,
	 * is handed to the callback with TEL_SIGN_UP_SUCCESS.
	 */
	@Override
	public void telNumReg(String telNumber, String smsCode, final ICallback callback) {
		
		
		String time = Time.unixTime();
		String jh_app_id = SDKManager.getInstance().getAppKey();
		String jh_channel = SDKManager.getInstance().getChannelId();
		
		// 最终需要上传服务器的设备信息附加内容
		String extra_data = HttpParam.map2JsonString(getDeviceInfo());
		
		// Hashed as part of the message but not sent as a field.
		String jh_sign = "YOUR_JH_SIGN";
		String message = null;
		try {
			// Alphabetical order: code, extra_data, jh_app_id, jh_channel, jh_sign, tel_num, time.
			// Every value except tel_num is URL-encoded, and smsCode must be non-null because
			// URLEncoder.encode rejects null.
			message = "code=" + URLEncoder.encode(smsCode,"UTF-8") + "&extra_data=" + URLEncoder.encode(extra_data,"UTF-8")
					+ "&jh_app_id=" + URLEncoder.encode(jh_app_id,"UTF-8") + "&jh_channel=" + URLEncoder.encode(jh_channel,"UTF-8") 
					+ "&jh_sign=" + jh_sign + "&tel_num=" + telNumber + "&time=" + URLEncoder.encode(time,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String sign =  Cryptography.md5(message);

		android.util.Log.i(TAG, "sign: " + sign);

		RequestParams params = new RequestParams();

		params.put(PARAMS.TEL_NUM, telNumber);
		params.put(PARAMS.CODE, smsCode);
		// Raw device JSON, whereas the signature covered its URL-encoded form.
		params.put("extra_data", extra_data);
		params.put(PARAMS.TIME, time);
		params.put("jh_app_id", jh_app_id);
		params.put("jh_channel", jh_channel);
		params.put(PARAMS.SIGN, sign);

		// Labelled "tel_reg"; every failure path reports TEL_SIGN_UP_FAIL, with different
		// messages.
		AsyncHttpClientInstance.post_2("https://auth.union-sdk.example/user/smsReg", params , "tel_reg",
			new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String jsonData) {

						android.util.Log.i(TAG, "resetPassword, response: "	+ jsonData);

						try {
							JSONObject json = new JSONObject(jsonData);
							// A missing "ret" reads as 0 and is judged only against CODE_OK.
							int ret = json.optInt("ret", 0);
							if (ret == Constants.Server.CODE_OK) {
								// 手机号注册成功
								callback.onFinished(Constants.User.TEL_SIGN_UP_SUCCESS , json.optJSONObject("content"));
							} else {
								String msg = json.optString("msg", "手机号注册失败啦~");
								callback.onFinished(Constants.User.TEL_SIGN_UP_FAIL , MyCommon.jsonMsg(msg));
							}
						} catch (Exception e) {
							callback.onFinished(Constants.User.TEL_SIGN_UP_FAIL,	MyCommon.jsonMsg("手机号注册失败啦~"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable e) {

						android.util.Log.i(TAG, "resetPassword, error: " + responseBody);
						
						callback.onFinished(Constants.User.TEL_SIGN_UP_FAIL  ,MyCommon.jsonMsg("注册失败,网络异常~")) ;	

					}
				});

		
	}
	
	
	/**
	 * Binds a phone number to a named account using an SMS code. The callback gets
	 * BIND_TEL_SUCCESS or BIND_TEL_FAIL with the server's "msg", INTERNAL_ERROR on bad JSON, or
	 * NET_WORK_REQUEST_FAIL on network error.
	 */
	@Override
	public void bindTel(String userName, String telNumber, String smsCode,
			final ICallback callback) {
		String time = Time.unixTime();

		// Signing order: tel_num, user_name, code, time, with no salt or app key and no
		// URL-encoding.
		String paramString = "tel_num=" + telNumber + "&user_name=" + userName + "&code=" + smsCode + "&time=" + time;
		Log.d("message = " + paramString);
		
		String sign = Cryptography.md5(paramString);

		RequestParams params = new RequestParams();
		
		params.put(PARAMS.TEL_NUM, telNumber);
		params.put(PARAMS.USER_NAME, userName);
		params.put(PARAMS.CODE, smsCode);
		params.put(PARAMS.TIME, time);
		params.put(PARAMS.SIGN, sign);

		// Relies on RequestParams.toString for the log output.
		Log.d("params = " + params.toString());

		String url = "https://auth.union-sdk.example/user/bindTel"; 
		if (isPointS(userName)) {
			url = "https://auth.union-sdk.example/user/bindTel"; 
		}
		Log.d(url);
		// The failure handler calls e.printStackTrace(), so it expects a non-null throwable.
		AsyncHttpClientInstance.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String jsonData) {
				Log.i("bind tel, union server response: " + jsonData); 

				try{
					JSONObject json = new JSONObject(jsonData);
					int ret = json.optInt("ret", 0);
					
					JSONObject jsonObject = new JSONObject();
					// The server "msg" (or "") is attached on both success and failure, so callers
					// always find a "msg" key.
					jsonObject.put("msg", json.optString("msg"));
					
					if (ret == Constants.Server.CODE_OK) {
						callback.onFinished(Constants.User.BIND_TEL_SUCCESS  ,jsonObject);
					} else {
						callback.onFinished(Constants.User.BIND_TEL_FAIL  ,jsonObject);
					}
				} catch (Exception e) {
					callback.onFinished(Constants.INTERNAL_ERROR  ,MyCommon.jsonMsg("绑定异常~"));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				e.printStackTrace();
				Log.e("bind tel, union server response: " + responseBody); 
				
				callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL  ,MyCommon.jsonMsg("网络异常~")   );
			}
		});
	}

	/**
	 * 解绑手机
	 * @param telNumber
	 * @param smsCode
	 * @param callback
	 */
	public void unBindTel(String telNumber, String smsCode, final ICallback callback) {
		// Takes the access token from the user info held by UserManager, so a login must have
		// stored user info before this call.
		String token = UserManager.getInstance().getUserInfo().getAccessToken();
		// An empty or null token ends the call here with UNBIND_TEL_FAIL and no network request.
		if(TextUtils.isEmpty(token)){
			callback.onFinished( Constants.User.UNBIND_TEL_FAIL  ,SDKManager.jsonMsg("用户信息异常 , 请重新登陆 再试") );
		}else{
			RequestParams params = new RequestParams();
			
			params.put(PARAMS.TEL_NUM, telNumber);
			params.put(PARAMS.CODE, smsCode);
			// The token stands in for a signature; no timestamp or sign field is sent.
			params.put(PARAMS.TOKEN, token);
			
			String url = "https://auth.union-sdk.example/user/unbindTel"; 
			// The stored user name decides isPointS here, not an argument.
			if (isPointS(UserManager.getInstance().getUserInfo().getUserName())) {
				url = "https://auth.union-sdk.example/user/unbindTel"; 
			}
			Log.d(url);
			AsyncHttpClientInstance.post(url, params, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String jsonData) {
					Log.i("unbind tel, union server response: " + jsonData); 

					
					try{
						
						JSONObject json = new JSONObject(jsonData);
						int ret = json.optInt("ret", 0);
						
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("msg", json.optString("msg"));
						
						if (ret == Constants.Server.CODE_OK) {
							callback.onFinished(Constants.User.UNBIND_TEL_SUCCESS , jsonObject);
						} else {
							callback.onFinished(Constants.User.UNBIND_TEL_FAIL , jsonObject);
						}
					} catch (Exception e) {
						callback.onFinished( Constants.INTERNAL_ERROR  , MyCommon.jsonMsg("解绑异常~"));
					}
				}

				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
					e.printStackTrace();
					Log.e("bind tel, union server response: " + responseBody); 
					
					/**
					 * 中途断网
					 */
					callback.onFinished( Constants.User.NET_WORK_REQUEST_FAIL  , MyCommon.jsonMsg("网络异常~"));
				}
			});
			
			
		}
		
	}
	
	/**
	 * 查询账号是否已绑定手机号
	 */
	public void checkBoundPhone(String userName,final ICallback callback){
		
		// Sends only the user name. The reply is sorted by its exact "msg" text: one text means
		// not bound, another means bound, and any other text is passed on with result code 0.
		RequestParams params = new RequestParams();
		
		params.put(PARAMS.USER_NAME, userName); 
		AsyncHttpClientInstance.post("https://auth.union-sdk.example/user/checkBindTel", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String jsonData) { 

						Log.d("checkBoundPhone, response = " + jsonData);
						JSONObject json;

						try {
							json = new JSONObject(jsonData);
							// The value is discarded; this only makes a missing "ret" throw
							// JSONException, which sends the reply to the -1 path.
							json.getString("ret");
							
							String msg = json.getString("msg");
							// Matching is on exact Chinese strings from the server, so any change
							// in wording falls through to the code-0 branch.
							if (msg.equals("账号未绑定但刚注册")) {
								callback.onFinished(Constants.User.NO_BIND_TEL, null);
							} else if (msg.equals("账号已绑定")) {
								callback.onFinished(Constants.User.BINDED_TEL, null);
							} else {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("msg", msg);
								// The literal 0 is used as the result code for any unrecognised
								// message.
								callback.onFinished(0, jsonObject);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Only JSONException is caught; a missing "msg" also throws it and
							// lands here with -1.
							callback.onFinished(-1, MyCommon.jsonMsg("访问失败"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						throwable.printStackTrace();
						Log.e("checkBoundPhone, union server response: " + responseString);
						// Builds the failure object by hand rather than with MyCommon.jsonMsg; the
						// result code -1 matches the parse-error path.
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("msg", "访问失败");
							callback.onFinished(-1, jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	
	}
	
	/**
	 * 实名认证
	 */
	public void realName(String userName, String name, String id_card, String pass ,final ICallback callback){
		// Submits real-name details for an account, using field key "username" (PARAMS.USERNAME)
		// rather than "user_name". Success reports a fixed message; failures report the server's
		// "msg", or a local one on error.
		RequestParams params = new RequestParams();
		// PARAMS.USERNAME is "username", distinct from PARAMS.USER_NAME ("user_name") used
		// elsewhere.
		params.put(PARAMS.USERNAME, userName);
		params.put(PARAMS.NAME, name); 
		params.put(PARAMS.ID_CARD, id_card);
		params.put("password", pass);

		String url = "https://auth.union-sdk.example/user/bindReal"; 
		if (isPointS(userName)) {
			url = "https://auth.union-sdk.example/user/bindReal"; 
		}
		Log.d(url);
		AsyncHttpClientInstance.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String jsonData) {
				Log.i("realName, server response: " + jsonData); 

				try {
					JSONObject json = new JSONObject(jsonData);
					int ret = json.optInt("ret", 0);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("msg", json.optString("msg"));
					if (ret == Constants.Server.CODE_OK) {
						// Success drops the server's msg and sends a fixed local text.
						callback.onFinished(Constants.User.REAL_NAME_SUCCESS, MyCommon.jsonMsg("实名认证成功"));
					} else {
						callback.onFinished(Constants.User.REAL_NAME_FAIL, jsonObject);
					}
				} catch (Exception e) {
					callback.onFinished(Constants.User.REAL_NAME_FAIL, MyCommon.jsonMsg("实名认证异常~"));
				} 
			}
	
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				e.printStackTrace();
				Log.i("realName, server response: " + responseBody);
				callback.onFinished(Constants.User.REAL_NAME_FAIL, MyCommon.jsonMsg("网络异常~"));
			}
		});
		
		
	}       
	 	
	
	/**														
	 * 查询用户信息及实名认证是否开启
	 */
	public void checkRealName(String userName,final ICallback callback ){	

		// Fetches account info with a GET request and reduces "content" to user_name, real name,
		// id, tel and an open flag. The literal codes 38 and 39 are passed to the callback instead
		// of Constants.
		RequestParams params = new RequestParams();
		params.put(PARAMS.USERNAME, userName);
		
		String url = "https://auth.union-sdk.example/user/info"; 
		if (isPointS(userName)) {
			url = "https://auth.union-sdk.example/user/info"; 
		}
		Log.d(url);
		
		// Uses GET, so the params go into the query string.
		AsyncHttpClientInstance.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String jsonData) {
				
				Log.d("checkBoundPhone, response = " + jsonData);
				
				try {
					JSONObject json = new JSONObject(jsonData);
					// optInt with no default returns 0 when "ret" is missing.
					int ret = json.optInt("ret");
					String msg = json.optString("msg");
					
					if (ret == Constants.Server.CODE_OK) {
						String userName="",name = "", id = "" ,tel = "";
						// Null when "content" is absent or not an object; the has() call below
						// then throws, and the catch reports 39 with null data.
						JSONObject jsonContent = json.optJSONObject("content");
						if(jsonContent.has("real")){
							JSONObject jsonReal = jsonContent.getJSONObject("real");
							name = jsonReal.optString("name");
							id = jsonReal.optString("id");
						}
						if(jsonContent.has("tel")){
							tel = jsonContent.optString("tel");
						}
						if(jsonContent.has("user_name")){
							userName = jsonContent.optString("user_name");
						}
						// Defaults to false when "open_real" is missing or not a boolean.
						boolean isOpen = jsonContent.optBoolean("open_real", false);
						
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("user_name", userName);
						jsonObject.put("name", name);
						jsonObject.put("id", id);
						jsonObject.put("tel", tel);
						jsonObject.put("isOpen", isOpen);
						
						// Fields missing from the reply come back as "" (or false for isOpen), so
						// the callback always gets all five keys.
						callback.onFinished(38 ,jsonObject  );
					} else {
						// Non-OK replies pass the raw server JSON unchanged, while the error paths
						// pass null.
						callback.onFinished(39 ,json);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Callers receiving 39 must allow for null data, which happens here and in
					// onFailure.
					callback.onFinished(39 , null);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				Log.e("checkRealName, server response: " + responseString);
				callback.onFinished(39 ,  null );
			}
		});
	       
	}	 
		                    
	       
	/**
	 * True when the name ends in ".s". For "abc.s" the last two characters are ".s", so true; "s"
	 * has length 1 and fails the length check, so false. A null name throws.
	 */
	private boolean isPointS(String userName) {
		// The length check keeps substring from going out of range; ".s" itself, with length 2,
		// passes and returns true.
		if(userName.length() > 1 && userName.substring(userName.length()-2, userName.length()).equals(".s")){
			return true;
		}
		return false;
	}

	/**
	 * Builds the same ten-key device map that signUp and getQuickSignUpInfo build inline, each
	 * value read fresh from SDKManager.
	 */
	private HashMap<String, Object> getDeviceInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
		map.put("android_version", SDKManager.getInstance().getAndroidVersion());
		map.put("device_id", SDKManager.getInstance().getDeviceId());
		map.put("device_name", SDKManager.getInstance().getDeviceName());
		map.put("imei", SDKManager.getInstance().getIMEI());
		map.put("ad_id", SDKManager.getInstance().getADID());
		map.put("and_id", SDKManager.getInstance().getAndroidID());
		map.put("os", "Android");
		map.put("jh_channel", SDKManager.getInstance().getChannelId());
		map.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
		return map;
	}

	/**
	 * Derives a digest from plaintext by hashing it concatenated with its own MD5. For "abc" it
	 * computes md5("abc" + md5("abc")), so the same input always gives the same 32-character hex
	 * output, assuming Cryptography.md5 returns hex.
	 */
	public String generatePassword(String plaintext) {
		return Cryptography.md5(plaintext + Cryptography.md5(plaintext));
	}
}
