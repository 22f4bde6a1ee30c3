// Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.opensdk.openapi), which can't
// be had: a plain stand-in. There is no WeChat here, so sendReq answers false (nothing is paid)
// unless a test sets the answer with setSendReqResult; the last request sent is kept for tests
// (getLastReq).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static volatile boolean sendReqResult = false;
    private static volatile BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(appId);
    }

    /** For tests: whether sendReq is taken by WeChat (false unless set). */
    public static void setSendReqResult(boolean result) {
        sendReqResult = result;
    }

    /** For tests: the last request handed to sendReq, or null. */
    public static BaseReq getLastReq() {
        return lastReq;
    }

    private static class WXApi implements IWXAPI {

        private String appId;

        WXApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            return sendReqResult;
        }
    }
}
