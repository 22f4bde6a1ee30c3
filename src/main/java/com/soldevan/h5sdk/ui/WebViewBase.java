/*
 * Web view set up for the game. The one-argument constructor enables JavaScript, DOM storage and
 * cookies, tags the user agent, attaches the single static JavaInterface as the bridge, and
 * installs its own page and chrome clients. setPageLoader then routes both clients' events to one
 * H5IPageLoader. The other two constructors only call super, so a view built through them gets
 * none of this setup.
 */
package com.soldevan.h5sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soldevan.h5sdk.iapi.H5IPageLoader;

public class WebViewBase extends WebView {

    private Context              context;
    private WebSettings          settings;
    /**
     * One bridge instance for every WebViewBase, so all views share it along with its static reply
     * state.
     */
    private static JavaInterface javaInterface=new JavaInterface();
    private WebViewBaseClient webViewBaseClient;
    private WebViewBaseChromeClient webViewBaseChromeClient = new WebViewBaseChromeClient();

    public WebViewBase(Context context) {
        super(context);
        this.context=context;
        // Built here rather than at the field because it needs the context.
        webViewBaseClient = new WebViewBaseClient(context);
        initSetting();
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public  static JavaInterface getJavaInterface() {
       return javaInterface;
    }

    
    @SuppressLint("NewApi")
    private void initSetting() {
        settings = getSettings();

        // JavaScript has to be on for the page to call the bridge registered below.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Appends a marker token, so the user agent the page reads shows that it runs inside this
        // host.
        String ua = settings.getUserAgentString() + " XQ_H5_Android";
        settings.setUserAgentString(ua);

        CookieManager.getInstance().setAcceptCookie(true);
        this.addJavascriptInterface(javaInterface, JavaInterface.INTERFACE_NAME);

        setWebViewClient(webViewBaseClient);
        setWebChromeClient(webViewBaseChromeClient);

        // Allow remote WebView debugging only in debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

    }

    /**
     * Errors and finished loads come from the page client and progress from the chrome client, so
     * both get the same loader.
     */
    public void setPageLoader(H5IPageLoader pageLoader) {
        webViewBaseClient.setPageLoader(pageLoader);
        webViewBaseChromeClient.setPageLoader(pageLoader);
    }

}
