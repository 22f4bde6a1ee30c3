/*
 * Loads the URL from the PARAM_URL extra into a WebView with JavaScript on, in the orientation
 * that SdkInfo holds. Back steps through the page history before it closes the activity, and the
 * view is destroyed along with the activity.
 */
package com.soldevan.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.common.SdkInfo;

/**
 * Shows a pay page (extra PARAM_URL) in a web view; back goes back in the page, then closes.
 */
public class PayWebViewActivity extends Activity {

    private static final String PARAM_URL = "PARAM_URL";
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置横竖屏
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());

        String url = getIntent().getStringExtra(PARAM_URL);
        Log.d("PayWebViewActivity, url: " + url);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links that the page follows inside this view rather than
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page while there is one; only on the first page does it
        // close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the view's resources are released along with the
        // activity.
        webView.destroy();
        super.onDestroy();
    }
}
