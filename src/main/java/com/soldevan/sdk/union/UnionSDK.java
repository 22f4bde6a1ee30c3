/*
 * Game-facing layer that gates SDK calls on initialisation, opens login, sign-up, quit and pay
 * flows, reports device and role data, and ties activity lifecycle events to the float window and
 * the online-time timer. init stores the first activity as initContext, fixes orientation,
 * switches logging on or off, runs SDKManager.init, and one second later reports the game start
 * and retries unsent online time. Most public calls check initContext and show a "please init
 * first" toast when it is null. Login state, background state and float-window state are static
 * flags shared by the methods below.
 */
package com.soldevan.sdk.union;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.iapi.IAppStatus;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.mi.MiSDKManager;
import com.soldevan.sdk.union.network.IntenetUtil;
import com.soldevan.sdk.union.pay.PayManager;
import com.soldevan.sdk.union.statistics.UploadData;
import com.soldevan.sdk.union.ui.ActionType;
import com.soldevan.sdk.union.ui.ActivityContainer;
import com.soldevan.sdk.union.ui.floatwidget.FloatButtonView;
import com.soldevan.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.soldevan.sdk.union.ui.floatwidget.ScreenUtils;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *
 * UI层管理器
 *
 */
public class UnionSDK implements IAppStatus {

    private final static UnionSDK instance = new UnionSDK();

    //调用登录界面的上下文
    private static Activity loginContext;

    //初始化上下文
    private static Activity initContext;

    public Activity getInitContext() {
        return initContext;
    }

    public Activity getLoginContext() {
        return loginContext;
    }

    private UnionSDK() {
        // Logging starts off; init turns it on only when the debug setting says so.
        Log.disableLog();
    }

    public static UnionSDK getInstance() {
        return instance;
    }

    public void initMiSDK() {}

