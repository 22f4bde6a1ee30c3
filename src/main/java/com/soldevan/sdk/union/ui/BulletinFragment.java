/*
 * Fetches the SDK's remote configuration once at startup and shows the bulletin it contains in a
 * fixed-height WebView. The static getBulletinUrl sends a GET request, stores the bulletin HTML
 * and the game address in static fields, and pushes the other switches (a_conf, payment mode
 * flags, the WXAPI app id) into SDKManager and SdkInfo before reporting INIT_OK or INIT_FAIL.
 * Failed requests are retried, counted by a static counter. showBulletin opens the fragment only
 * after that content has been stored, and onCreateView then renders it with scripts and the
 * JavaInterface bridge enabled.
 */
package com.soldevan.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ibingniao.loopj.android.http.RequestParams;
import com.ibingniao.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.common.ApkInfo;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.network.RetryRequest;
import com.soldevan.sdk.union.ui.res.UIManager;
import com.soldevan.sdk.union.ui.webview.JavaInterface;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinFragment extends BaseFragment {

	private WebView webView;
	/**
	 * Despite the name, this holds the bulletin's HTML markup, not an address: loadUrl passes it
	 * to loadDataWithBaseURL as the page data. It is static, so every fragment instance and
	 * showBulletin read what the last successful getBulletinUrl stored.
	 */
	private static String url; //公告url

	private Button btn_back;//返回按钮
	private Button btn_ok;

	private static String h5_url;  //游戏url
	/**
	 * Number of failed config requests in the current retry chain; success and the final failure
	 * both reset it to 0.
	 */
	private static int number=0;//获取公告尝试次数

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		LinearLayout view = new LinearLayout(activity);


		webView = new WebView(activity);
		// Height is 220 dp converted to pixels, so the bulletin area stays the same physical size
		// on every screen density.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIManager.dip2px(activity, 220));
		webView.setLayoutParams(ll);

		// The view stays blank until getBulletinUrl has stored content.
		if (!TextUtils.isEmpty(url)) {
			loadUrl(); //加载公告
		}

		// These padding values are raw pixels, not dp.
		view.setPadding(10, 0, 10, 20);
		view.addView(webView);



		return view;


	}


	/**
	 * @Title: getBulletinUrl
	 * @Description: 获取公告地址
	 * @param mContext
	 */
    public static void getBulletinUrl(final Context mContext,final ICallback callback) {

		RequestParams requestParams=new RequestParams();
		requestParams.put("version","201612052002");
		requestParams.put("appid", SdkInfo.getInstance().getAppKey());
		requestParams.put("os", "android");
		requestParams.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
		requestParams.put("game_version", ApkInfo.getVersionCode(mContext));

		RetryRequest.retryGet("https://ipay.vendor.example/api/getConfig", requestParams, 1,new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String data) {

				Log.d("getBulletinUrl Request Success");
				// Resetting here lets a later call start with the full retry allowance.
				number = 0;

				try {
					JSONObject rest = new JSONObject(data);
					// 获取公共config
					JSONObject content = (JSONObject) rest.get("content");

					// Both lookups throw JSONException when the key is absent, which ends parsing
					// and reports INIT_FAIL; optional keys below use has/opt instead.
					url = content.get("bulletin_board").toString();
					if(content.has("h5_url")) {
						h5_url = content.optString("h5_url", "");
						SDKManager.getInstance().setH5Url(h5_url);
						android.util.Log.d("bigun","游戏地址："+h5_url);
					}

					// Each array element is copied as a string, so an empty a_conf stores an empty
					// array.
					if(content.has("a_conf")){
						JSONArray aConfArray = content.optJSONArray("a_conf");
						String []a_conf = new String[aConfArray.length()];
						if(aConfArray.length()>0){
							for (int i = 0; i < aConfArray.length(); i++) {
								a_conf[i]=aConfArray.optString(i);
							}
						}
						SDKManager.getInstance().setAconf(a_conf);
					}


					if(content.has("a_wp_is_h5")) {
						String wp = content.optString("a_wp_is_h5");
						// "1" stores false and "2" stores true; any other value leaves the earlier
						// setting unchanged.
						if(wp.equals("1")){
							SDKManager.setWpIsH5(false);

						} else if(wp.equals("2")){
							SDKManager.setWpIsH5(true);
						}
					}

					if(content.has("a_is_lp")) {
						String lp = content.optString("a_is_lp");
						// Here "1" means true and "2" means false, the reverse of the mapping
						// above; other values change nothing.
						if(lp.equals("1")){
							SDKManager.setIsPayActivity(true);

						} else if(lp.equals("2")){
							SDKManager.setIsPayActivity(false);
						}
					}

					final String wxId =  content.optString("wx_aid");
					// A missing wx_aid comes back from optString as "", so only the toast runs and
					// no app is registered, but initialisation still reports INIT_OK below.
					if(wxId ==null||wxId.length()==0){
						Toast.makeText(mContext,"获取wx_id异常",Toast.LENGTH_LONG).show();
					}else{
						SdkInfo.getInstance().setWXID(wxId);
						IWXAPI	api = WXAPIFactory.createWXAPI(mContext, SdkInfo.getInstance().getWXID(), true);
						api.registerApp(SdkInfo.getInstance().getWXID());
					}
					// 显示sdk中的wx支付信息
					SdkInfo.getInstance().printWXPayInfo();

					callback.onFinished(Constants.Init.INIT_OK, null);
				} catch (JSONException e1) {
					e1.printStackTrace();
					callback.onFinished(Constants.Init.INIT_FAIL, null);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String data, Throwable throwable) {

				Log.d("getBulletinUrl Request Failure");
				// Trace: after the first failure number is 0, so a retry starts. When the failure
				// arrives with number at 6, the chain stops. That is seven requests in all before
				// INIT_FAIL.
				if (number<=5) {//重试次数上限
					number++;
					getBulletinUrl(mContext,callback);
				}
				else {
					number = 0;
					callback.onFinished(Constants.Init.INIT_FAIL, null);
				}
			}
		});





	}






	/**
	 * Exposes JavaInterface to page scripts under the name "android" and loads the stored markup
	 * with a null base URL.
	 */
	private void loadUrl(){//设置webview属性
		final JavaInterface javaInterface = new JavaInterface();
		webView.addJavascriptInterface(javaInterface, "android");
		webView.getSettings().setJavaScriptEnabled(true);
		//加载数据

		webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8",
				null);
		webView.setWebViewClient(new MyWebViewClient());

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}

		});
	}


	public static  String getUrl(){
		return url;
	}

	@SuppressLint("NewApi")
	public static void showBulletin(Activity mActivity){//调用公告页面
		try{

			if (!url.isEmpty()){
				ActivityContainer.invokeAction(mActivity,ActionType.BULLETIN,null,null);
			}

		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Routes navigation out of the WebView and hands payment URLs to another app.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// links open outside: only the bulletin itself runs with scripts and the bridge
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}

		@Override
		@SuppressLint("NewApi")
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The pay URL is handed to whatever app handles the scheme, and the fragment's WebView
			// is destroyed, so it can't be reused after that.
			if (url.startsWith("weixin://wap/pay?")){ //请求wx支付
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
				BulletinFragment.this.webView.destroy();
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	//获取游戏地址
	public static String getH5Url() {
		// Callers get "" instead of null when no h5_url has arrived.
		if (TextUtils.isEmpty(h5_url)) {
			return "";
		}

		return h5_url;
	}
}
