/*
 * Declares analytics reporting for a game. It covers init with app name and channel, Activity
 * pause and resume, and role details at creation and on change. It also covers purchases, charge
 * requests and successes, and mission begin, success and failure. Several events come in overloads
 * with different parameter sets, so an implementation has to supply every variant.
 */
package com.soldevan.sdk.union.iapi;

import android.app.Activity;

public interface IStatistics {

    void init(Activity activity, String appName, String channel);
    void onPause(Activity activity);
    void onResume(Activity activity);
    void onBuyItem(String orderId, int payType, double price);

    void initRoleInfo(String roleId, String role,
                        int level, String serverId,
                        int VIP, int balance);
    /**
     * Same as the six-argument form, but it takes the server's display name first.
     */
    void initRoleInfo(String serverName, String roleId,
                        String role, int level, String serverId,
                        int VIP, int balance);
    void updateRoleInfo(String roleId, String role, int level, String serverId);

    void onChargeRequest(String orderId, String InAppBillingId, String currencyType,
                         int currencyAmount, int payType, String iapId);

    void onChargeRequest(String orderId, String iapId, int currencyAmount, String paymentType);

    void onChargeRequest(String orderId,String productId, int amount, int price, String paymentType);


    /**
     * Reports a charge by order id alone; the five-argument overload also carries product, amount,
     * price and payment type.
     */
    void onChargeSuccess(String orderId);

    void onChargeSuccess(String orderId, String iapId,
                         int resource, int price, String paymentType);

    void missionBegin(String missionId);
    void missionSucceeded(String missionId);
    void missionFail(String missionId);
}