    /**
     * 初始化
     * @param orientation  横竖屏标志
     */
    @Override
    public void init(final Activity activity, int orientation, ICallback mCallBack) {

        // Only the first init takes effect; initContext stays set for the process, so later calls
        // are ignored.
        if(initContext == null) {
            Log.d("UnionSDK init");
            UnionSDK.initContext = activity;

            // Only the three sensor-driven orientations are accepted. Any other value, for example
            // SCREEN_ORIENTATION_PORTRAIT, falls back to sensor landscape.
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                SdkInfo.getInstance().setOrientation(orientation);
            } else {
                SdkInfo.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            if(SDKManager.isDebugEnble(activity)){
                Log.enableLog();
            }else{
                Log.disableLog();
            }
            // Runs after orientation and logging are settled, so SDKManager's init log lines
            // follow the debug setting.
            SDKManager.getInstance().init(activity, mCallBack);

            // new Handler() binds to the calling thread's looper, so init must be called on a
            // thread that has one. The delayed task reads the device info that SDKManager.init has
            // just loaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //上报 启动游戏 信息
                    updateStartGame(activity);
                    //重新发送 在线时长未成功 的数据
                    UploadData.retryOnlineTime(activity);
                }
            }, 1000);

        } else {
            Log.d("UnionSDK init， 忽略重复初始化");
        }
    }

    public void setPayActivity(boolean isPayActivity) {
        SDKManager.setIsPayActivity(isPayActivity);
    }

    //切换账号回调
    private static ICallback saCallBack;
    public void setSwitchingAccountCallBack(ICallback callback) {
        saCallBack = callback;
    }

    /**
     * 切换账号
     * @param activity  上下文
     */
    public void switchingAccount(final Activity activity) {
        // Without a callback set through setSwitchingAccountCallBack, no login is opened and only
        // a toast is shown.
        if(saCallBack != null) {
            // isLoginView stops a second login UI from opening while one is showing. Both flags
            // are cleared only in the login callback, so if that callback never fires, every later
            // switch is ignored.
            if(!isLoginView) {
                FloatButtonView.isSA = true;//切换账号标记 置为 true
                isLoginView = true;
                Log.d("invoke Login, show ui");

                MiSDKManager.MiLogin(activity, new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject result) {
                        FloatButtonView.isSA = false;//切换账号标记 置为 false
                        isLoginView = false;//登录View 标记 置为false
                        saCallBack.onFinished(code, result);
                    }
                });
            } else {
                Log.d("invoke Login, not show ui");
            }
        } else {
            Toast.makeText(activity , "调用登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 登录返回，用于二次验证
     * @param info  uid , 拼接的 token
     */
    public void onLoginRsp(HashMap<String, Object> info, ICallback callback) {
        /**
         * 非法未登录调用检测
         */
        try {
            // A missing key makes toString() throw, and the catch below reports LOGIN_RSP_FAIL for
            // that case too.
            String uid = info.get("uid").toString();
            String token = info.get("access_token").toString();
            Log.d("调用二次验证接口onLoginRsp,info---uid:" + uid);

            // Both values are required; an empty uid or token fails with the same message as a
            // missing key.
            if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                callback.onFinished(Constants.User.LOGIN_RSP_FAIL, SDKManager.jsonMsg("参数缺失"));
                return;
            }

            // A token of the form "token#uid" overrides the uid from info. For example "abc#42"
            // stores token "abc" and uid "42". "a#b#c" gives "a" and "b", and the rest is dropped.
            String[] token_list = token.split("#");
            if(token_list.length >= 2) {
                token = token_list[0];
                uid = token_list[1];
            }
            UserManager.getInstance().getUserInfo().setUid(uid);
            UserManager.getInstance().getUserInfo().setAccessToken(token);
            String username = UserManager.getInstance().getUserInfo().getUserName();
            // The token is saved under the user name already held by UserManager, using
            // initContext, which is null if init was never called.
            UserManager.getInstance().saveLoginToken(initContext, username, token);

            // Success carries no result object, so the callback must not expect a JSON body.
            callback.onFinished(Constants.User.LOGIN_RSP_SUCCESS, null);
        } catch (Exception e) {
            callback.onFinished(Constants.User.LOGIN_RSP_FAIL, SDKManager.jsonMsg("参数缺失"));
            return;
        }
    }

    //是否已经调用 登录View 标记
    private static boolean isLoginView = false;
    /**
     * Set by onStop when the app leaves the foreground, and cleared by onResume once it is back,
     * so the timer restarts once per return.
     */
    private static boolean isBackground = false;//APP退出到后台 标记
    /**
     * Blocks repeated shows; onCloseFloatWidget and onDestroy reset it.
     */
    private static boolean isFloatWidgetShowed = false;//是否调用过浮窗显示接口

    /**
     * 调用Action进入SDK界面
     *
     * @param activity
     * @param view_id
     * @param mCallBack
     */
    public void invokeAction(final Activity activity, final int view_id, Bundle bundle, final ICallback mCallBack) {
        // The quit view is allowed before init, so exit can still be shown; every other view needs
        // init first.
        if (initContext != null || view_id == ActionType.QUIT) {
            // LOGIN goes straight to MiSDKManager, while every other view goes through
            // ActivityContainer.
            switch (view_id) {
                case ActionType.LOGIN:
                    MiSDKManager.MiLogin(activity, mCallBack);
                    break;
                case ActionType.SIGN_UP:
                    // The wrapper only forwards code and result, so a null mCallBack throws only
                    // when the view finishes.
                    ActivityContainer.invokeAction(activity, view_id, bundle, new ICallback() {
                        @Override
                        public void onFinished(int code, JSONObject result) {
                            mCallBack.onFinished(code, result);
                        }
                    });
                    break;
                case ActionType.QUIT:
                    ActivityContainer.invokeAction(activity, view_id, bundle, new ICallback() {
                        @Override
                        public void onFinished(int code, JSONObject result) {
                            // QUIT_GAME confirms exit, so online time is uploaded before the game is
                            // told to close; before init there is no session to upload.
                            if (code == Constants.User.QUIT_GAME) {
                                //发送 在线时长
                                if (initContext != null) {
                                    UploadData.uploadOnlineTime();
                                }
                                //调用调用封装的方法，关闭游戏的退出程序
                                mCallBack.onFinished(code, result);
                            } else {
                                mCallBack.onFinished(code, result);
                            }
                        }
                    });
                    break;
                default:
                    // Other view ids are handed over with the caller's callback as it is, with no
                    // extra handling here.
                    ActivityContainer.invokeAction(activity, view_id, bundle, mCallBack);
            }
        } else {
            Toast.makeText(activity , "请先初始化", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 聚合sdk 支付
     * @param activity
     * @param hm
     * @param callback
     */
    public void onPay(Activity activity, HashMap<String, Object> hm, ICallback callback) {
        Log.d("UnionSDK onPay");
        // Payment needs init, since PayManager is reached only once initContext is set.
        if (initContext != null) {
            PayManager.getInstance().invokePay(activity, hm, callback);
        } else {
            Toast.makeText(activity, "请先初始化", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("UnionSDK onActivityResult");
    }

    private static Activity floatContext;
    /**
     * 显示浮窗
     * @param activity
     */
    public void onShowFloatWidget(Activity activity) {
        Log.i("onShowFloatWidget");
        try {
            if (initContext != null) {
                // The float window is shown once; further calls do nothing until
                // onCloseFloatWidget or onDestroy resets the flag.
                if(!isFloatWidgetShowed) {
                    // The activity is recorded here, and the flag is set before the show call. If
                    // showFloatWindow throws, the flag stays true and later calls do nothing until
                    // a close or destroy.
                    floatContext = activity;
                    isFloatWidgetShowed = true;
                    FloatWindowSmallView.showFloatWindow(activity);
                }
            } else {
                Toast.makeText(activity, "请先初始化", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            android.util.Log.w("UnionSDK.java", "Floatwidget Load Fail\n" + e.getMessage());
        }
    }

    /**
     * 关闭浮窗
     */
    public void onCloseFloatWidget() {
        // Cleared before the teardown, so a failed teardown still lets the next onShowFloatWidget
        // try again.
        isFloatWidgetShowed = false;
        try {
            FloatWindowSmallView.onDestroy();
        } catch (Exception e) {
            android.util.Log.w("UnionSDK.java", "Floatwidget Close Fail\n" + e.getMessage());
        }
    }

    /**
     * 更新 启动游戏 信息
     * @param mActivity
     */
    private void updateStartGame(Activity mActivity) {
        // The start-game report sends the app key plus a map of channel, device, screen, OS,
        // network and SDK version values gathered from SDKManager. Its outcome is only logged;
        // nothing is retried here.
        String appid = SdkInfo.getInstance().getAppKey();
        String network = IntenetUtil.getNetworkType(mActivity);

        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("channel", SDKManager.getInstance().getChannelId());
        map.put("deviceid", SDKManager.getInstance().getDeviceId());
        map.put("screen_size", ScreenUtils.getScreen(mActivity));
        map.put("device_name", SDKManager.getInstance().getDeviceName());
        map.put("os_version", SDKManager.getInstance().getAndroidVersion());
        map.put("ad_id", SDKManager.getInstance().getADID());
        map.put("and_id", SDKManager.getInstance().getAndroidID());
        map.put("network", network);
        map.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        map.put("imsi", SDKManager.getInstance().getIMEI());

        UploadData.uploadStartGame(appid, map, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("updateStartGame Success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("updateStartGame Failuer");
            }
        });
    }

    /**
     * 登录成功 角色数据上报
     * @param mMap
     */
    public void initRoleInfo(HashMap<String, Object> mMap) {
        String appid = SdkInfo.getInstance().getAppKey();

        // Uses initContext, not a caller's activity, and reads SDKManager's deviceInfo, so it
        // needs init to have run.
        String network = IntenetUtil.getNetworkType(initContext);

        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("channel", SDKManager.getInstance().getChannelId());
        map.put("deviceid", SDKManager.getInstance().getDeviceId());
        map.put("screen_size", ScreenUtils.getScreen(initContext));
        map.put("device_name", SDKManager.getInstance().getDeviceName());
        map.put("os_version", SDKManager.getInstance().getAndroidVersion());
        map.put("ad_id", SDKManager.getInstance().getADID());
        map.put("and_id", SDKManager.getInstance().getAndroidID());
        map.put("network", network);
        map.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        map.put("imsi", SDKManager.getInstance().getIMEI());

        // The device map and the caller's role map are passed separately, so UploadData decides
        // how they are combined.
        UploadData.uploadLoginInfo(appid, map, mMap, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("initRoleInfo Success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("initRoleInfo Failuer");
            }
        });
    }


    /**
     * 角色数据上报
     * @param mMap
     */
    public void updateRoleInfo(HashMap<String, Object> mMap) {
        String appid = SdkInfo.getInstance().getAppKey();

        // Builds the same device map as initRoleInfo; only the upload endpoint differs.
        String network = IntenetUtil.getNetworkType(initContext);

        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("channel", SDKManager.getInstance().getChannelId());
        map.put("deviceid", SDKManager.getInstance().getDeviceId());
        map.put("screen_size", ScreenUtils.getScreen(initContext));
        map.put("device_name", SDKManager.getInstance().getDeviceName());
        map.put("os_version", SDKManager.getInstance().getAndroidVersion());
        map.put("ad_id", SDKManager.getInstance().getADID());
        map.put("and_id", SDKManager.getInstance().getAndroidID());
        map.put("network", network);
        map.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        map.put("imsi", SDKManager.getInstance().getIMEI());

        UploadData.uploadRoleInfo(appid, map, mMap, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("updateRoleInfo Success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("updateRoleInfo Failuer");
            }
        });
    }

    @Override
    public void onPause(Activity activity) {
        Log.i("UnionSDK onPause");
        //防止UnionSDK未执行初始化
        if (initContext != null) {
            // The float window is paused and its popup closed whenever the activity pauses, so the
            // popup never outlives the visible screen.
            FloatWindowSmallView.onPause();
            FloatWindowSmallView.onClosePopupWindow();
        }
    }

    @Override
    public void onResume(Activity activity) {
        Log.i("UnionSDK onResume");
        //防止UnionSDK未执行初始化
        if (initContext != null) {
            FloatWindowSmallView.onResume();
            // Restarts the online-time stamp only if onStop flagged the app as gone to the
            // background and it is now in front again. A plain pause and resume inside the app
            // leaves the timer running.
            if(isBackground) {
                if(MyCommon.isAppOnForeground(activity)) {//在前台
                    Log.i("寻趣 , 应用回到 前台");
                    isBackground = false;
                    //初始化计时开始时间戳
                    UploadData.initStartTime();
                }
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        Log.i("UnionSDK onStop");
        //防止UnionSDK未执行初始化
        if (initContext != null) {
            FloatWindowSmallView.onPause();
            FloatWindowSmallView.onClosePopupWindow();
            // Stopping one activity while another of the app is in front uploads nothing; only a
            // real move to the background sends the online time.
            if(!MyCommon.isAppOnForeground(activity)) {//在后台
                Log.i("寻趣 , 应用进入 后台");
                isBackground = true;
                //发送 在线时长
                UploadData.uploadOnlineTime();
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i("UnionSDK onDestroy");
        //防止UnionSDK未执行初始化
        if (initContext != null) {
            // Resetting the flag lets the next onShowFloatWidget create the window again after
            // this teardown.
            isFloatWidgetShowed = false;
            FloatWindowSmallView.onDestroy();
            FloatWindowSmallView.onClosePopupWindow();
        }
    }

    public void setWXonResp(BaseResp resp) {
        Log.d("UnionSDK setWXonResp:errCode" + resp.errCode + "---errStr:" + resp.errStr);
        //广播微信支付结果
        Intent mintent = new Intent(SdkInfo.XQ_BROADCAST_ACTION_WXPAY);
        mintent.putExtra(SdkInfo.XQ_INTENT_WXPAY_ERRCODE, resp.errCode);
        // Sends the error code as an extra on the pay-result action so a registered receiver can
        // react. initContext must be set, or this line throws.
        initContext.sendBroadcast(mintent);
    }

    public void setWXonReq(BaseReq req) {
        Log.d("UnionSDK setWXonReq---req:" + req);
    }

    public String getWXID() {
        // Reads the id from SdkInfo on each call, with no caching in this class.
        return SdkInfo.getInstance().getWXID();
    }
}
