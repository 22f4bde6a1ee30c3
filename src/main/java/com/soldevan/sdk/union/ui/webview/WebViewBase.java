/*
 * Configures a WebView with JavaScript, app cache and cookies enabled, and attaches two clients
 * that both report page events to one IPageLoader. Scripts on the page reach a single
 * JavaInterface under the name "android".
 */
package com.soldevan.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldevan.sdk.union.ui.iapi.IPageLoader;

public class WebViewBase extends WebView {
    /**
     * Static, so every WebViewBase shares one bridge object, and each setter call replaces the
     * handlers for all of them.
     */
    private static JavaInterface javaInterface = new JavaInterface();
    private Context context;
    private WebSettings settings;
    private WebViewBaseClient webViewBaseClient = new WebViewBaseClient();
    private WebViewBaseChromeClient webViewBaseChromeClient = new WebViewBaseChromeClient();

    public WebViewBase(Context context) {
        super(context);
        this.context = context;
        initSetting();
    }

    @SuppressLint("NewApi")
    private void initSetting() {

        settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        addJavascriptInterface(javaInterface, "android");
        this.setWebViewClient(webViewBaseClient);
        this.setWebChromeClient(webViewBaseChromeClient);

        // Allow remote WebView debugging only for debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is turned on only when the app is built as
            // debuggable, and only on KitKat or later.
            if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                setWebContentsDebuggingEnabled(true);
            }
        }
    }

    public void setQuitInterface(JavaInterface.QuitInterface quitInterface){
        javaInterface.setQuitInterface(quitInterface);
    }

    public static JavaInterface getJavaInterface() {
        return javaInterface;
    }

    public void setWebPayInterface(JavaInterface.WebPayInterface webPayInterface){
        javaInterface.setWebPayInterface(webPayInterface);
    }

    /**
     * Both clients get the same loader, so progress, finish and error events all reach one object.
     */
    public void setPageLoader(IPageLoader pageLoader) {
        webViewBaseClient.setPageLoader(pageLoader);
        webViewBaseChromeClient.setPageLoader(pageLoader);
    }
}
