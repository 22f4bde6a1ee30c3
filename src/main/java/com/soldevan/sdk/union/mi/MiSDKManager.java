/*
 * Runs login and payment through the Xiaomi game SDK and hands the results to the caller's
 * ICallback. MiLogin opens Xiaomi login and, on success, passes the uid and session to
 * MiAction.MiVerifyLogin on the UI thread. A verified login is stored in UserManager before the
 * callback fires. MiPay first asks the backend for an order through IPay.PayAction, then starts
 * Xiaomi payment with that order number and the amount in whole yuan. It maps each Xiaomi result
 * code to a Constants.Pay code, and jsonData builds the failure messages.
 */
package com.soldevan.sdk.union.mi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.account.UserInfo;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.pay.product.IPay;

import java.util.HashMap;

import org.json.JSONObject;

public class MiSDKManager  {

    public static String MiAppId  ="YOUR_MI_APP_ID";
    public static String MiAppKey ="YOUR_MI_APP_KEY";

    /**
     * Reports LOGIN_SUCCESS only after both Xiaomi and the backend accept the login. A cancel
     * gives LOGIN_CANCEL, a login already in progress gives code 2, and every other outcome gives
     * LOGIN_FAIL.
     */
    public static void MiLogin(final Activity activity, final ICallback callback) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                switch (code) {
                    // Code 0 is a Xiaomi login success, and only this branch contacts the backend.
                    case 0:
                        String uid = accountInfo.getUid();// 获取用户的登录后的 UID（即用户唯一标识）
                        String session = accountInfo.getSessionId();// 获取用户的登录的 Session

                        // The backend verification is started from the UI thread, using the uid
                        // and session captured from this callback.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MiAction.getInstance().MiVerifyLogin(uid, session, new ICallback() {
                                    @Override
                                    public void onFinished(int retCode, JSONObject data) {
                                        // On success, the backend's user_name and password become
                                        // the stored SDK account, and the data passed on is the
                                        // JSON built by MiVerifyLogin.
                                        if(retCode == Constants.User.LOGIN_SUCCESS){
                                            Log.d("login success");
                                            UserInfo userInfo = new UserInfo();
                                            userInfo.setUserName(data.optString("user_name"));
                                            userInfo.setPass(data.optString("password"));
                                            userInfo.setStatus(Constants.User.STATUS_LOGINED);    // 登录 SDK 帐号
                                            // The same password value is set through both setPass
                                            // and setPassword, and it is passed again to
                                            // storeUserInfo.
                                            userInfo.setPassword(data.optString("password"));
                                            // Stored before the callback fires, so the caller's
                                            // handler already finds the logged-in user in
                                            // UserManager.
                                            UserManager.getInstance().storeUserInfo(activity, userInfo, data.optString("password"));
                                            callback.onFinished(retCode, data);
                                        }else{
                                            Log.d("login fail");
                                            // Any code from verification other than success,
                                            // including the network code 11, is reported as
                                            // LOGIN_FAIL with a generic message.
                                            callback.onFinished(Constants.User.LOGIN_FAIL, jsonData("登录失败"));
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    // A Xiaomi operation already in progress is reported with the raw code 2
                    // rather than a Constants value.
                    case -18006:
                        callback.onFinished(2, SDKManager.jsonMsg("登录中～"));
                        break;
                    case -12:// 用户取消登录
                        callback.onFinished(Constants.User.LOGIN_CANCEL, SDKManager.jsonMsg("取消登录～"));
                        break;
                    // -102 and every unlisted code give the same LOGIN_FAIL result.
                    case -102:
                        callback.onFinished(Constants.User.LOGIN_FAIL, SDKManager.jsonMsg("小米登录失败～"));
                        break;
                    default:
                        callback.onFinished(Constants.User.LOGIN_FAIL, SDKManager.jsonMsg("小米登录失败～"));
                }
            }
        });
    }

    //小米支付
    public static void MiPay(final Activity activity, final HashMap<String, Object> params, final ICallback callback){
        // The Xiaomi payment opens only after the backend returns GET_ORDER_SUCCESS with a content
        // object holding jh_order_sn.
        IPay.PayAction.getInstance().requestOrder(activity, Constants.Pay.Type.MIPAY, params, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(" requestOrder, retCode: " + retCode +", data: " + data);
                switch (retCode) {
                    case Constants.Pay.GET_ORDER_SUCCESS:
                        JSONObject content = data.optJSONObject("content");
                        String orderSn = content.optString("jh_order_sn");
                        String notifyUrl = content.optString("jh_notify_url");
                        MiBuyInfo miBuyInfo = new MiBuyInfo();
                        // The backend order number becomes Xiaomi's CP order id, which ties the
                        // Xiaomi payment to this order.
                        miBuyInfo.setCpOrderId(orderSn);
                        // The product id is passed as the CP user info string; a missing key
                        // becomes the text "null".
                        miBuyInfo.setCpUserInfo("" + params.get("product_id"));
                        // total_fee is divided by 100 with integer division to get whole yuan, so
                        // 600 gives 6 and 650 also gives 6. A value that is not numeric throws
                        // NumberFormatException.
                        int money = Integer.valueOf("" + params.get("total_fee"))/100;
                        miBuyInfo.setAmount(money);  //设置花费金额值，以“元”为单位

                        Bundle mBundle = new Bundle();
                        // balance, vip, lv and partyName carry fixed text; only role name, role id
                        // and server come from params.
                        mBundle.putString("balance","miPayParam_balance");// 设置用户游戏帐户余额
                        mBundle.putString("vip","miPayParam_Vip");//设置用户vip等级
                        mBundle.putString("lv","miPayParam_LV");//设置用户等级
                        mBundle.putString("partyName","miPayParam_union");//设置用户所属帮派
                        mBundle.putString("roleName",""+params.get("app_role_name"));//设置用户游戏中的角色名称
                        mBundle.putString("roleId",""+params.get("app_role_id"));//设置用户游戏中的角色id
                        // The server id fills serverName; a missing param becomes the text "null".
                        mBundle.putString("serverName",""+params.get("server_id"));//设置用户所在游戏服务器名称

                        miBuyInfo.setExtraInfo(mBundle);   //设置扩展字段 Bundle 实例

                        // Xiaomi reports the payment outcome through finishPayProcess, which maps
                        // it to one Pay code.
                        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener(){

                            @Override
                            public void finishPayProcess(int code) {
                                switch (code) {
                                    case 0: // 支付成功时
                                        // Success passes null instead of a JSON object, so callers
                                        // must not read data in this case.
                                        callback.onFinished(Constants.Pay.PAY_SUCCESS, null);
                                        break;
                                    // Only a user cancel maps to PAY_CANCEL; -18003, -18006 and
                                    // any other code all give PAY_FAIL and differ only in msg.
                                    case -18004: // 支付被用户取消
                                        callback.onFinished(Constants.Pay.PAY_CANCEL, jsonData("取消购买"));
                                        break;
                                    case -18003: // 发生意外错误时
                                        callback.onFinished(Constants.Pay.PAY_FAIL, jsonData("购买失败"));
                                        break;
                                    case -18006: // 当前已有操作在进行中
                                        callback.onFinished(Constants.Pay.PAY_FAIL, jsonData("操作正在进行中"));
                                        break;
                                    default:
                                        callback.onFinished(Constants.Pay.PAY_FAIL, jsonData("购买失败"));
                                        break;
                                }
                            }
                        });
                        break;

                    // A refused order ends as PAY_FAIL without opening Xiaomi payment.
                    case Constants.Pay.GET_ORDER_FAIL:
                        callback.onFinished(Constants.Pay.PAY_FAIL, jsonData("下单失败"));
                        break;

                    // Any other order result code is reported as a network error.
                    default:
                        callback.onFinished(Constants.Pay.PAY_NET_WORK_ERROR, MyCommon.jsonMsg("网络异常~"));
                        break;
                }
            }
        });
    }


    /**
     * Static twin of MiAction.jsonData that builds a payload of the form {"msg": msg}, using an
     * empty string when msg is null or empty.
     */
    public static JSONObject jsonData(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", "");
            if (!TextUtils.isEmpty(msg)) {
                json.put("msg", msg);
            }
        } catch (Exception e) {

        }
        return json;
    }
}
