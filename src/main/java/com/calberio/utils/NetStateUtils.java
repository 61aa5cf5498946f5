package com.calberio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports the kind of the active network.
 */
public class NetStateUtils {

	private static final int NETTYPE_NONE = 0;
	private static final int NETTYPE_WIFI = 1;
	private static final int NETTYPE_MOBILE = 2;

	/**
	 * @return 0 without a connected network, 1 on wifi, 2 on any other network (mobile data,
	 *         ethernet...)
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager and a null active network both count as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETTYPE_NONE;
		}
		// Only TYPE_WIFI gives 1; every other connected type gives 2.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETTYPE_WIFI;
		}
		return NETTYPE_MOBILE;
	}
}
