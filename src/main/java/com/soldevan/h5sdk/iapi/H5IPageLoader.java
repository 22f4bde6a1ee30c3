/*
 * Receives a web view's load events: load errors, progress updates and the url of each finished
 * page.
 */
package com.soldevan.h5sdk.iapi;

import android.webkit.WebView;

public interface H5IPageLoader {
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl);

    public void onProgressChanged(int progress);

    public void onPageFinished(String url);
}
