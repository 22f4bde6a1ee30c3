// Stand-in for the TextHttpResponseHandler of the SDK's repackaged async HTTP client
// (com.ibingniao.loopj.android.http), which can't be had: receives a request's answer as text.
package com.ibingniao.loopj.android.http;

import org.apache.http.Header;

public abstract class TextHttpResponseHandler {

    /** A 2xx answer. */
    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    /** Any other answer (status 0 when no connection was made) and the error behind it. */
    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    /** Called by AsyncHttpClient on the caller's looper. */
    void sendResult(int statusCode, Header[] headers, String responseString, Throwable error) {
        if (error == null && statusCode >= 200 && statusCode < 300) {
            onSuccess(statusCode, headers, responseString);
        } else {
            onFailure(statusCode, headers, responseString, error);
        }
    }
}
