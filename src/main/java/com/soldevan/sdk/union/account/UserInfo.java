package com.soldevan.sdk.union.account;

import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前/保存的用户信息
 */
public class UserInfo {

	private String uid;
	private String userName;
	private String password;
	/** Constants.User.STATUS_*; 0 为未设置 (读取保存的账号时按 STATUS_LOGOUT 处理) */
	private int status;
	private String accessToken;

	/**
	 * 登录结果: {uid, user_name, authorize_code}
	 */
	public static JSONObject makeLoginResponse(String uid, String userName, String authorizeCode) {
		JSONObject json = new JSONObject();
		try {
			json.put(Constants.User.UID, uid);
			json.put(Constants.User.USER_NAME, userName);
			json.put(Constants.User.AUTHORIZE_CODE, authorizeCode);
		} catch (JSONException e) {
			Log.e("makeLoginResponse error: " + e.getMessage());
		}
		return json;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPass(String pass) {
		this.password = pass;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public String toString() {
		return "UserInfo{uid=" + uid + ", userName=" + userName + ", status=" + status
				+ ", accessToken=" + accessToken + "}";
	}
}
