/*
 * Chrome client that passes each page progress value, 0 to 100, to the H5IPageLoader set through
 * setPageLoader, after the default handling has run.
 */
package com.soldevan.h5sdk.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.soldevan.h5sdk.iapi.H5IPageLoader;

public class WebViewBaseChromeClient extends WebChromeClient {

	private H5IPageLoader pageLoader ;

	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		pageLoader.onProgressChanged(newProgress);
	}

    public void setPageLoader(H5IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }
}
