/*
 * Builds a short Toast whose view is the SDK's toast_layout, with the message in tv_toast_msg. The
 * resource-id overload resolves the string and delegates to the String overload.
 */
package com.calberio.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calberio.nassdk.R;

/**
 * Builds short toasts on the SDK's own toast_layout; callers show them with show().
 */
public class HLToastUtil {

	public static Toast createToast(Context context, int resId) {
		return createToast(context, context.getResources().getString(resId));
	}

	public static Toast createToast(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_toast_msg);
		tvMsg.setText(msg);
		// The Toast takes the application context, while the view was inflated with the caller's
		// context and theme.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
