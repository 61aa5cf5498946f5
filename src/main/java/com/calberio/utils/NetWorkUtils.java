package com.calberio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calberio.network.impl.ApiNetWorkHttpImpl;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network checks: connectivity, reachability of the internet and this phone's wifi MAC address.
 */
public class NetWorkUtils {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable2(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the cloud server answers; blocks, so call it off the UI thread.
	 */
	public static boolean ping() {
		return ApiNetWorkHttpImpl.getInstance().isConnectedInternet();
	}

	/**
	 * MAC address of the wlan0 interface, or of the first other interface that is up and has one
	 * where there is no wlan0, as "aa:bb:cc:dd:ee:ff"; null when none can be read.
	 */
	public static String getMac() {
		try {
			byte[] found = null;
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] addr = ni.getHardwareAddress();
				// Interfaces with no hardware address, that are down, or that are loopback are
				// never chosen.
				if (addr == null || addr.length == 0 || !ni.isUp() || ni.isLoopback()) {
					continue;
				}
				// wlan0 wins at once; otherwise the first usable interface is kept while the rest
				// are looked at.
				if ("wlan0".equalsIgnoreCase(ni.getName())) {
					found = addr;
					break;
				}
				if (found == null) {
					found = addr;
				}
			}
			if (found == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : found) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				// The mask gives 0..255, so each byte prints as two hex digits, e.g. -1 as "ff".
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
