// Stand-in for the Xiaomi game centre SDK's MiAccountInfo (com.xiaomi.gamecenter.sdk.entry),
// which can't be had: the signed-in account, its uid and this login's session id.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {

    private final String uid;
    private final String sessionId;

    public MiAccountInfo(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
