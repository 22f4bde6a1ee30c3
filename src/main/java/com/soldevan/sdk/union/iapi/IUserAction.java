/*
 * Declares account operations: requesting and checking SMS codes, binding a phone, phone and
 * username registration and login, quick sign-up, password reset, logout and account switch. Every
 * method except logout and switchAccount reports its result through an ICallback.
 */
package com.soldevan.sdk.union.iapi;

public interface IUserAction {

    void requestSMSCode(String tel, String smsType, ICallback callback);

    void validateSMSCode(String tel, String smsCode, ICallback callback);

    void bindTel(String uid, String tel, String smsCode, ICallback callback);

    void telNumReg(String uid, String password, ICallback callback);

    void telNumLogin(String userName, String password, ICallback callback);

    void getQuickSignUpInfo(ICallback callback);

    void resetPassword(String tel, String smsCode, String password, ICallback callback);

    void login(String userName, String password, ICallback callback);

    void signUp(String userName, String password, boolean syncData, ICallback callback);

    void quitSignUp(ICallback callback);

    void logout();

    void switchAccount();
}
