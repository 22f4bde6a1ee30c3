package com.soldevan.sdk.union.ui.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldevan.sdk.union.ui.iapi.IPageLoader;

/**
 * Keeps the pages in the web view and tells the page loader when a page has finished or failed.
 */
public class WebViewBaseClient extends WebViewClient {

    private IPageLoader pageLoader;

    /**
     * Must be set before the web view loads anything, since every callback calls the loader
     * directly.
     */
    public void setPageLoader(IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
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
