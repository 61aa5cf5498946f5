package com.calberio.media.player.view;

import android.content.Context;

/**
 * Screen size in pixels, read from the display metrics of the context's resources.
 */
public class DisplayUtil {

	public static int getScreenWidth(Context context) {
		// These follow the resources' current configuration, so width and height swap when the
		// orientation changes.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
