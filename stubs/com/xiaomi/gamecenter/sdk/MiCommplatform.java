// Stand-in for the Xiaomi game centre SDK's MiCommplatform (com.xiaomi.gamecenter.sdk), which
// can't be had: a plain sign-in and billing service. miLogin signs in an account of this device
// (a uid made once for the app and kept in its preferences, a fresh session id per login);
// miUniPay answers unpaid (-18004, cancelled). A test may set the codes they answer with
// setLoginCode / setPayCode. Listeners hear the answer later, on the main looper.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.security.SecureRandom;
import java.util.UUID;

public class MiCommplatform {

    private static final String TAG = "MiCommplatform";
    private static final int CODE_LOGIN_SUCCESS = 0;
    private static final int CODE_PAY_CANCEL = -18004;
    private static final String PREFS = "mi_standin_account";
    private static final String KEY_UID = "uid";

    private static final MiCommplatform instance = new MiCommplatform();
    private static volatile int loginCode = CODE_LOGIN_SUCCESS;
    private static volatile int payCode = CODE_PAY_CANCEL;

    private MiAppInfo appInfo;

    private MiCommplatform() {
    }

    public static void Init(Context context, MiAppInfo appInfo) {
        instance.appInfo = appInfo;
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public MiAppInfo getMiAppInfo() {
        return appInfo;
    }

    /** For tests: the code miLogin answers with (0 signs in; e.g. -12 cancelled). */
    public static void setLoginCode(int code) {
        loginCode = code;
    }

    /** For tests: the code miUniPay answers with (-18004 unpaid unless set; 0 paid). */
    public static void setPayCode(int code) {
        payCode = code;
    }

    public void miLogin(final Activity activity, final OnLoginProcessListener listener) {
        final Context context = activity.getApplicationContext();
        final int code = loginCode;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MiAccountInfo account = code == CODE_LOGIN_SUCCESS
                        ? new MiAccountInfo(deviceUid(context), UUID.randomUUID().toString())
                        : null;
                Log.i(TAG, "miLogin -> " + code + (account != null ? ", uid " + account.getUid() : ""));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.finishLoginProcess(code, account);
                    }
                });
            }
        }, "MiCommplatform login").start();
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = payCode;
        Log.i(TAG, "miUniPay " + buyInfo + " -> " + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    /** The Xiaomi uid of this device's account for the app: made once, then kept. */
    private static synchronized String deviceUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = String.valueOf(100000000L + (long) (new SecureRandom().nextDouble() * 900000000L));
            prefs.edit().putString(KEY_UID, uid).commit();
        }
        return uid;
    }
}
