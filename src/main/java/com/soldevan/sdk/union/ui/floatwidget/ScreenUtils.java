package com.soldevan.sdk.union.ui.floatwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;


/**
 * Screen size for the statistics and turned images for the widgets.
 */
public class ScreenUtils {

    /**
     * The screen resolution, as "width*height" in pixels, e.g. "1080*1920".
     */
    public static String getScreen(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Measured in the display's current orientation, so a landscape game gives e.g.
        // "1920*1080".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * Rotates an image: the bitmap given, or the drawable of drawableId when the bitmap is null, turned
     * clockwise by degrees.
     */
    public static Drawable getRotationImage(Context context, int drawableId, Bitmap bitmap, float degrees) {
        Bitmap source = bitmap;
        // A given bitmap wins; drawableId is decoded only when no bitmap is passed.
        if (source == null) {
            source = BitmapFactory.decodeResource(context.getResources(), drawableId);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The new bitmap is sized to hold the turned image, e.g. 100×50 at 90 degrees gives
        // 50×100; filtering smooths angles that are not multiples of 90.
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return new BitmapDrawable(context.getResources(), rotated);
    }
}
