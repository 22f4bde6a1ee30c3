/*
 * Hosts the H5 game in a full-screen web view. It initializes the union SDK, then polls the SDK
 * once a second for the game url, and either loads that url or shows a failure dialog whose only
 * choice is to quit. While loading, a non-cancelable spinner stays up until page progress passes
 * 60. Static fields hold the current activity and web view so the JavaScript bridge and the static
 * exit method can reach them, and startGame hands both to JavaInterface. Back presses and the
 * bridge's exit both go through the SDK's quit flow, and lifecycle callbacks are forwarded to the
 * SDK.
 */
package com.soldevan.h5sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.soldevan.h5sdk.iapi.H5IPageLoader;
import com.soldevan.sdk.union.SDKManager;
import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.iapi.ICallback;
import com.soldevan.sdk.union.ui.ActionType;

import org.json.JSONObject;

public class GameWebViewActivity extends Activity implements H5IPageLoader {

    /**
     * Static so other classes can reach the current game view; each onCreate replaces it with a
     * fresh instance.
     */
    public static  WebViewBase        gameView;
    public static  GameWebViewActivity gameWebView;
    /**
     * Used by the static exit() and by SDK callbacks, which have no activity of their own.
     */
    private static Activity             mActivity;
    private  ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        gameWebView = this;
        // The view is built now but only attached to the screen in startGame, once the url is
        // known.
        gameView = new WebViewBase(mActivity);

        progressDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the player cannot close it; it goes away only in onProgressChanged or
        // fail.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("游戏正在 加载中...");
        progressDialog.show();

        init();

    }

    public void init() {
        // The init result picks the path: INIT_OK starts polling for the url, and any other code
        // shows the failure dialog at once.
        UnionSDK.getInstance().init(mActivity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, new ICallback() {

            @Override
            public void onFinished(int what, JSONObject data) {
                if (what == Constants.Init.INIT_OK) {
                    SDKManager.getInstance().setQQCustomerService("1,1000000001");

                    // Counting starts at 1, so the first read of the url happens one second from
                    // now.
                    getGameUrl(1);

                } else {
                    fail(1);
                }
            }
        });
    }

    // Polls for the H5 game url once per second, giving up after 15 attempts
    public void getGameUrl(int number) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                // Trace: getGameUrl(1) reads at about 1 s and getGameUrl(15) at about 15 s; an
                // empty result there calls getGameUrl(16), which fails at 16 s without reading
                // again.
                if (number > 15) {
                    fail(number);
                } else {
                    String url = SDKManager.getInstance().getH5Url();
                    // isEmpty treats null and "" alike, so either one keeps polling.
                    if (!TextUtils.isEmpty(url)) {
                        startGame(url);
                    } else {
                        getGameUrl(number + 1);
                    }
                }
                }
            }, 1000);
    }

    public void startGame(String url) {
        Log.e("Game Start , Url : " + url);
        // Makes the web view the whole content; the spinner is a separate dialog and stays above
        // it until progress passes 60.
        setContentView(gameView);
        gameView.loadUrl(url);
        gameView.setPageLoader(this);
        // Gives the bridge the activity and view it uses for SDK calls, dialogs and replies to the
        // page.
        JavaInterface.setActivity(mActivity);
        JavaInterface.setWebView(gameView);
        AndroidBug5497Workaround.assistActivity(mActivity, gameView);
    }

    /**
     * Shared end point for a failed init and for polling that ran out; the dialog offers no way
     * back, only quitting the app.
     */
    public void fail(int number) {

        if (progressDialog !=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        new AlertDialog.Builder(mActivity).setTitle("系统提示").setCancelable(false)
                .setMessage("游戏加载失败 , 可能由于网络原因, 请尝试使用WIFI进行游戏")
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        // finish() alone would leave the process and anything held in it running;
                        // killing the process ends the app outright.
                        int pid = android.os.Process.myPid();
                        if (pid != 0) {
                            android.os.Process.killProcess(pid);
                        }
                    }
                }).show();
    }


    @Override
    public void onProgressChanged(int progress) {
        // Progress runs 0 to 100, so the spinner closes while the page is still loading, on the
        // first update above 60 (for example 61), and each later update calls dismiss again.
        if (progress > 60) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPageFinished(String url) {
        Log.d("Page Load Finished");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Load errors are only logged; the player sees no dialog for them.
        Log.d("Page Failed To Load");
        Log.d("ErrorCode : " + errorCode);
        Log.d("Desc : " + description);
        Log.d("FailingUrl : " + failingUrl);
    }

    //游戏点击退出,sdk退出页面
    public static void exit() {

        // Static so JavaInterface.onExit can call it; it acts on mActivity, the activity that last
        // ran onCreate.
        UnionSDK.getInstance().invokeAction(mActivity, ActionType.QUIT, null, new ICallback() {
            @Override
            public void onFinished(int what, JSONObject data) {
                switch (what) {
                    // Only QUIT_GAME ends the app; any other result code leaves the game running.
                    case Constants.User.QUIT_GAME:
                        //退出游戏
                        mActivity.finish();
                        int pid = android.os.Process.myPid();
                        if (pid != 0) {
                            android.os.Process.killProcess(pid);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press opens the quit flow and is consumed; auto-repeat
        // events from holding the key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every lifecycle callback here forwards to the SDK after calling super.
        UnionSDK.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnionSDK.getInstance().onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnionSDK.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UnionSDK.getInstance().onDestroy(this);
    }
}
