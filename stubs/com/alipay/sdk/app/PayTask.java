// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which can't be had: a plain
// stand-in. pay answers unpaid (resultStatus 6001, cancelled by the user) unless a test sets the
// status with setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String VERSION = "standin-1.0";
    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus pay answers with ("6001" unless set; "9000" paid). */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** The payment's result as {@code resultStatus={..};memo={..};result={..}}. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Answers at once, where Alipay's PayTask opens its payment flow and waits.
        String status = resultStatus;
        String memo;
        String result = "";
        if ("9000".equals(status)) {
            memo = "支付成功";
            result = orderInfo;
        } else if ("8000".equals(status)) {
            memo = "正在处理中";
        } else if ("6001".equals(status)) {
            memo = "用户中途取消";
        } else {
            memo = "支付失败";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getVersion() {
        return VERSION;
    }
}
