package com.bellafen.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. One toast is reused, so a new message replaces the one still showing instead of
 * queueing behind it.
 */
public class ToastUtils {

	private static Toast toast;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Must be called on the main thread.
	 */
	public static void showToast(Context context, String msg) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * Shows the toast from any thread; off the main thread it is posted to the main thread.
	 */
	public static void showToastOnUiThread(final Context context, final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showToast(context, msg);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					showToast(context, msg);
				}
			});
		}
	}
}
