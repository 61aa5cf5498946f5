package com.bellafen.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of the app's cache: the internal cache dir and, when external storage is
 * mounted, the external cache dir.
 */
public class DataCleanManager {

	/**
	 * Total size of both cache dirs, formatted like "0K", "12.34M".
	 */
	public static String getTotalCacheSize(Context context) {
		long cacheSize = getFolderSize(context.getCacheDir());
		// The external dir is counted only while storage is mounted. getExternalCacheDir can still
		// return null, which getFolderSize counts as 0.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	/**
	 * Deletes the contents of both cache dirs; the dirs themselves stay.
	 */
	public static void clearAllCache(Context context) {
		deleteDirContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDirContents(context.getExternalCacheDir());
		}
	}

	private static void deleteDirContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteDirContents(child);
			}
			// A directory is emptied before it is deleted, because File.delete fails on a
			// non-empty directory. Failed deletes are ignored.
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static String getFormatSize(long size) {
		// Under 1024 bytes this shows "0K". For example, 12,940,000 bytes is 12,636.72 K, which is
		// 12.34 M, so it shows "12.34M".
		double kiloByte = size / 1024d;
		if (kiloByte < 1) {
			return "0K";
		}
		// DecimalFormat uses the default locale, so the decimal separator may be a comma.
		DecimalFormat format = new DecimalFormat("0.00");
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return format.format(kiloByte) + "K";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return format.format(megaByte) + "M";
		}
		return format.format(gigaByte) + "G";
	}
}
