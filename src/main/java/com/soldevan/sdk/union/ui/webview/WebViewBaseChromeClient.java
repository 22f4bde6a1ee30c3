/*
 * Passes each load progress value (0 to 100) of a WebView on to the IPageLoader given by
 * setPageLoader, which must be set before loading starts.
 */
package com.soldevan.sdk.union.ui.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.soldevan.sdk.union.ui.iapi.IPageLoader;

public class WebViewBaseChromeClient extends WebChromeClient {

    private IPageLoader pageLoader;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        pageLoader.onProgressChanged(newProgress);
    }

    public void setPageLoader(IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }
}
