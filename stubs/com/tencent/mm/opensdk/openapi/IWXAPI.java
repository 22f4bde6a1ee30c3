// Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.opensdk.openapi), which can't be had:
// the app's link to WeChat.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands the request to WeChat; false when WeChat did not take it. */
    boolean sendReq(BaseReq req);
}
