/*
 * JavaScript bridge that the game page calls as window.android: each annotated method runs an SDK
 * action or returns a value, and answers come back asynchronously through jsonMsg and sendMessage,
 * which call a page function by name with a type string and a JSON text. Replies name the function
 * stored by onInit, so onInit has to run before other calls can be answered. Login data moves in
 * steps: onLogin reports an authorize code, getUserInfo exchanges such a code over HTTP for a user
 * id and access token, and onLoginRsp copies a user id and token into UserManager, which the
 * role-info and pay calls read. State lives in static fields, with the activity and web view set
 * by GameWebViewActivity.startGame.
 */
package com.soldevan.h5sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.common.Security;
import com.soldevan.sdk.union.common.TimeUtil;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.network.AsyncHttpClientInstance;
import com.soldevan.sdk.union.ui.ActionType;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class JavaInterface {
    
    /**
     * Type strings sent as the first argument of every reply, telling the page which call is being
     * answered.
     */
    public class TYPE{
        public final static String                       INIT="init";
        public final static String                     LOGIN="login";
        public final static String USER_INFO = "user_info";
        public final static String             SWITCH_ACCOUNT="switch_account";
        public final static String       PAY="pay";
    }

    /**
     * Passed as is to AsyncHttpClientInstance.post by getUserInfo.
     */
    private static final String ACCESS_TOKEN_URL="/oauth/token";
    
	/**
	 * addJavascriptInterface registers the bridge under this name, so pages reach it as
	 * window.android.
	 */
	public static final String INTERFACE_NAME = "android";

	/**
	 * Set by GameWebViewActivity.startGame; while it is null, sendMessage drops replies.
	 */
	public static WebViewBase gameView;

	// The page now shown in the game view, as its client last saw it start
	static volatile String pageUrl;

	/**
	 * Also set in startGame; used as the host for SDK actions and dialogs.
	 */
	public static Activity mActivity;
	
	public static void setActivity(Activity activity){
		mActivity = activity;
	}
	
	public static void setWebView(WebViewBase webView) {
		gameView = webView;
	}
	
	/**
	 * Name of the page function, possibly a dotted path such as a.b.f, that receives every reply;
	 * set by onInit and shared by all instances.
	 */
	public  static String onCallback;
    
	@JavascriptInterface
	public void onInit(int screenOrientation, String callback) {
        onCallback = callback;
		Log.d("bigun----JS----onInit,orientation:"+screenOrientation+"--callback:"+callback);

        int orientation;
        // 1 means portrait; any other value, including 0, means landscape, and both follow the
        // sensor.
        if(screenOrientation==1){
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }else{
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
		SdkInfo.getInstance().setOrientation(orientation);

        // Registered on each onInit call; an account switch reports under TYPE.SWITCH_ACCOUNT, and
        // a successful switch shows the float widget again.
        UnionSDK.getInstance().setSwitchingAccountCallBack(new ICallback() {
            @Override
            public void onFinished(int what, JSONObject data) {
                switch (what) {
                    case Constants.User.LOGIN_SUCCESS:
                        jsonMsg(TYPE.SWITCH_ACCOUNT,1,"切换登录成功",data.optString("authorize_code"));
                        UnionSDK.getInstance().onShowFloatWidget(mActivity);
                        break;
                    case Constants.User.LOGIN_CANCEL:
                        jsonMsg(TYPE.SWITCH_ACCOUNT,2,"切换登录取消","");
                        break;
                    default:
                        jsonMsg(TYPE.SWITCH_ACCOUNT,0,"切换登录失败","");
                        break;
                }
            }
        });

        // Sent unconditionally with ret 1, without waiting on any SDK result.
        jsonMsg(TYPE.INIT,1,"初始化成功","");
	}

	@JavascriptInterface
	public void onLogin() {
		Log.d("bigun----JS----onLogin()");

		// Result codes map to ret 1 for success, 2 for cancel and 0 for anything else; only
		// success carries an authorize code.
		UnionSDK.getInstance().invokeAction(mActivity, ActionType.LOGIN, null, new ICallback() {
					@Override
					public void onFinished(int what, JSONObject data) {
						Log.d("bigun----JS----onLoginFinish:"+what);
                        switch (what) {
                            case Constants.User.LOGIN_SUCCESS:
                                jsonMsg(TYPE.LOGIN,1,"登录成功",data.optString("authorize_code"));
                                break;
                            case Constants.User.LOGIN_CANCEL:
                                jsonMsg(TYPE.LOGIN,2,"登录取消","");
                                break;
                            default:
                                jsonMsg(TYPE.LOGIN,0,"登录失败","");
                                break;
                        }
					}
				});
	}

    /**
     * Filled only by a successful getUserInfo and read by jsonMsg for user_info replies; a failed
     * exchange keeps any earlier values.
     */
    public static String accessToken;
    public static String uid;
    @JavascriptInterface
    public void getUserInfo(String authorizeCode){
        Log.d("bigun----JS----getUserInfo");

        // The sign is an MD5 of this exact field order with the fixed jh_sign value; jh_sign is
        // only signed, never sent, while time goes into both the sign and the request.
        String time = TimeUtil.unixTimeString();
        String signSrc = "authorize_code="+authorizeCode+"&app_key="+SdkInfo.getInstance().getAppKey()+"&jh_sign=xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx&time="+time;
	    String sign =  Security.generateMD5String(signSrc);

        RequestParams params = new RequestParams();
		params.put("authorize_code", authorizeCode);
		params.put("app_key", SdkInfo.getInstance().getAppKey());
		params.put("time", time);
		params.put("sign", sign);

		// The reply arrives asynchronously, and every path (network failure, bad JSON or a ret
		// other than 1) ends in a user_info message.
		AsyncHttpClientInstance.post(ACCESS_TOKEN_URL, params, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody,	Throwable error) {
				    jsonMsg(TYPE.USER_INFO,0,"二次验证失败,网络错误","");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					try {
						JSONObject result = new JSONObject(responseBody);
						// A missing ret counts as 1, so such a response still succeeds if content
						// holds both fields, and otherwise throws into the catch below.
						int ret = result.optInt("ret",1);
						if (ret == 1) {
						    // getJSONObject and getString throw when a key is missing, which turns
						    // the reply into a failure.
						    JSONObject data = result.getJSONObject("content");
							accessToken = data.getString("access_token");
							uid = data.getString("user_id");
		                    jsonMsg(TYPE.USER_INFO,1,"二次验证成功","");
						}else{
                            jsonMsg(TYPE.USER_INFO,0,"二次验证失败","");
						}
					} catch (Exception e) {
						e.printStackTrace();
                        jsonMsg(TYPE.USER_INFO,0,"二次验证失败","");
					}
				}
			});
    }

	@JavascriptInterface
	public void onLoginRsp(String jsonRsp) {
	    Log.d("bigun----JS----onLoginRsp");
		try {
			// Accepts either {content:{user_id, access_token}} or a flat {user_id, access_token};
			// missing fields become empty strings.
			JSONObject data = new JSONObject(jsonRsp);
			JSONObject user_info = data.optJSONObject("content");
			String user_id = "";
			String access_token = "";

			if (user_info == null){
				user_id = data.optString("user_id");
				access_token = data.optString("access_token");
			} else {
				user_id = user_info.optString("user_id");
				access_token = user_info.optString("access_token");
			}

			// onLoginRoleInfo, onUpdateRoleInfo and onPay read these values back.
			UserManager.getInstance().getUserInfo().setUid(user_id);
			UserManager.getInstance().getUserInfo().setAccessToken(access_token);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@JavascriptInterface
	public void onLoginRoleInfo(String userInfo) {
        Log.d("bigun----JS----onLoginRoleInfo,userInfo:"+userInfo);
		try {
			JSONObject user_info = new JSONObject(userInfo);

			String user_id = UserManager.getInstance().getUserInfo().getUid();

			// Renames the page's keys to the SDK's: role_id to roleid, role_name to rolename,
			// role_level to level, server_id to serverid; absent keys become "".
			HashMap<String, Object> user_map = new HashMap<String, Object>();
			user_map.put("uid", user_id);
			user_map.put("roleid",getJsonKey(user_info, "role_id"));
			user_map.put("rolename",getJsonKey(user_info, "role_name"));
			user_map.put("level",getJsonKey(user_info, "role_level"));
			user_map.put("serverid",getJsonKey(user_info, "server_id"));
			UnionSDK.getInstance().initRoleInfo(user_map);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same mapping as onLoginRoleInfo, but passed to updateRoleInfo; invalid JSON is logged and
	 * dropped without a reply.
	 */
	@JavascriptInterface
	public void onUpdateRoleInfo(String userInfo) {
        Log.d("bigun----JS----onUpdateRoleInfo,userInfo:"+userInfo);
		try {

			JSONObject user_info = new JSONObject(userInfo);

			String user_id = UserManager.getInstance().getUserInfo().getUid();

			HashMap<String, Object> user_map = new HashMap<String, Object>();
			user_map.put("uid", user_id);
			user_map.put("roleid",getJsonKey(user_info, "role_id"));
			user_map.put("rolename",getJsonKey(user_info, "role_name"));
			user_map.put("level",getJsonKey(user_info, "role_level"));
			user_map.put("serverid",getJsonKey(user_info, "server_id"));

			UnionSDK.getInstance().updateRoleInfo(user_map);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void onPay(final String orderInfo) {
        Log.d("bigun----JS----onPay,orderInfo:" + orderInfo);
		// Bridge calls arrive off the main thread, so the SDK's pay flow is started from the main
		// looper.
		Handler mainThread = new Handler(Looper.getMainLooper());
		mainThread.post(new Runnable(){
		    public void run(){
		    	try {
		            JSONObject order_info = new JSONObject(orderInfo);
		            String token = UserManager.getInstance().getUserInfo().getAccessToken();						
		    		
		            HashMap<String, Object> params = new HashMap<String, Object>();
					// Page keys are renamed for the SDK, for example cp_order_id to cp_trade_no,
					// amount to total_fee and rate to exchange_rate; values go as strings, and
					// absent ones as "".
					params.put("cp_trade_no", getJsonKey(order_info, "cp_order_id"));
		            params.put("app_role_id", getJsonKey(order_info, "role_id"));
		            params.put("app_role_name", getJsonKey(order_info, "role_name"));
		            params.put("server_id", getJsonKey(order_info, "server_id"));
		            // The token comes from UserManager, as set by onLoginRsp, not from the
		            // accessToken field that getUserInfo fills.
		            params.put("access_token", token);
		            params.put("total_fee", getJsonKey(order_info, "amount"));
		            params.put("exchange_rate", getJsonKey(order_info, "rate"));
		            params.put("body", getJsonKey(order_info, "product_desc"));
		            params.put("product_id", getJsonKey(order_info, "product_id"));
		            params.put("product", getJsonKey(order_info, "product_name"));
		            params.put("notify_url", getJsonKey(order_info, "notify_url"));
		            
					UnionSDK.getInstance().onPay(mActivity, params, new ICallback() {
							@Override
							public void onFinished(int what, JSONObject data) {
								switch (what) {
								case Constants.Pay.PAY_SUCCESS:
									jsonMsg(TYPE.PAY,1, "支付成功", "");
									break;
								case Constants.Pay.PAY_CANCEL:
									jsonMsg(TYPE.PAY,2, "支付取消", "");
									break;
								default:
									// Failures pass on the SDK's own msg text rather than a fixed
									// one.
									jsonMsg(TYPE.PAY,0, data.optString("msg"), "");
									break;
								}
							}
					});

				} catch (Exception e) {
				    e.printStackTrace();
				    jsonMsg(TYPE.PAY,0, "支付失败", "");
				}
		    }
	    });
	}


    @JavascriptInterface
    public void onOpenGameUrl() {
        Log.d("bigun----JS----onOpenGameUrl");
        // the bridge runs on its own thread: the dialog is built on the main thread
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                final EditText editText = new EditText(mActivity);
                editText.setText("");
                new AlertDialog.Builder(mActivity).setTitle("输入要跳转的游戏链接")
                        .setIcon(android.R.drawable.ic_dialog_info).setView(editText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Queued rather than run inline, so the dismiss below runs first.
                                Handler mainThread = new Handler(Looper.getMainLooper());
                                mainThread.post(new Runnable(){
                                    public void run(){
                                        // Loads the typed text as given, with no check or
                                        // completion.
                                        gameView.loadUrl(editText.getText().toString());
                                    }
                                });

                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

	@JavascriptInterface
	public void onExit() {
	    Log.d("bigun----JS----onExit");
		// Goes through the activity's quit flow, which kills the process only when the SDK reports
		// QUIT_GAME.
		GameWebViewActivity.exit();
	}

	@JavascriptInterface
	public String getAppKey(){
		Log.d("bigun----JS----getAppKey");
		// Returned to any page, without the origin check that getPaySign applies; getJHChannel
		// works the same way.
		return SDKManager.getInstance().getAppKey();
	}

	@JavascriptInterface
	public String getPaySign(){
		Log.d("bigun----JS----getPaySign");
		// the pay sign goes only to pages from the game's own origin
		if (pageUrl == null || !origin(pageUrl).equals(origin(SDKManager.getInstance().getH5Url()))) {
			// A page from another origin, or a call made before pageUrl is set, gets an empty
			// string rather than null.
			return "";
		}
		return SDKManager.getInstance().getPaySign();
	}

	@JavascriptInterface
	public String getJHChannel(){
		Log.d("bigun----JS----getJHChannel");
		return SDKManager.getInstance().getChannelId();
	}

	private static String origin(String url) {
		Uri uri = Uri.parse(url);
		return uri.getScheme() + "://" + uri.getAuthority();
	}

	/**
	 * Reads the key as a string (numbers come back in text form, so 5 becomes "5"), and gives ""
	 * when the key is absent.
	 */
	public String getJsonKey(JSONObject json, String key) {
		if (json.has(key)) {
			return json.optString(key, "");
		}
		return "";
	}

    /**
     * WebView must be driven from the main thread while bridge methods run on a background thread,
     * so the script is posted to the main looper.
     */
    public void sendMessage(final String callback, final String type,final String msg) {
        if (gameView != null) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable(){
                public void run(){
                    // The callback name and the arguments are passed as JS string literals; the name is
                    // looked up as a dotted property path on window and the function found there is called
                    String jsonCallback = "javascript:(function(n,t,m){var p=n.split('.'),o=window;"
                            + "for(var i=0;i<p.length-1;i++){o=o[p[i]];}o[p[p.length-1]](t,m);})("
                            + JSONObject.quote(callback)+","+JSONObject.quote(type)+","+JSONObject.quote(msg)+")";
                    // For example, callback "game.sdk.onMsg" walks to window.game.sdk and calls
                    // its onMsg(type, msg); a plain name such as "onMsg" calls window.onMsg
                    // directly.
                    gameView.loadUrl(jsonCallback);
                    Log.d("bigun-------sendMessage:"+type);
                }
            });
        }
    }

    /**
     * Across all callers, ret is 1 for success, 2 for cancel and 0 for failure; authorize_code is
     * added only to login and switch-account replies.
     */
    public void jsonMsg(String type,int ret,String msg,String authorize_code) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret",ret);
            json.put("msg",msg);
            if(type.equals(TYPE.LOGIN) || type.equals(TYPE.SWITCH_ACCOUNT)){
                json.put("authorize_code",authorize_code);
            }

            if(type.equals(TYPE.USER_INFO)){
                // JSONObject.put with a null value stores nothing, so before any successful
                // exchange these keys are absent.
                json.put("user_id",uid);
                json.put("access_token",accessToken);
            }
            // Every reply goes to the function named in onInit's callback, whatever its type.
            this.sendMessage(onCallback,type, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
