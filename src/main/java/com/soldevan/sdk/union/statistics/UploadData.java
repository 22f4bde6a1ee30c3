/*
 * Sends statistics events as GET requests to one endpoint: login (GAME), role update (ROLEUPDATE),
 * game start (START) and online duration (DUR). The first three serialize device and user maps to
 * JSON, sign the parameters with md5 plus a salt, and send through RetryRequest.retryGet. Online
 * time is tracked in the static startTime and initTimeID: initStartTime starts a session, and
 * uploadOnlineTime sends the elapsed time. A failed DUR upload is saved in the onlineTimeInfo
 * SharedPreferences keyed by its cTime; retryOnlineTime resends saved records and deletes each one
 * on success.
 */
package com.soldevan.sdk.union.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.TimeUtil;
import com.soldevan.sdk.union.network.AsyncHttpClientInstance;
import com.soldevan.sdk.union.network.RetryRequest;
import com.soldevan.sdk.union.util.Cryptography;
import com.soldevan.sdk.union.util.HttpParam;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadData {

	public static final String URL = "https://stats.example/api/";

	/**
	 * -1 means not yet set; uploadOnlineTime sends only when both values are positive.
	 */
	public static long startTime = -1;
	/**
	 * Fixed on the first initStartTime call and sent as lifeid for every current-session DUR
	 * upload of the process.
	 */
	public static long initTimeID = -1;

	public static void uploadLoginInfo(final String appid, final HashMap<String, Object> device_map,
			final HashMap<String, Object> user_map, final TextHttpResponseHandler myListener) {
		Log.d("uploadLoginInfo Start");
		final String event = "GAME";
		final String os = "android";
		// This mutates the caller's user_map, adding uid before it is serialized.
		user_map.put("uid", UserManager.getInstance().getUserInfo().getUid());
		final String device_info = HttpParam.map2JsonString(device_map);
		Log.d("device_info:\n" + device_info);
		final String user_info = HttpParam.map2JsonString(user_map);
		Log.d("user_info:\n" + user_info);
		final String time = TimeUtil.unixTimeString();
		// The signed string lists the same parameters in alphabetical key order, as in
		// appid=A&device_info=D&event=GAME&os=android&time=T&user_info=U, followed by the salt
		// literal; login uses a different salt literal from the other events.
		final String sign = Cryptography.md5("appid="+ appid +"&device_info=" + device_info + "&event=" + event + "&os=" + os + "&time="+ time +"&user_info=" + user_info + "LOGIN_SIGN_SALT");
		Log.d("sign:" + sign);
		RequestParams params = new RequestParams();
		params.put("appid", appid);
		params.put("device_info", device_info);
		params.put("event", event);
		params.put("os", os);
		params.put("time", time);
		params.put("user_info", user_info);
		params.put("sign", sign);
		Log.d("Request body:\n" + params.toString());
		// The third argument, 1, is passed to RetryRequest as the retry setting.
		RetryRequest.retryGet(URL, params, 1, myListener);
	}

	public static void uploadRoleInfo(final String appid,
			final HashMap<String, Object> device_map,
			final HashMap<String, Object> user_map,
			final TextHttpResponseHandler myListener) {
		Log.d("uploadRoleInfo Start");
		final String event = "ROLEUPDATE";
		final String os = "android";
		user_map.put("uid", UserManager.getInstance().getUserInfo().getUid());
		final String device_info = HttpParam.map2JsonString(device_map);
		Log.d("device_info:\n" + device_info);
		final String user_info = HttpParam.map2JsonString(user_map);
		Log.d("user_info:\n" + user_info);
		final String time = TimeUtil.unixTimeString();
		String sign = Cryptography.md5("appid="+ appid +"&device_info=" + device_info + "&event=" + event + "&os=" + os + "&time="+ time +"&user_info=" + user_info + "SIGN_SALT");
		Log.d("sign:" + sign);
		RequestParams params = new RequestParams();
		params.put("appid", appid);
		params.put("device_info", device_info);
		params.put("event", event);
		params.put("os", os);
		params.put("time", time);
		params.put("user_info", user_info);
		params.put("sign", sign);
		Log.d("Request body:\n" + params.toString());
		RetryRequest.retryGet(URL, params, 1, myListener);
	}

	public static void uploadStartGame(final String appid,
			final HashMap<String, Object> device_map,
			final TextHttpResponseHandler myListener) {
		Log.d("uploadStartGame");
		final String event = "START";
		final String os = "android";
		final String device_info = HttpParam.map2JsonString(device_map);
		Log.d("device_info:\n" + device_info);
		final String time = TimeUtil.unixTimeString();
		// START carries no user_info, so it is left out of both the signed string and the
		// parameters.
		final String sign = Cryptography.md5("appid="+ appid +"&device_info=" + device_info + "&event=" + event + "&os=" + os + "&time="+ time +"SIGN_SALT");
		Log.d("sign:" + sign);
		RequestParams params = new RequestParams();
		params.put("appid", appid);
		params.put("device_info", device_info);
		params.put("event", event);
		params.put("os", os);
		params.put("time", time);
		params.put("sign", sign);
		Log.d("Request body:\n" + params.toString());
		RetryRequest.retryGet(URL, params, 1, myListener);
	}

	public static void initStartTime() {

		// initTimeID keeps its first value, while startTime moves to now on every call, which
		// starts a new session interval.
		if (initTimeID < 0) {
			initTimeID = TimeUtil.unixTime();
		}
		startTime = TimeUtil.unixTime();
	}

	public static void uploadOnlineTime() {

		HashMap<String, Object> device_map = new HashMap<String, Object>();
		device_map.put("channel", SDKManager.getInstance().getChannelId());
		device_map.put("deviceid", SDKManager.getInstance().getDeviceId());
		device_map.put("device_name", SDKManager.getInstance().getDeviceName());
		device_map.put("os_version", SDKManager.getInstance().getAndroidVersion());
		device_map.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
		device_map.put("imsi", SDKManager.getInstance().getIMEI());

		String device_info = HttpParam.map2JsonString(device_map);

		// Elapsed time since the session start; for example, start 1000 and now 1300 gives 300. It
		// is computed even when startTime is -1, but it is then not sent.
		long gTime = TimeUtil.unixTime() - startTime;
		Log.i("Current : " + TimeUtil.unixTime() + " - " + startTime + " = " + gTime);
		Log.d("Online Time : " + gTime);

		String appKey = SDKManager.getInstance().getAppKey();
		String uid = UserManager.getInstance().getUserInfo().getUid();
		long cTime = TimeUtil.unixTime();

		// If either value is unset, nothing is sent; initStartTime sets both, so the next call
		// measures from now.
		if (initTimeID > 0 && startTime > 0) {
			startOnlineTime(1, initTimeID, device_info, gTime, appKey, uid, cTime);
		} else {
			initStartTime();
			Log.i("onUploadOnlineTime Fail , Time or ID Error , ID : " + initTimeID + " , StartTime : " + startTime);
		}

	}

	// type 1: upload of the current session, type 2: retry of a saved record
	private static void startOnlineTime(final int type, final long id, final String device_info, final long gTime,
			final String appKey, final String uid, final long cTime) {

		// Sends one DUR record. lifeid is initTimeID for a current-session upload or the saved id
		// for a retry, and st is cTime, which also keys any saved record.
		Log.d("uploadOnlineTime");
		final String event = "DUR";
		final String os = "android";
		RequestParams params = new RequestParams();
		params.put("event", event);
		params.put("os", os);
		params.put("appid", appKey);
		params.put("device_info", device_info);
		params.put("uid", uid);
		params.put("lifeid", id);
		params.put("dur", gTime);
		params.put("st", cTime);

		TextHttpResponseHandler callback = new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] headers, String body) {

				// Success on a current-session upload restarts the interval; success on a retry
				// deletes the saved record with the same cTime.
				if (type == 1) {
					initStartTime();
				} else if (type == 2) {
					delOnlineTimeInfo(cTime);
				}
				Log.i("Upload OnlineTime Success");
			}

			@Override
			public void onFailure(int status, Header[] headers, String str, Throwable throwable) {

				// A failed current-session upload still restarts the interval but saves the record
				// for later; a failed retry leaves its saved record in place, so it is tried
				// again.
				if (type == 1) {
					initStartTime();
					savaOnlineTimeInfo(id, device_info, gTime, appKey, uid, cTime);
				}
				Log.i("Upload OnlineTime Fail , Need To Save The Data");
			}

		};
		// Sent with AsyncHttpClientInstance.get directly, so there is no retry apart from the
		// saved-record path.
		AsyncHttpClientInstance.get(URL, params, callback);
	}

	/**
	 * A null activity does nothing; otherwise each saved record starts its own asynchronous type 2
	 * upload, and records are deleted only as their uploads succeed.
	 */
	public static void retryOnlineTime(Activity mActivity) {

		if (mActivity != null) {

			SharedPreferences sp = mActivity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
			// Values are read back with getString, matching how savaOnlineTimeInfo writes them.
			Map<String, Object> all_map = (Map<String, Object>) sp.getAll();
			int count = all_map.size();

			if (count > 0) {
				Set<String> keys = all_map.keySet();
				Iterator<String> iterator = keys.iterator();

				while (iterator.hasNext()) {

					String key = iterator.next();

					try {

						// Empty entries are skipped, and a record that fails to parse is caught on
						// its own, so the remaining records are still sent.
						String dataStr = sp.getString(key, "");

						if (!TextUtils.isEmpty(dataStr)) {
							JSONObject json = new JSONObject(dataStr);
							long id = json.optLong("id");
							String device_info = json.optString("device_info");
							long gTime = json.optLong("gTime");
							String appKey = json.optString("appKey");
							String uid = json.optString("uid");
							long cTime = json.optLong("cTime");
							startOnlineTime(2, id, device_info, gTime, appKey, uid, cTime);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	private static void savaOnlineTimeInfo(long id, String device_info, long gTime, String appKey, String uid,
			long cTime) {

		try {
			// Uses the SDK's init activity; if it is null, the record is dropped.
			Activity mActivity = UnionSDK.getInstance().getInitContext();

			if (mActivity != null) {
				SharedPreferences sp = mActivity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				JSONObject json = new JSONObject();
				json.put("id", id);
				json.put("device_info", device_info);
				json.put("gTime", gTime);
				json.put("appKey", appKey);
				json.put("uid", uid);
				json.put("cTime", cTime);
				// The key is cTime as a string, so a second save with the same cTime overwrites
				// the first.
				editor.putString(String.valueOf(cTime), json.toString());
				// commit writes synchronously on the calling thread.
				editor.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void delOnlineTimeInfo(long cTime) {

		Activity mActivity = UnionSDK.getInstance().getInitContext();

		if (mActivity != null) {
			SharedPreferences sp = mActivity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Removes the key written by savaOnlineTimeInfo for the same cTime.
			editor.remove(String.valueOf(cTime));
			editor.commit();
		}
	}

}
