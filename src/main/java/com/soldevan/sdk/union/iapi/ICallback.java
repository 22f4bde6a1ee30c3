/*
 * Single result hook taking a numeric code plus a JSON payload, which some callers pass as null.
 */
package com.soldevan.sdk.union.iapi;

import org.json.JSONObject;

public interface ICallback {
    void onFinished(int retCode, JSONObject data);
}
