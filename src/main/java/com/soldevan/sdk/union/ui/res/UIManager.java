package com.soldevan.sdk.union.ui.res;

import android.content.Context;

/**
 * Finds the SDK's resources by name (see {@link UI}) in the package of the given context, so the
 * SDK code does not depend on the R class of the game that is built with it.
 */
public class UIManager {

	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getID(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawable(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyle(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getString(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	/**
	 * 根据手机分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounded to the nearest pixel: 10 dp at density 1.25 is 12.5, plus 0.5, giving 13.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Gives 0 when the package holds no resource of that name and type.
	 */
	private static int getIdentifier(Context context, String name, String type) {
		// The lookup is by name at run time, so a misspelt or renamed resource gives 0 instead of
		// a build error.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
