// Stand-in for the Xiaomi game centre SDK's pay listener (com.xiaomi.gamecenter.sdk), which
// can't be had: hears the end of a payment with its code (0 paid, -18004 cancelled).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

    void finishPayProcess(int code);
}
