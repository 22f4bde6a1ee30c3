package com.soldevan.sdk.union.ui.webview;

import android.webkit.JavascriptInterface;

import com.soldevan.sdk.union.common.Log;

import org.json.JSONObject;

/**
 * The bridge that the web pay page calls as "android". It hands the page's calls on to the
 * activity showing it, and keeps what the page chose for the pay that follows (CommonH5Pay reads
 * it back).
 */
public class JavaInterface {

    /**
     * What the web pay activity does for the page: leave, go back, ask before quitting the pay.
     */
    public interface QuitInterface {
        void onQuit();

        void back2Game();

        void back2LastPage();

        void showPayQuitDialog();
    }

    /**
     * Pays for the page (type is the page's pay type number, json the order) and takes the
     * page's own pay result (1 paid).
     */
    public interface WebPayInterface {
        void invokePay(int type, String json);

        void onPayResult(int result);
    }

    /**
     * Static, so the page's choice can be read without this bridge; each invokePay overwrites it,
     * and it stays until the next one.
     */
    private static int type;
    private static String payType = "";
    private static String startUrl = "";
    private static String payParams = "";

    private QuitInterface quitInterface;
    private WebPayInterface webPayInterface;

    public void setQuitInterface(QuitInterface quitInterface) {
        this.quitInterface = quitInterface;
    }

    public void setWebPayInterface(WebPayInterface webPayInterface) {
        this.webPayInterface = webPayInterface;
    }

    @JavascriptInterface
    public void onQuit() {
        Log.i("JS onQuit");
        // setQuitInterface must be called before the page can call in.
        quitInterface.onQuit();
    }

    @JavascriptInterface
    public void back2Game() {
        Log.i("JS back2Game");
        quitInterface.back2Game();
    }

    @JavascriptInterface
    public void back2LastPage() {
        Log.i("JS back2LastPage");
        quitInterface.back2LastPage();
    }

    @JavascriptInterface
    public void showPayQuitDialog() {
        Log.i("JS showPayQuitDialog");
        quitInterface.showPayQuitDialog();
    }

    /**
     * The page's json names the way to pay in "pay_type" ("weixin" or "web") and, in "start_url",
     * the start of the links that go to the pay app.
     */
    @JavascriptInterface
    public void invokePay(int type, String json) {
        Log.i("JS invokePay, type: " + type + ", json: " + json);
        // The type is kept even when the json below cannot be read.
        JavaInterface.type = type;
        try {
            JSONObject jo = new JSONObject(json);
            // A missing key gives "", not an exception.
            payType = jo.optString("pay_type", "");
            startUrl = jo.optString("start_url", "");
        } catch (Exception e) {
            Log.e("invokePay, json error: " + e.getMessage());
            payType = "";
            startUrl = "";
        }
        // setWebPayInterface must be called before the page can pay.
        webPayInterface.invokePay(type, json);
    }

    @JavascriptInterface
    public void onPayResult(int result) {
        Log.i("JS onPayResult: " + result);
        webPayInterface.onPayResult(result);
    }

    /**
     * The order being paid, as json, for the page.
     */
    @JavascriptInterface
    public String getPayParams() {
        return payParams;
    }

    public static void setPayParams(String params) {
        payParams = params;
    }

    public static int getType() {
        return type;
    }

    public static String getPayType() {
        return payType;
    }

    public static String getStartUrl() {
        return startUrl;
    }
}
