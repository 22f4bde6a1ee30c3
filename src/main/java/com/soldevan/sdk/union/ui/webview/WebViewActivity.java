/*
 * Hosts a full-screen WebViewBase that loads the URL passed in the Intent, retries failed loads
 * and runs payments that page JavaScript requests. onCreate registers this activity as page
 * loader, quit handler and pay handler, loads the page, then posts a 10-second timeout that enters
 * onReceivedError; a successful onPageFinished cancels it. invokePay hands each request to
 * PayManager and turns the result code into a toast, a call on PayManager's pay callback and, for
 * most codes, finish. Most state is static (handler, run, num, isFail, isPay, urlType, mContext,
 * pay_dialog), so it is shared by every instance and kept after the activity is destroyed.
 */
package com.soldevan.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.MyCommon;
import com.soldevan.sdk.union.common.SdkInfo;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.pay.PayFactory;
import com.soldevan.sdk.union.pay.PayManager;
import com.soldevan.sdk.union.ui.iapi.IPageLoader;
import com.soldevan.sdk.union.ui.res.UIManager;
import com.soldevan.sdk.union.util.HttpParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity
                                        implements JavaInterface.QuitInterface
                                                 , IPageLoader,JavaInterface.WebPayInterface {

    /**
     * Intent extra keys: BASIC_PARAMS carries a JSON object as a string, and PARAM_URL carries the
     * page to open.
     */
    public static final String BASIC_PARAMS="BASIC_PARAMS";
    public static final String PARAM_URL = "PARAM_URL";
    /**
     * Static, so back2LastPage and the GET_ORDER_SUCCESS branch act on the view built by the most
     * recent onCreate.
     */
    private static WebViewBase webViewBase;
    private HashMap<String,Object> basicParams;
    ProgressDialog progressDialog;
    private String url;
    private Dialog dialog;
    /**
     * Blocks a second invokePay while one is running; only closeDialog clears it, and only while
     * pay_dialog is showing.
     */
    private static boolean isPay = false;
    private static Handler handler;
    private static Runnable run;
    private static Context mContext;
    private static ProgressDialog pay_dialog;
    /**
     * Attempt counter for onReceivedError; it is reset to 1 on create, after a successful load and
     * after giving up.
     */
    private static int num = 1;
    private static int urlType = 1; // 1为主域名，2为备份域名
    /**
     * Set by a failed load so that the next onPageFinished is not taken as a success.
     */
    private static boolean isFail = false;

    /**
     * Returns null when the BASIC_PARAMS extra is missing or is not valid JSON, because onCreate
     * swallows that error.
     */
    public HashMap<String, Object> getPayParams() {
        return basicParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //设置横竖屏
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        num = 1;
        // Clears PayManager's pay flag one second after the activity is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PayManager.getInstance().setIsPay(false);
            }
        }, 1000);
        webViewBase = new WebViewBase(WebViewActivity.this);
        // The loader is set before loadUrl so that progress, finish and error events for the first
        // load reach this activity.
        webViewBase.setPageLoader(WebViewActivity.this);

        Bundle bundle = getIntent().getExtras();
        url = bundle.getString(PARAM_URL);
        // A parse failure leaves basicParams null, and the page still loads.
        try {
            String basicParam = bundle.getString(BASIC_PARAMS);
            JSONObject basicParamJson = new JSONObject(basicParam);
            basicParams = HttpParam.jsonToMap(basicParamJson);

        } catch (Exception e) {

        }


        webViewBase.loadUrl(url);
        setContentView(webViewBase);
        webViewBase.setQuitInterface(this);
        webViewBase.setWebPayInterface(this);
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage("努力加载中...");
        progressDialog.show();
        mContext = this;
        handler = new Handler();
        // If no successful finish arrives within 10 seconds, this treats the load as error code -1
        // on the current URL, so a timeout takes the same retry path as a real error.
        run = new Runnable() {
            @Override
            public void run() {
                Log.d("访问超时");
                onReceivedError(webViewBase, -1, "访问超时", webViewBase.getUrl());
            }
        };
        handler.postDelayed(run, 10000);
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        Log.i(getClass().getSimpleName() + ", onBackPressed");

        // A pay page is recognised only if the URL starts with this prefix and is strictly longer
        // than it, so a URL equal to the bare prefix gets the normal back behaviour.
        String payRegex = "https://ipay.paygate.example/index/pay";
        int payRegexLen = payRegex.length();
        // WebView history comes first; the quit dialog appears only when there is no earlier page
        // to return to.
        if (webViewBase.canGoBack()) {
            webViewBase.goBack();
        } else if ((null != this.url)
                && (this.url.length() > payRegexLen)
                && this.url.substring(0, payRegexLen).equals(payRegex)) {
            Log.i(getClass().getSimpleName() + ", on pay webview, back press");

            showPayQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onQuit(){
        finish();
    }

    @Override
    public void back2Game(){
        Log.i("back2Game");
        finish();
    }

    @Override
    public void back2LastPage() {
        // Posted to the UI thread because calls through the page's JavaScript bridge do not arrive
        // on it, and the WebView must be used there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("back2LastPage");
                if (webViewBase.canGoBack()) {
                    webViewBase.goBack();
                }
            }
        });
    }

    @Override
    public void onProgressChanged(int newProgress) {
        Log.d("当前加载进度 : " + newProgress);
    }

    @Override
    public void onPageFinished(String url) {
        Log.i("onPageFinished");
        // The first finish after a failure only clears the flag, leaving the retry's timeout and
        // the progress dialog in place.
        if (!isFail) {
            Log.d("加载成功");
            num = 1;
            // Records which host served the page: a URL containing "lianyun2" gives 2, and any
            // other URL gives 1.
            if (url.indexOf("lianyun2") != -1) {
                urlType = 2;
            } else {
                urlType = 1;
            }
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            handler.removeCallbacks(run); //把未执行的runnable从主线程消息队列中移除
        } else {
            isFail = false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The pending timeout is cancelled first so that one failure is not counted twice; each
        // retry posts a fresh one. Only URLs containing "lianyun" are retried.
        handler.removeCallbacks(run);
        if (failingUrl.indexOf("lianyun") != -1)  {//是连云链接
            isFail = true;
            num++;
            // Starting from num = 1, the first failure makes num 2 and reloads the same URL.
            // Failures 2 and 3 (num 3 and 4) switch to the lianyun2 form of the URL. Failure 4
            // (num 5) gives up.
            if (num <= 4) {
                if (num == 1 || num == 2) {
                    view.loadUrl(failingUrl);
                } else {
                    if (failingUrl.indexOf("lianyun2") != -1) {
                        view.loadUrl(failingUrl);
                    } else {
                        // replace changes every occurrence of "lianyun" into "lianyun2".
                        failingUrl = failingUrl.replace("lianyun", "lianyun2");
                        view.loadUrl(failingUrl);
                    }
                }
                handler.postDelayed(run, 10000);
                Log.d("访问失败 正在重试访问 第 " + num + " 次\n" + failingUrl);
            } else {
                // Gives up: the counter is reset for the next activity, the spinner is closed and
                // the activity finishes with a toast.
                num = 1;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void invokePay(final int type, final String jsonParam) {
        // A call that arrives while a payment is running is dropped with no callback.
        if (!isPay) {
            isPay = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("WebViewActivity, invokePay");
                    try {
                        // A modal spinner that the user cannot cancel; closeDialog dismisses it
                        // after any result or error.
                        pay_dialog = ProgressDialog.show(mContext, null, "努力加载中，请稍候……", true, false);
                        PayFactory.PayType payType = mapPayType(type);
                        JSONObject jsonParamJo = new JSONObject(jsonParam);
                        PayManager.getInstance().invokePay(WebViewActivity.this, payType, jsonParamJo, new ICallback() {
                            @Override
                            public void onFinished(int code, JSONObject result) {
                                Log.i("WebViewActivity, pay finished. retCode: " + code + ", data: " + result);

                                switch (code) {
                                    case Constants.Pay.PAY_SUCCESS:
                                        Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                        // The game is told through PayManager's pay callback, with
                                        // a {"msg": ...} object built by jsonData.
                                        PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_SUCCESS, jsonData("支付成功"));
                                        finish();
                                        break;
                                    case Constants.Pay.PAY_FAIL:
                                        if (result != null) {
                                            try {
                                                Toast.makeText(WebViewActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                        }
                                        PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_FAIL, result == null ? jsonData("支付失败") : result);
                                        finish();
                                        break;
                                    case Constants.Pay.PAY_CANCEL:
                                        Toast.makeText(mContext, result.optString("msg"), Toast.LENGTH_LONG).show();
                                        PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_CANCEL, jsonData(result.optString("msg")));
                                        finish();
                                        break;
                                    case Constants.Pay.PAY_INPROGRESS:
                                        Toast.makeText(WebViewActivity.this, "支付中..", Toast.LENGTH_SHORT).show();
                                        PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_INPROGRESS, jsonData("支付中"));
                                        finish();
                                        break;
                                    // Reported to the game as PAY_FAIL, but unlike the other
                                    // outcomes the activity is not finished.
                                    case Constants.Pay.PAY_NET_WORK_ERROR:
                                        Toast.makeText(WebViewActivity.this, result.optString("msg"), Toast.LENGTH_LONG).show();
                                        PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_FAIL, result);
                                        break;
                                    // The result's "order" value is loaded as the next page in
                                    // this same WebView; if the key is missing, the activity
                                    // closes.
                                    case Constants.Pay.GET_ORDER_SUCCESS:
                                        String url = null;
                                        try {
                                            url = result.getString("order");
                                            webViewBase.loadUrl(url);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            finish();
                                        }
                                        break;
                                    case Constants.Pay.PAY_UNKNOWN:
                                        Toast.makeText(mContext, "支付关闭,结果请以游戏币到账为准", Toast.LENGTH_LONG).show();
                                        finish();
                                    default:
                                        PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_FAIL, jsonData("支付失败"));
                                        finish();
                                        break;
                                }

                                // Runs after every result code and clears isPay when the spinner
                                // is still showing, so the page can start another payment.
                                closeDialog();
                            }
                        });
                    } catch (Exception e) {
                        // Invalid JSON or an exception from the pay call ends here with a toast,
                        // and the activity stays open.
                        Toast.makeText(WebViewActivity.this, "获取订单参数出错", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        Log.e("WebViewActivity, invokePay error: " + e.getMessage());
                        closeDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onPayResult(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 1) {
                    Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                    //支付成功，通知支付回调
                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_SUCCESS, MyCommon.jsonMsg("支付成功"));
                } else {
                    Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    //支付失败，通知支付回调
                    PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_FAIL, MyCommon.jsonMsg("支付失败"));
                }
                closeDialog();
                finish();
            }
        });
    }

    /**
     * Maps the page's numeric pay type to a PayFactory.PayType; 4 and any value not listed become
     * UNKNOWN. For example, 20 gives ZWX_PAY.
     */
    private PayFactory.PayType mapPayType(int type) {
        PayFactory.PayType payType;
        switch (type) {
            case 0:
                payType = PayFactory.PayType.ALIPAY;
                break;
            case 1:
                payType = PayFactory.PayType.TEN_PAY;
                break;
            case 2:
                payType = PayFactory.PayType.UNION_PAY;
                break;
            case 3:
                payType = PayFactory.PayType.WANYIN_PAY;
                break;
            case 5:
                payType = PayFactory.PayType.YIBAO_PAY;
                break;
            case 6:
                payType = PayFactory.PayType.WEIXIN_PAY;
                break;
            case 7:
                payType = PayFactory.PayType.LIAOLIAO_PAY;
                break;
            case 20:
                payType = PayFactory.PayType.ZWX_PAY;
                break;
            default:
                payType = PayFactory.PayType.UNKNOWN;
        }

        return payType;
    }

    @Override
    public void showPayQuitDialog() {
        Log.i(getClass().getSimpleName() + ", pay quit dialog call");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Dialog object is kept across calls and rebuilt only after Quit sets it to
                // null, but its content view is inflated again on every call.
                if (null == dialog) {
                    dialog = new Dialog(WebViewActivity.this,
                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                }

                View view = LayoutInflater.from(WebViewActivity.this)
                        .inflate(UIManager.getLayout(mContext, "soldevan_dialog_pay_quit"
                        ),
                                null);
                dialog.setContentView(view);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.setCancelable(true);

                final Button btnContinue = (Button)view.findViewById(UIManager.getID(mContext, "soldevan_dialog_pay_quit_btn_continue"));
                final Button btnQuit = (Button)view.findViewById(UIManager.getID(mContext, "soldevan_dialog_pay_quit_btn_close"));

                btnContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btnQuit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                        // Quitting reports PAY_CANCEL to the game before the activity closes.
                        PayManager.getInstance().getPayCallback().onFinished(Constants.Pay.PAY_CANCEL, MyCommon.jsonMsg("支付取消"));
                        finish();
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        PayManager.getInstance().onResume(mContext);
    }

    @Override
    protected void onDestroy() {
        Log.d("WebViewActivity onDestroy......");
        // Stops a pending timeout from calling onReceivedError after the activity is gone.
        handler.removeCallbacks(run);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to PayManager, after the framework has handled it.
        PayManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Static so that code outside the activity can close the pay spinner; isPay is reset only
     * inside the showing check.
     */
    public static void closeDialog() {
        try {
            if ( null != pay_dialog && pay_dialog.isShowing() ) {
                isPay = false;
                pay_dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {"msg": msg}, with an empty string when msg is null or empty; for example,
     * jsonData(null) gives {"msg":""}.
     */
    public JSONObject jsonData(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", "");
            if (!TextUtils.isEmpty(msg)) {
                json.put("msg", msg);
            }
        } catch (Exception ex) {

        }
        return json;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Holds 1 or 2 as set by onPageFinished, or whatever value setUrlType stored last.
     */
    public static int getUrlType() {
        return urlType;
    }

    public static void setUrlType(int urltype) {
        urlType = urltype;
    }
}
