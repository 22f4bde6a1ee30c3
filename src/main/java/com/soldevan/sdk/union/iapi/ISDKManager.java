/*
 * Declares SDK start-up against an Activity with a completion callback, plus getters for the app
 * key and payment signature.
 */
package com.soldevan.sdk.union.iapi;

import android.app.Activity;

public interface ISDKManager {

    void init(Activity activity, ICallback callback);
    String getPaySign();
    String getAppKey();
}
