// Stand-in for the Xiaomi game centre SDK's login listener (com.xiaomi.gamecenter.sdk), which
// can't be had: hears the end of a login with its code (0 signed in) and the account.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {

    void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
