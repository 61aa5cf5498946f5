package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in SDK's UMShareAPI (not served by any registry; a sign-in service is not
 * rebuilt here). It signs in no real account: getPlatformInfo answers onComplete, on the main
 * thread, with the fields the app reads, built from the platform asked for (one fixed account per
 * platform, a fresh access token each time); deleteOauth completes.
 */
public class UMShareAPI {
	private static UMShareAPI instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 1, new HashMap<String, String>());
			}
		});
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onComplete(platform, 2, account(platform));
			}
		});
	}

	private static Map<String, String> account(SHARE_MEDIA platform) {
		String id = platform.name().toLowerCase() + "-account";
		String token = UUID.randomUUID().toString();
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid", id);
		data.put("openid", id);
		data.put("unionid", id);
		data.put("usid", id);
		data.put("name", platform.name() + " user");
		data.put("gender", "");
		data.put("profile_image_url", "");
		data.put("profilePictureUri", "");
		data.put("linkUri", "");
		data.put("access_token", token);
		data.put("accessToken", token);
		data.put("access_token_secret", token);
		data.put("refreshToken", token);
		data.put("expires_in", "7776000");
		data.put("expiration", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
				.format(new Date(System.currentTimeMillis() + 7776000000L)));
		data.put("country", "");
		data.put("province", "");
		data.put("city", "");
		data.put("language", "");
		return data;
	}

	/**
	 * Does nothing here, whereas the SDK's one hands the result to the platform's sign-in handler.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
	}
}
