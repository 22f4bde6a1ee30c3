package com.soldevan.sdk.union.ui.floatwidget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.ui.res.UI;
import com.soldevan.sdk.union.ui.res.UIManager;

/**
 * The small float widget over the game. It can be dragged, docks at the nearer side when let go,
 * and a tap opens its menu (FloatButtonView) in a popup beside it.
 */
public class FloatWindowSmallView extends LinearLayout implements View.OnClickListener {

    private static FloatWindowSmallView smallWindow;
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams smallWindowParams;
    private static PopupWindow popupWindow;
    private static Activity mActivity;

    private ImageView floatWidget;
    private boolean isLeft = true;//停靠在左侧

    //按下时 手指在屏幕上的位置
    private float xDownInScreen;
    private float yDownInScreen;
    //按下时 手指在悬浮窗里的位置
    private float xInView;
    private float yInView;
    private boolean isMoved = false;
    private int touchSlop;

    private FloatWindowSmallView(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(UIManager.getLayout(activity, UI.layout.soldevan_float_window), this);
        floatWidget = (ImageView) findViewById(UIManager.getID(activity, UI.id.float_widget));
        View layout = findViewById(UIManager.getID(activity, UI.id.small_window_layout));
        layout.setOnClickListener(this);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * 显示浮窗 over the given activity, at its left side a third of the way down.
     */
    public static void showFloatWindow(Activity activity) {
        if (smallWindow != null) {
            onDestroy();
        }
        Log.d("showFloatWindow");
        mActivity = activity;
        windowManager = activity.getWindowManager();
        smallWindow = new FloatWindowSmallView(activity);

        smallWindowParams = new WindowManager.LayoutParams();
        smallWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        smallWindowParams.format = PixelFormat.RGBA_8888;
        smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        smallWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        smallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        smallWindowParams.x = 0;
        smallWindowParams.y = getScreenHeight() / 3;
        windowManager.addView(smallWindow, smallWindowParams);
    }

    /**
     * 隐藏浮窗 while the game is in the background.
     */
    public static void onPause() {
        if (smallWindow != null) {
            smallWindow.setVisibility(View.GONE);
        }
    }

    public static void onResume() {
        if (smallWindow != null) {
            smallWindow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 移除浮窗
     */
    public static void onDestroy() {
        onClosePopupWindow();
        if (smallWindow != null) {
            Log.d("remove FloatWindow");
            try {
                windowManager.removeViewImmediate(smallWindow);
            } catch (IllegalArgumentException e) {
                // The activity's windows were already taken down with it.
                Log.w("FloatWindow already removed: " + e.getMessage());
            }
            smallWindow = null;
        }
    }

    public static void onClosePopupWindow() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            onClosePopupWindow();
        } else {
            openPopupWindow();
        }
    }

    /**
     * 打开菜单, beside the widget on the side away from the edge it docks at.
     */
    private void openPopupWindow() {
        onClosePopupWindow();
        FloatButtonView menu = new FloatButtonView(mActivity);
        popupWindow = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        View parent = mActivity.getWindow().getDecorView();
        if (isLeft) {
            popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP,
                    smallWindowParams.x + getWidth(), smallWindowParams.y);
        } else {
            popupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP,
                    getWidth(), smallWindowParams.y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The widget itself takes the touches, so it can be dragged from anywhere on it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMoved || Math.abs(event.getRawX() - xDownInScreen) > touchSlop
                        || Math.abs(event.getRawY() - yDownInScreen) > touchSlop) {
                    if (!isMoved) {
                        isMoved = true;
                        onClosePopupWindow();
                    }
                    smallWindowParams.x = (int) (event.getRawX() - xInView);
                    smallWindowParams.y = (int) (event.getRawY() - yInView);
                    windowManager.updateViewLayout(this, smallWindowParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMoved) {
                    dockToSide();
                } else {
                    onClick(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 停靠 at the nearer side, showing the logo for that side.
     */
    private void dockToSide() {
        int screenWidth = getScreenWidth();
        isLeft = smallWindowParams.x + getWidth() / 2 < screenWidth / 2;
        if (isLeft) {
            smallWindowParams.x = 0;
            floatWidget.setImageResource(UIManager.getDrawable(mActivity, UI.drawable.soldevan_float_logo_left));
        } else {
            smallWindowParams.x = screenWidth - getWidth();
            floatWidget.setImageResource(UIManager.getDrawable(mActivity, UI.drawable.soldevan_float_logo_right));
        }
        windowManager.updateViewLayout(this, smallWindowParams);
    }

    private static int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private static int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
