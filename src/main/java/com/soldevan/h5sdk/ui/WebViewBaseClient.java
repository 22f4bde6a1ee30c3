package com.soldevan.h5sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldevan.h5sdk.iapi.H5IPageLoader;
import com.soldevan.sdk.union.common.Log;

/**
 * Keeps the game's web pages in the game view and tells the page loader when a page has finished
 * or failed. Links of other schemes (weixin://, alipays://, tel: ...) go to the app that handles
 * them.
 */
public class WebViewBaseClient extends WebViewClient {

    private Context context;
    private H5IPageLoader pageLoader;

    public WebViewBaseClient(Context context) {
        this.context = context;
    }

    public void setPageLoader(H5IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("no app for url: " + url);
        }
        return true;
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
