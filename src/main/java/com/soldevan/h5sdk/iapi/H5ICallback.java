/*
 * Contract for an asynchronous result: an integer result code plus a JSON payload.
 */
package com.soldevan.h5sdk.iapi;

import org.json.JSONObject;

public interface H5ICallback {
    public void onFinished(int what, JSONObject data);
}
