/*
 * Initialises MiCommplatform once at process start with the app id and key, keeping the MiAppInfo
 * in a public static field other classes can read.
 */
package com.soldevan.sdk.union.test;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class TestApp extends Application{
	
	public static MiAppInfo appInfo;
	
	@Override
	public void onCreate() {
		super.onCreate();
		appInfo = new MiAppInfo();
		appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");
		MiCommplatform.Init(this, appInfo);
	}

}
