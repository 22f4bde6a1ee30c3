/*
 * Reads this app's version name, version code and package name from PackageManager, using the
 * context's own package. The two version lookups fall back differently on NameNotFoundException:
 * "0.0.0" for the name and 0 for the code.
 */
package com.soldevan.sdk.union.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkInfo
{

	/** 获取 Apk 版本号 */
	public static String getApkVersion(Context context)
	{
		String versionName = "";

		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			Log.e("getApkVersion exception, return 0.0.0. error= " + e.getMessage());

			// Fallback string, so callers never get the exception, only a placeholder version.
			versionName = "0.0.0";
		}

		return versionName;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			// Stays 0 if the lookup throws; the error is only printed, not logged through Log.
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/** 获取 Apk 包名 */
	public static String getApkPackageName(Context context)
	{
		// Goes through the application context, which reports the same package as the calling
		// context.
		return context.getApplicationContext().getPackageName();	
	}

}
