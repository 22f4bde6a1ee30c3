/*
 * Callback interface for WebView page events: load errors, finished loads and progress changes.
 */
package com.soldevan.sdk.union.ui.iapi;

import android.webkit.WebView;

public interface IPageLoader {

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    public void onPageFinished(String url);

    public void onProgressChanged(int newProgress);

}
