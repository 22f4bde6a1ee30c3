/*
 * Declares the one reset-password step shown here: requesting an SMS code.
 */
package com.soldevan.sdk.union.iapi;

public interface IResetPassword {

    void getSMSCode();
}
