package com.soldevan.h5sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldevan.h5sdk.iapi.H5IPageLoader;

/**
 * Tells the page loader when a page of the game view has finished or failed, and the bridge which
 * page has started.
 */
public class WebViewBaseClient extends WebViewClient {

    private H5IPageLoader pageLoader;

    public WebViewBaseClient(Context context) {
    }

    public void setPageLoader(H5IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        JavaInterface.pageUrl = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageLoader.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        pageLoader.onReceivedError(view, errorCode, description, failingUrl);
    }
}
