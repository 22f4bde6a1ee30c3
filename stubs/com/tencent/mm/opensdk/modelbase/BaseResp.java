// Stand-in for the WeChat open SDK's BaseResp (com.tencent.mm.opensdk.modelbase), which can't be
// had: WeChat's answer to a request, its code (0 success) and message.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public int errCode;
    public String errStr;
}
