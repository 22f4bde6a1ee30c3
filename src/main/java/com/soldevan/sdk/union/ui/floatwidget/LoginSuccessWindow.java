package com.soldevan.sdk.union.ui.floatwidget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.ui.res.UIManager;
import com.soldevan.sdk.union.util.Validator;

/**
 * The bar shown at the top of the game for a few seconds after a login, greeting the signed-in
 * user by name (a phone number shown masked, e.g. 138****5678).
 */
public class LoginSuccessWindow extends LinearLayout {

    private TextView tv_user_name;

    public LoginSuccessWindow(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(UIManager.getDrawable(context, "soldevan_floatwindow_bg"));
        int padding = UIManager.dip2px(context, 10);
        // Twice as wide at the sides: 20 dp left and right, 10 dp top and bottom.
        setPadding(padding * 2, padding, padding * 2, padding);

        // The name is read once, when the bar is built, so the bar shows whoever was signed in at
        // that time.
        String userName = UserManager.getInstance().getUserInfo().getUserName();
        if (Validator.validatePhoneNum(userName)) {
            userName = Validator.ellipsesTel(userName);
        }

        tv_user_name = new TextView(context);
        tv_user_name.setTextColor(Color.parseColor("#333333"));
        // An empty name gives the plain success text instead of a greeting.
        tv_user_name.setText(TextUtils.isEmpty(userName) ? "登录成功" : userName + "，欢迎回来");
        addView(tv_user_name);
    }
}
