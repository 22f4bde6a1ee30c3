/*
 * Integer IDs that fragments pass to onFragmentChange to pick the screen to show; every value is
 * distinct.
 */
package com.soldevan.sdk.union.ui;

public interface FragmentID {

    int LOGIN_FRAGMENT = 16;
    int SIGN_UP_FRAGMENT = 17;
    int FORGET_PWD_FRAGMENT = 18;
    int QUIT_FRAGMENT = 19;
    int PROTOCOL_FRAGMENT = 20;
    int BIND_PHONE_FRAGMENT = 21;
    int AUTOLOGIN_FRAGMENT = 22;
    int SCREEN_SHOTS_FRAGMENT = 23;
    int BULLETIN_FRAGMENT = 24;
    int TEL_SIGN_UP_FRAGMENT = 25;

}
