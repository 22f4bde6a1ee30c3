/*
 * Keeps the SDK's shared core state as static fields behind one eagerly built instance, and
 * answers queries for configuration, device and app details. init must run before the device
 * getters, because only init fills deviceInfo and context; those getters dereference them without
 * a null check. init runs its setup only the first time; later calls log and return. The static
 * setters hold strings, such as the H5 URL, the customer-service pair and an array config, for
 * other code to read back.
 */
package com.soldevan.sdk.union;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.soldevan.sdk.union.common.AndroidOSInfo;
import com.soldevan.sdk.union.common.ApkInfo;
import com.soldevan.sdk.union.common.DeviceInfo;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.database.DBOpenHelper;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.iapi.ISDKManager;
import com.soldevan.sdk.union.iapi.IUnionSDK;
import com.soldevan.sdk.union.statistics.UploadData;
import com.soldevan.sdk.union.ui.BulletinFragment;
import com.soldevan.sdk.union.ui.QuitFragment;

import org.json.JSONObject;

/**
 *
 * 底层管理器
 *
 */
public class SDKManager implements ISDKManager, IUnionSDK {

    /**
     * Built when the class loads, so getInstance never returns null and every caller shares this
     * object and its static fields.
     */
    private static SDKManager ourInstance = new SDKManager();
    private static String TAG = "SOLDEVAN";

    private static final String MY_SDK_VERSION = "3.0.2";
    private static final int MY_SDK_TYPE = 1;
    private static Activity context;
    private static SdkInfo sdkInfo;
    private static String channelId;
    private static DeviceInfo deviceInfo;
    private static boolean isPayActivity = false;

    public static SDKManager getInstance() {
        return ourInstance;
    }

    private SDKManager() {
    }

    public static int getMySdkType() {
        return MY_SDK_TYPE;
    }

    /**
     * 初始化
     *
     * @param cur_this      调用该函数的当前activity
     * @param mCallBack  回调
     */
    @Override
    public void init(Activity cur_this, ICallback mCallBack) {
        // The guard is the static context, so only the first activity passed is kept; a later call
        // with a different activity or callback changes nothing.
        if(SDKManager.context == null) {
            Log.i("union sdk init");
            Log.i("SDK Version: " + getMySDKVersion());

            context = cur_this;
            // initSdk must run before the instance is cached below, so sdkInfo refers to an
            // initialised object.
            SdkInfo.getInstance().initSdk(context);
            sdkInfo = SdkInfo.getInstance();

            deviceInfo = DeviceInfo.getInstance(context);
            // Called only so the ad id gets loaded; its return value is dropped, and getADID later
            // reads it through getAD_ID.
            deviceInfo.getADID();//加载ad_id
            // Opening a writable database once at init lets the helper create or upgrade its
            // tables now; the handle is closed at once because nothing here keeps it.
            DBOpenHelper db = new DBOpenHelper(context);
            db.getWritableDatabase();
            db.close();
            // With a null callback the online-time start stamp, the quit-image lookup and the
            // bulletin step are all skipped.
            if(mCallBack != null) {
                //加载在线时间
                UploadData.initStartTime();
                //获取退出页面图片地址
                QuitFragment.getImageUrl(null);
                BulletinFragment.getBulletinUrl(cur_this, mCallBack);
            }
        } else {
            Log.d("SDKManager init 不重复初始化");
        }
    }


    @Override
    public String getAppKey() {
        return SdkInfo.getInstance().getAppKey();
    }

    @Override
    public String getPaySign() {
        return SdkInfo.getInstance().getPaySign();
    }

    @Override
    public String getChannelId() {
        return SdkInfo.getInstance().getChannelId();
    }

    /**
     * deviceInfo is set only in init, so calling this or any other deviceInfo getter before init
     * throws a NullPointerException.
     */
    public String getDeviceId() {
        return deviceInfo.getDeviceUUID();
    }


    public String getADID() {
        return deviceInfo.getAD_ID();
    }

    public String getAndroidID() {
        return deviceInfo.getAndroidID();
    }

    public String getIMEI() {
        return deviceInfo.getIMEI();
    }

    public String getApkPackageName() {
        return ApkInfo.getApkPackageName(context);
    }

    private static boolean wpIsH5 = false;
    public static void setWpIsH5(boolean wp_is_h5) {
        wpIsH5 = wp_is_h5;
    }
    public static boolean getWpIsH5() {
        return wpIsH5;
    }

    public String getApkVersion() {
        return ApkInfo.getApkVersion(context);
    }

    public String getDeviceName() {
        return deviceInfo.getDeviceName();
    }

    public String getLocalIpAddress() {
        return deviceInfo.getLocalIpAddress();
    }

    public String getMACAddress() {
        return deviceInfo.getMACAddress();
    }

    public String getAndroidVersion() {
        return AndroidOSInfo.getAndroidVersion();
    }

    public String getAndroidSDKLevel() {
        return AndroidOSInfo.getAndroidSDKInt() + "";
    }

    public static boolean isDebugEnble(Context context) {
        return SdkInfo.isDebugEnable(context);
    }

    public String getMySDKVersion() {
        return MY_SDK_VERSION;
    }

    private static String h5_url;
    public String getH5Url() {
        // Null and empty both come back as "", so callers never see null here.
        return TextUtils.isEmpty(h5_url) ? "" : h5_url;
    }
    public void setH5Url(String url) {
        h5_url = url;
    }

    private static String[] aConf;
    public void setAconf(String[] strs) {
        aConf = strs;
    }
    public String[] getAconf() {
        return aConf;
    }

    public static boolean getIsPayActivity() {
        return isPayActivity;
    }

    public static void setIsPayActivity(boolean isPayActivity) {
        SDKManager.isPayActivity = isPayActivity;
    }

    /**
     * @param cur_this
     * @param key 名称
     * @return
     */
    public String getChannelXml(Context cur_this, String key) {
        String value = SdkInfo.getInstance().getChannelXml(cur_this, key);
        Log.i("Get Channel XML , Config Info : " + key + " ===> " + value);
        return value;
    }

    private static String qq_number;
    public void setQQCustomerService(String keys) {
        qq_number = keys;
    }

    /**
     * Returns the pair only when the stored string splits into exactly two parts. "a,b" gives
     * ["a","b"]; "a" or "a,b,c" gives null. Because split drops trailing empty strings, "a,"
     * yields one part and also gives null.
     */
    public String[] getQQCustomerService() {
        if(!TextUtils.isEmpty(qq_number)) {
            String[] ss = qq_number.split(",");
            if(ss.length == 2) {
                return ss;
            }
        }
        return null;
    }

    /**
     * 构造一个 json包含一个msg
     * @param msg
     * @return
     */
    public static JSONObject jsonMsg(String msg) {
        // The result is {"msg": msg}; with a null msg, org.json's put removes the key, leaving an
        // empty object.
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
