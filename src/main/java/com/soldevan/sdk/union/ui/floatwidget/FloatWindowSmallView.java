/*
 * Keeps one float widget per process, with every piece of state in static fields. showFloatWindow
 * removes any earlier widget and adds a new view to the activity's window manager at the left
 * edge, a third of the way down the screen, remembering its layout params and activity. A tap on
 * the widget toggles a PopupWindow holding FloatButtonView, placed just right of the widget at the
 * same height. onPause and onResume hide and show the widget, and onDestroy closes the popup
 * before removing the widget. showFloatWindow must run before any tap, since the popup code reads
 * mActivity and smallWindowParams.
 */
package com.soldevan.sdk.union.ui.floatwidget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.ui.res.UI;
import com.soldevan.sdk.union.ui.res.UIManager;

/**
 * The small float widget over the game; a tap opens its menu (FloatButtonView) in a popup beside
 * it.
 */
public class FloatWindowSmallView extends LinearLayout implements View.OnClickListener {

    /**
     * The widget now in the window manager, or null once removed, in which case onPause, onResume
     * and onDestroy do nothing to it.
     */
    private static FloatWindowSmallView smallWindow;
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams smallWindowParams;
    /**
     * The menu popup, or null; onClosePopupWindow always nulls it, so the next tap builds a fresh
     * menu.
     */
    private static PopupWindow popupWindow;
    private static Activity mActivity;

    private FloatWindowSmallView(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(UIManager.getLayout(activity, UI.layout.soldevan_float_window), this);
        // The click listener goes on the inner layout found by name, so taps on that layout reach
        // onClick.
        View layout = findViewById(UIManager.getID(activity, UI.id.small_window_layout));
        layout.setOnClickListener(this);
    }

    /**
     * Shows the float widget over the given activity, at its left side a third of the way down.
     */
    public static void showFloatWindow(Activity activity) {
        // A second call first removes the earlier widget and popup, so at most one widget is ever
        // added.
        if (smallWindow != null) {
            onDestroy();
        }
        Log.d("showFloatWindow");
        mActivity = activity;
        // Set before getScreenHeight below, which reads it.
        windowManager = activity.getWindowManager();
        smallWindow = new FloatWindowSmallView(activity);

        smallWindowParams = new WindowManager.LayoutParams();
        smallWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        smallWindowParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the widget go to the windows behind it, and
        // FLAG_NOT_FOCUSABLE leaves key input such as back with the game.
        smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        smallWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        smallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        smallWindowParams.x = 0;
        // On a screen 1920 pixels high, for example, the widget's top lands at y 640.
        smallWindowParams.y = getScreenHeight() / 3;
        windowManager.addView(smallWindow, smallWindowParams);
    }

    /**
     * Hides the float widget while the game is in the background.
     */
    public static void onPause() {
        if (smallWindow != null) {
            // Only the view is hidden and the window stays added, so onResume can show it again
            // without adding it anew.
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
        // The popup goes first so no menu is left showing beside a widget that is gone.
        onClosePopupWindow();
        if (smallWindow != null) {
            Log.d("remove FloatWindow");
            try {
                windowManager.removeViewImmediate(smallWindow);
            } catch (IllegalArgumentException e) {
                // The activity's windows were already taken down with it.
                Log.w("FloatWindow already removed: " + e.getMessage());
            }
            // Cleared even when removal threw, so a later call does not try to remove the same
            // view again.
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
        // A tap toggles the menu: it closes the menu if it is showing, and opens it otherwise.
        if (popupWindow != null && popupWindow.isShowing()) {
            onClosePopupWindow();
        } else {
            openPopupWindow();
        }
    }

    /**
     * Opens the menu beside the widget.
     */
    private void openPopupWindow() {
        // Drops a popup that still exists but no longer shows, such as one dismissed by an outside
        // touch, so only the new one is referenced.
        onClosePopupWindow();
        FloatButtonView menu = new FloatButtonView(mActivity);
        popupWindow = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // With a background set, setOutsideTouchable lets a touch outside the menu dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        View parent = mActivity.getWindow().getDecorView();
        // The menu's left edge sits at the widget's right edge, level with its top; a widget at x
        // 0 and 120 pixels wide, for example, puts the menu at x 120.
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP,
                smallWindowParams.x + getWidth(), smallWindowParams.y);
    }

    /**
     * Gives the full height in pixels of the default display, read through the stored
     * windowManager.
     */
    private static int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
