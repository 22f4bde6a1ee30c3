/*
 * Talks to the game backend for the Xiaomi channel. MiVerifyLogin posts the Xiaomi uid and session
 * together with the app key, channel, device details and a timestamp. It turns the server reply
 * into a login result carrying the platform user name, password and authorize code. getIsQie asks
 * the backend with a GET which payment type applies to a given amount and forwards the server
 * JSON. Both methods report through ICallback from the HTTP client's response handler, and
 * jsonData builds the message payload used for failures.
 */
package com.soldevan.sdk.union.mi;

import android.content.Context;
import android.text.TextUtils;

import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.ApkInfo;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.network.AsyncHttpClientInstance;
import com.soldevan.sdk.union.util.HttpParam;
import com.soldevan.sdk.union.util.Time;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MiAction {
    private static MiAction miAction;
    /**
     * Built eagerly when the class loads, so getInstance needs no null check and always returns
     * this one object.
     */
    private static MiAction instance = new MiAction();

    private MiAction() {

    }

    public static MiAction getInstance() {
        return instance;
    }

    /**
     * Form field names for the Xiaomi uid, app id, sign and session.
     */
    private static final String ParamsMiUid = "userId";
    private static final String ParamsMiAppId = "xm_app_id";
    private static final String ParamsMiSign = "sign";
    private static final String ParamsMiSession = "session";

    //登录验证
    private static final String URL_MIVERIFY_LOGIN = "https://ioauth.gamesdk.example/User/MiLogin";

    /**
     * Completes asynchronously. The callback fires from the response handler with LOGIN_SUCCESS
     * and the credentials, with LOGIN_FAIL and a message, or with code 11 on a transport failure.
     */
    public void MiVerifyLogin(String uid, String session, final ICallback callback) {
        String jhAppId = SDKManager.getInstance().getAppKey();
        String jhChannel = SDKManager.getInstance().getChannelId();

        String timeStr = Time.unixTime();

        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
        dataMap.put("android_version", SDKManager.getInstance().getAndroidVersion());
        dataMap.put("device_id", SDKManager.getInstance().getDeviceId());
        dataMap.put("device_name", SDKManager.getInstance().getDeviceName());
        dataMap.put("imei", SDKManager.getInstance().getIMEI());
        dataMap.put("ad_id", SDKManager.getInstance().getADID());
        dataMap.put("and_id", SDKManager.getInstance().getAndroidID());
        dataMap.put("os", "Android");
        dataMap.put("jh_channel", SDKManager.getInstance().getChannelId());
        dataMap.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        // The device details travel as one JSON string in extra_data rather than as separate form
        // fields.
        String extraData = HttpParam.map2JsonString(dataMap);   //额外参数集合
        //请求参数
        RequestParams request = new RequestParams();
        request.put("jh_app_id", jhAppId);    //App ID
        request.put("jh_channel", jhChannel); //渠道
        request.put("extra_data", extraData); //Extra 数据

        request.put(ParamsMiSession, session);
        // The sign field carries the Xiaomi app key and xm_app_id carries the app id, both read
        // from MiCommplatform's app info, so that platform must be set up before this call.
        request.put(ParamsMiSign, MiCommplatform.getInstance().getMiAppInfo().getAppKey());
        request.put(ParamsMiUid, uid);
        request.put(ParamsMiAppId, MiCommplatform.getInstance().getMiAppInfo().getAppId());

        request.put("time", timeStr);
        AsyncHttpClientInstance.post(URL_MIVERIFY_LOGIN, request, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String jsonData) {
                Log.d("当前线程3:" + Thread.currentThread());
                Log.d("bigun,请求成功");
                try {
                    JSONObject json = new JSONObject(jsonData);
                    JSONObject jsonObject = json.optJSONObject("content");
                    // Parses the body a second time to read ret; a missing ret reads as 0.
                    int ret = new JSONObject(jsonData).optInt("ret", 0);
                    if (ret == Constants.Server.CODE_OK) {
                        String userName = jsonObject.optString("user_name");
                        String pass = jsonObject.optString("password");
                        String tempCode = jsonObject.optString("code");

                        json = new JSONObject();
                        // Android's JSONObject.put with a null value removes the key, so the
                        // result carries no uid field.
                        json.put("uid", null);    //用户ID
                        json.put("user_name", userName);    //平台用户名
                        json.put("password", pass);      //平台用户密码
                        // authorize_code comes from the server's code field inside content.
                        json.put("authorize_code", tempCode);
                        callback.onFinished(Constants.User.LOGIN_SUCCESS, json);
                    } else {
                        json = new JSONObject();
                        // The message is read from content, not the top level; when content has no
                        // msg, the fixed failure text is used.
                        String msg = jsonObject.optString("msg", "~登录失败~");
                        json.put("msg", msg);
                        callback.onFinished(Constants.User.LOGIN_FAIL, json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("parser server response json exception, error=" + e.getMessage());
                    // Any failure while parsing or building the result, including a reply with no
                    // content object, ends as LOGIN_FAIL with a generic message.
                    callback.onFinished(Constants.User.LOGIN_FAIL, jsonData("登录失败"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("bigun,请求失败:" + throwable.toString());
                // Transport failures report the raw code 11 rather than a Constants value, with
                // the message built by MyCommon.jsonMsg.
                callback.onFinished(11, MyCommon.jsonMsg("网络出错啦~"));
            }
        });
    }

    //是否是企鹅礼包支付
    public static final String URL_IS_QIE = "https://ipay.gamesdk.example/YsdkApi/getPayType";

    /**
     * 是否是企鹅礼包支付
     *
     * @param context
     * @param payMoney
     * @param callback
     */
    public void getIsQie(Context context, String payMoney, final ICallback callback) {

        // app_id and channel carry the same values that MiVerifyLogin sends as jh_app_id and
        // jh_channel.
        String jhAppId = SDKManager.getInstance().getAppKey();
        String jhChannel = SDKManager.getInstance().getChannelId();
        // Expects UserManager to already hold the logged-in user's info, since its uid is sent to
        // the backend.
        String user_id = UserManager.getInstance().getUserInfo().getUid();

        RequestParams request = new RequestParams();
        request.put("app_id", jhAppId);    //App ID
        request.put("channel", jhChannel); //渠道
        // The installed game's version code, read from the context, is sent alongside the amount.
        request.put("game_version", ApkInfo.getVersionCode(context));
        request.put("pay_money", payMoney);
        request.put("uid", user_id);
        // Unlike login, this is a GET, so the fields go out as query parameters.
        AsyncHttpClientInstance.get(URL_IS_QIE, request, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String jsonData) {
                try {
                    JSONObject json = new JSONObject(jsonData);
                    // The whole server JSON is forwarded in both branches, so the caller reads any
                    // payment type details from it directly.
                    int ret = json.optInt("ret", 0);
                    if (ret == Constants.Server.CODE_OK) {
                        callback.onFinished(Constants.Pay.QIE_SUCCESS, json);
                    } else {
                        callback.onFinished(Constants.Pay.QIE_FAIL, json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is reported as QIE_FAIL with the parse error's
                    // message.
                    callback.onFinished(Constants.Pay.QIE_FAIL, jsonData(e.getMessage()));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                e.printStackTrace();
                // Network failures also report QIE_FAIL, so callers can tell them apart from a
                // server refusal only by msg.
                callback.onFinished(Constants.Pay.QIE_FAIL, jsonData("网路错误～"));
            }
        });
    }


    /**
     * Builds a payload of the form {"msg": msg}, with an empty msg when the argument is null or
     * empty; a put error is ignored and the object is returned as it stands.
     */
    public JSONObject jsonData(String msg) {
        JSONObject json = new JSONObject();
        try {
            // Set first so the key exists even when msg is empty.
            json.put("msg", "");
            if (!TextUtils.isEmpty(msg)) {
                json.put("msg", msg);
            }
        } catch (Exception e) {

        }
        return json;
    }
}
