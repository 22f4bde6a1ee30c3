/*
 * Runs once per process before any activity: it fills a MiAppInfo with the app id and key,
 * initializes the MiCommplatform SDK with it, and keeps the info in a static field.
 */
package com.soldevan.h5sdk.ui;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class H5Application extends Application {

    public static MiAppInfo appInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        appInfo = new MiAppInfo();//小米信息
        appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");
        MiCommplatform.Init(this, appInfo);
    }
}
