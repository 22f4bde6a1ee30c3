package com.soldevan.sdk.union.ui.floatwidget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevan.sdk.union.UnionSDK;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.ui.res.UIManager;

/**
 * The float widget's menu, shown in the popup that a tap on the widget opens. Its item switches
 * the account.
 */
public class FloatButtonView extends LinearLayout implements View.OnClickListener {

    /**
     * The switch-account mark: true while a login started by switching account is open, so the login screen
     * skips the automatic login of the stored account.
     */
    public static boolean isSA = false;

    private Activity mActivity;
    private TextView item_sa;

    /**
     * Package-private; FloatWindowSmallView builds a fresh menu each time it opens the popup.
     */
    FloatButtonView(Activity activity) {
        super(activity);
        mActivity = activity;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(UIManager.getDrawable(activity, "soldevan_floatwindow_bg"));
        // 8 dp on every side, e.g. 24 px at density 3.
        int padding = UIManager.dip2px(activity, 8);
        setPadding(padding, padding, padding, padding);

        //切换账号
        item_sa = new TextView(activity);
        item_sa.setText("切换账号");
        item_sa.setTextColor(Color.parseColor("#333333"));
        item_sa.setGravity(Gravity.CENTER);
        item_sa.setCompoundDrawablesWithIntrinsicBounds(0,
                UIManager.getDrawable(activity, "soldevan_float_item_sa"), 0, 0);
        item_sa.setOnClickListener(this);
        addView(item_sa);
    }

    @Override
    public void onClick(View v) {
        if (v == item_sa) {
            Log.d("悬浮窗 切换账号");
            // The popup is closed before the switch starts, so the menu does not stay open over
            // what the switch shows.
            FloatWindowSmallView.onClosePopupWindow();
            UnionSDK.getInstance().switchingAccount(mActivity);
        }
    }
}
