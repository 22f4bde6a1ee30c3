/*
 * Holds SDK-wide configuration in static fields. These are the context saved by initSdk, the app
 * key, pay sign and channel read lazily from manifest meta-data and cached on first success, and a
 * WeChat id and screen orientation set by callers. initSdk must run before the meta-data getters,
 * because they read through the saved context. The class also computes the MD5 hex of the app's
 * first signing certificate, which printWXPayInfo logs along with the other payment settings.
 */
package com.soldevan.sdk.union.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.soldevan.sdk.union.SDKManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SdkInfo {
    public static final String XQ_BROADCAST_ACTION_WXPAY = "com.xq.action.wxpay";
    public static final String XQ_INTENT_WXPAY_ERRCODE = "errCode";

    public static final String SDK_TYPE = "sdk_type";
    public static final String SDK_VERSION = "sdk_version";
    public static final String MY_SDK_VERSION = "my_sdk_version";
    /**
     * sdk version
     */
    public static final String VERSION = "3.0";

    public static final int WEB = 0;
    public static final int ACTIVITY = 1;
    /**
     * 横、竖屏皆可
     */
    public static final int SENSOR = 4;
    /**
     * 横屏
     */
    public static final int LANDSCAPE = 6;
    /**
     * 竖屏
     */
    public static final int PORTRAIT = 7;

    /**
     * 渠道编号的meta-data键
     */
    private final static String XML_XQ_CHANNEL = "XQ_Channel";

    /**
     * 游戏appKey的meta-data键
     */
    private final static String XML_XQ_APP_KEY = "XQ_APPKEY";

    /**
     * 游戏支付签名的meta-data键
     */
    private final static String XML_XQ_PAY_SIGN = "XQ_PAYSIGN";


    /**
     * debug开关的meta-data键, 缺省为false
     */
    private final static String XML_XQ_DEBUG = "XQ_DEBUG";

    /**
     * These caches are filled on the first successful read and never cleared. appId holds the
     * XQ_APPKEY value returned by getAppKey, and appKey holds the XQ_PAYSIGN value returned by
     * getPaySign.
     */
    private static String xmlChannel;
    private static String appId;
    private static String appKey;
    private static String wxId;

    /**
     * The singleton is created eagerly. All state is static, so it is shared no matter how it is
     * reached.
     */
    private static SdkInfo instance = new SdkInfo();

    /**
     * Stays LANDSCAPE until setOrientation is called.
     */
    private static int SCREEN_ORIENTATION = LANDSCAPE;


    private static Context context;

    private SdkInfo() {
    }


    public static SdkInfo getInstance() {
        return instance;
    }

    public static int getSDKType() {
        return MyCommon.SDK_TYPE.IXUNQU;
    }

    /**
     * 保存上下文, 只在首次调用时生效
     */
    public void initSdk(Context ctx) {
        // The first non-null context wins, and later calls cannot replace it.
        if (ctx == null) {
            Log.e(getClass().getSimpleName() + ", context is null");
        } else if (context == null) {
            Log.d(getClass().getSimpleName() + ", init common sdk info");
            context = ctx;
        } else {
            Log.d("SdkInfo 只初始化一次, 忽略重复调用");
        }
    }

    public String getAppKey() {
        try {
            // A missing meta-data entry leaves appId null, so every later call reads the manifest
            // again.
            if (appId != null) {
                return appId;
            } else if (context == null) {
                Log.e("context is null");
            } else {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // get plus String.valueOf also handles numeric meta-data. A manifest value 12345,
                // which Android stores as an Integer, comes back as "12345".
                Object key = appInfo.metaData.get(XML_XQ_APP_KEY);
                appId = key == null ? null : String.valueOf(key);
                return appId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPaySign() {
        try {
            if (appKey != null) {
                return appKey;
            } else {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Bundle.getString returns null when the value is not a string, such as a number,
                // unlike the conversion in getAppKey.
                appKey = appInfo.metaData.getString(XML_XQ_PAY_SIGN);
                return appKey;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void setWXID(String wxid) {
        wxId = wxid;
    }

    public String getWXID() {
        return wxId;
    }


    /**
     * 获取渠道编号, 等同于getChannelFromXML
     *
     * @return 渠道编号
     */
    public String getChannelId() {
        return this.getChannelFromXML();
    }


    /**
     * 读取AndroidManifest.xml中配置的 “XQ_Channel” 字段作为渠道ID并缓存,
     * 读取失败时返回 unset_ 加当前时间戳
     *
     * @return 渠道id
     */
    public String getChannelFromXML() {
        try {
            if (xmlChannel != null) {
                return xmlChannel;
            } else {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // A missing key makes toString throw NullPointerException, which the catch below
                // handles, as it does a null context. Nothing is cached then, so each failed call
                // returns a fresh "unset_" value.
                xmlChannel = appInfo.metaData.get(XML_XQ_CHANNEL).toString();
                return xmlChannel;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
        }
        return "unset_" + TimeUtil.unixTimeString();
    }

    /**
     * Reads any meta-data key through the given context with no caching, and returns "" when the
     * key or package is missing.
     */
    public String getChannelXml(Context context, String xml) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.get(xml).toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
        }
        return "";
    }

    public static boolean isDebugEnable(Context context) {
        boolean debugEnable = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getBoolean yields false when the key is missing or not a boolean.
            debugEnable = appInfo.metaData.getBoolean(XML_XQ_DEBUG);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return debugEnable;
    }


    /**
     * Any int is stored as given. The constants SENSOR, LANDSCAPE and PORTRAIT are the values
     * defined for it.
     */
    public void setOrientation(int orientation) {
        SCREEN_ORIENTATION = orientation;
    }

    public int getOrientation() {
        return SCREEN_ORIENTATION;
    }

    /**
     * 打印微信支付信息方便调试
     */
    public void printWXPayInfo() {
        String signMd5Str = SdkInfo.getSignMd5Str(context);
        String packageName = context.getPackageName();

        String wxid = getWXID();
        // This local shadows the field and receives the XQ_APPKEY value.
        String appId = getAppKey();

        String str = "微信支付配置信息,appKey===>" + appId + ",wxId===>" + wxid + ",packageName===>" + packageName + ",packageSign===>" + signMd5Str + "," +
                (SDKManager.getWpIsH5() ? "微信支付方式:H5" : "微信支付方式:原生");
        Log.e(str);
    }

    /**
     * 获取签名md5值
     */
    public static String getSignMd5Str(Context context) {
        String md5Str = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed.
            Signature signature = packageInfo.signatures[0];
            md5Str = SdkInfo.encryptionMD5(signature.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return md5Str;
    }

    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                // Single-digit bytes are zero-padded so each byte gives two hex characters. 0x0A
                // becomes "0a", and the full result is 32 characters.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }
}
