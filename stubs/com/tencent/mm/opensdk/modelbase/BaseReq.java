// Stand-in for the WeChat open SDK's BaseReq (com.tencent.mm.opensdk.modelbase), which can't be
// had: the base of every request handed to IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
