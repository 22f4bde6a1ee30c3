/*
 * Declares SDK operations for init, login, logout, exit, login response and payment, each
 * answering through an H5ICallback, with nested contracts for reporting role info and for reading
 * the app key, pay sign and channel.
 */
package com.soldevan.h5sdk.iapi;

import java.util.HashMap;

public interface IAppStatus {

	void init(int screenOrientation, boolean enableUpdate, H5ICallback callback);

	void login(H5ICallback callback);

	void logout(H5ICallback callback);

	void exit(H5ICallback callback);

	void onLoginRsp(String result, H5ICallback callback);

	void pay(HashMap<String, Object> orderInfo, H5ICallback callback);

	interface Update {

		void onLoginRoleInfo(HashMap<String, Object> roleInfo);

		void onUpdateRoleInfo(HashMap<String, Object> roleInfo);
	}

	interface GameInfo {

		String getAppKey();

		String getPaySign();

		String getJHChannel();
	}

}
