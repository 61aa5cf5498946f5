package com.calberio.utils;

import android.content.Context;

/**
 * Converts dp to pixels for the current screen and reads the status bar height.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Height in pixels of the system status bar, or 0 when the platform does not name it.
	 */
	public static int getStatusHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
