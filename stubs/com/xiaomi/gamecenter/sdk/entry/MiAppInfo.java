// Stand-in for the Xiaomi game centre SDK's MiAppInfo (com.xiaomi.gamecenter.sdk.entry), which
// can't be had: the game's Xiaomi app id and key.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {

    private String appId;
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
