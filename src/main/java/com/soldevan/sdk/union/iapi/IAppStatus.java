/*
 * Declares the lifecycle hooks an implementation receives from the host Activity: init with a
 * screen orientation and a completion callback, then resume, pause, stop, destroy and activity
 * results.
 */
package com.soldevan.sdk.union.iapi;

import android.app.Activity;
import android.content.Intent;

public interface IAppStatus {

    void init(Activity activity, int orientation, ICallback callback);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onDestroy(Activity activity);
    void onStop(Activity activity);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);
}
