/*
 * Static helpers shared across the SDK. They show toasts on the main thread, wrap a message in
 * JSON, sign parameters by joining sorted key=value pairs with a key before hashing,
 * percent-encode values, turn object maps into string maps and check whether the app's own process
 * is in the foreground. The methods keep no shared state and can be called in any order.
 */
package com.soldevan.sdk.union.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldevan.sdk.union.util.Cryptography;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class MyCommon {

    /**
     * Integer codes for the SDK variants; SdkInfo.getSDKType returns IXUNQU from this set.
     */
    public static final class SDK_TYPE {
        public static final int YH_XQ_BAO = 0;
        public static final int IXUNQU = 1;
        public static final int H5_SDK = 2;
        public static final int XQ_YH_SDK = 3;
    }

    public static void showText(final Context context, final String text) {
        // The Handler is bound to the main looper, so callers on any thread can show a toast,
        // which needs a looper thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // 执行的任务
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };
        handler.post(r);//把任务投递到主线程执行
    }


    //返回包含msg字段的JSONObject
    public static JSONObject jsonMsg(String msg) {
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonInfo.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonInfo;
    }

    /**
     * 根据包含签名验证信息用的参数的Map集合生成签名验证
     */
    public static String getSign(Map<String, String> params, String key) {
        String signString = "";
        // The TreeSet sorts keys so the signature does not depend on map order, and pairs are
        // joined with no separator. Example: {b=2, a=1} with key K hashes "a=1b=2K". Null values
        // become "null".
        SortedSet<String> keys = new TreeSet<String>(params.keySet());
        for (String paramKey : keys) {
            String value = String.valueOf(params.get(paramKey));
            signString += paramKey + "=" + value;
        }
        return Cryptography.md5(signString + key);
    }

    /**
     * Null or empty input returns "". Example: "a b*~" becomes "a+b*%7E" from URLEncoder, then
     * "a%20b%2A~" after the three replacements.
     */
    public static String percentEncode(String value) {
        String encodeStr = "";
        try {
            if (TextUtils.isEmpty(value)) {
                return "";
            } else {
                encodeStr = URLEncoder.encode(value, "UTF-8");
                encodeStr = encodeStr.replace("+", "%20");
                encodeStr = encodeStr.replace("*", "%2A");
                encodeStr = encodeStr.replace("%7E", "~");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    /**
     * Each value passes through String.valueOf, so null becomes "null". A null key makes the
     * TreeSet throw NullPointerException.
     */
    public static Map<String, String> getMapString(Map<String, Object> object) {
        Map<String, String> map = new HashMap<String, String>();
        SortedSet<String> keys = new TreeSet<String>(object.keySet());
        for (String paramKey : keys) {
            String value = String.valueOf(object.get(paramKey));
            map.put(paramKey, value);
        }
        return map;
    }

    /**
     * 判断程序是否在前台
     */
    public static boolean isAppOnForeground(Activity context) {
        boolean isOnForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        // getRunningAppProcesses can return null, which counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return isOnForeground;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly as the package counts, so a process such as
            // "pkg:remote" is ignored.
            if (appProcess.processName.equals(packageName) && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isOnForeground = true;
                break;
            }
        }


        return isOnForeground;
    }

}
