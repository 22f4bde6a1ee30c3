/*
 * Static helpers that read android.os.Build: release string, SDK level, two vendor checks and a
 * multi-line dump of device fields. Nothing is cached; each call reads Build again.
 */
package com.soldevan.sdk.union.common;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.IOException;

public class AndroidOSInfo
{
    
    /**
     * System property keys used by isMIUI. The presence of any one of the three makes it return
     * true.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";    
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";    
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    
	/** 获取系统版本号 */
	public static String getAndroidVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	/** 获取SDK Level */
	@SuppressLint("NewApi")
	public static int getAndroidSDKInt()
	{
		return Build.VERSION.SDK_INT;
	}
	
	@SuppressLint("NewApi")
    public static boolean isMIUI() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        // A manufacturer or brand match returns true at once, without reading any properties.
        if (manufacturer.equals("Xiaomi") || brand.equals("Xiaomi")) {
            return true;
        }
            
        // If BuildProperties throws IOException, the check returns false rather than passing the
        // exception on.
        try {
            BuildProperties prop = BuildProperties.newInstance();
            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (IOException e) {
            return false;
        }
    }
	
	public static boolean isFlyme() {
        // Exact, case-sensitive match on the manufacturer only. The literal is the receiver, so a
        // null field gives false.
        return "Meizu".equals(Build.MANUFACTURER);
    }
	
	@SuppressLint("NewApi")
    public static String getDeviceInfo() {
		// One labelled field per line, joined with "\n", with no trailing newline.
		StringBuffer sb = new StringBuffer();
		sb.append("主板：" + Build.BOARD);  
		sb.append("\n系统启动程序版本号：" + Build.BOOTLOADER);  
		sb.append("\n系统定制商：" + Build.BRAND);  
		sb.append("\ncpu指令集：" + Build.CPU_ABI);  
		sb.append("\ncpu指令集2：" + Build.CPU_ABI2);  
		sb.append("\n设置参数：" + Build.DEVICE);  
		sb.append("\n显示屏参数：" + Build.DISPLAY);  
		sb.append("\n无线电固件版本：" + Build.getRadioVersion());  
		sb.append("\n硬件识别码：" + Build.FINGERPRINT);  
		sb.append("\n硬件名称：" + Build.HARDWARE);  
		sb.append("\nHOST：" + Build.HOST);  
		sb.append("\n修订版本列表：" + Build.ID);  
		sb.append("\n硬件制造商：" + Build.MANUFACTURER);  
		sb.append("\n版本：" + Build.MODEL);  
		sb.append("\n硬件序列号：" + Build.SERIAL);  
		sb.append("\n手机制造商：" + Build.PRODUCT);  
		sb.append("\n描述Build的标签：" + Build.TAGS);  
		sb.append("\nTIME：" + Build.TIME);  
		sb.append("\nbuilder类型：" + Build.TYPE);  
		sb.append("\nUSER：" + Build.USER);  
		return sb.toString();
	}
}
