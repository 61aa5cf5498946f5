package com.bellafen.utils;

import java.text.DecimalFormat;

/**
 * Turns byte counts into short readable sizes for progress texts.
 */
public class TimeChange {

	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	/**
	 * Size in MB with two decimals, or in KB with two decimals below 1 MB, e.g. "1.50MB",
	 * "512.00KB".
	 */
	public static String bytes2kb(long bytes) {
		DecimalFormat format = new DecimalFormat("0.00");
		if (bytes >= MB) {
			return format.format(bytes / (double) MB) + "MB";
		}
		return format.format(bytes / (double) KB) + "KB";
	}

	/**
	 * Size in the largest fitting unit of B, KB, MB and GB, e.g. "980B", "1.25MB", "2.00GB".
	 */
	public static String getNetFileSizeDescription(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		if (size >= GB) {
			return format.format(size / (double) GB) + "GB";
		} else if (size >= MB) {
			return format.format(size / (double) MB) + "MB";
		} else if (size >= KB) {
			return format.format(size / (double) KB) + "KB";
		}
		return size + "B";
	}
}
