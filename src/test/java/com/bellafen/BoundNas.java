package com.bellafen;

import com.bellafen.activity.BindDeviceActivity1;
import com.bellafen.activity.BindDeviceActivity2;
import com.bellafen.activity.BindDeviceActivity3;
import com.bellafen.activity.BindDeviceActivity5;
import com.bellafen.activity.HomeActivity;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;

import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * The NAS stand-in bound to a new cloud account, as the jobs on a bound device start: the app's
 * start and LAN login, an account signed in, and the NAS found and bound through the binding
 * screens (BindDeviceActivity1-5, started by their intent as the LAN flow never opens them).
 */
public class BoundNas {
	public static final String SYS_ID = "KF0001A2B3C4";
	public static final String NAME = "KingFast NAS";

	/** Binds the NAS to a new account (password abc123), signed in on the phone; returns the account. */
	public static String bind(AppRunner runner) throws JSONException {
		// The LAN login launches the app, so it has to come first. The binding screens then find
		// the NAS on the LAN this session reached.
		LanSession.login(runner, "admin", "12345678");
		String phone = Cloud.newPhone();
		Cloud.register(runner, phone, "abc123");
		Cloud.login(runner, phone, "abc123");
		find(runner);
		// On the third binding screen, with the NAS found, this binds it to the account signed in
		// just before.
		runner.click(R.id.tv_bind);
		runner.waitFor(BindDeviceActivity5.class, 10000);
		// Closing the success screen is what leads back to HomeActivity.
		runner.click(R.id.tv_close);
		runner.waitFor(HomeActivity.class, 10000);
		return phone;
	}

	/** From the first binding screen to the third: the NAS found on the LAN, ready to bind. */
	public static void find(AppRunner runner) {
		runner.start(BindDeviceActivity1.class);
		// Both of the first two screens use the same id for the button that moves on.
		runner.click(R.id.tv_yilianjie);
		runner.waitFor(BindDeviceActivity2.class, 10000);
		runner.click(R.id.tv_yilianjie);
		runner.waitFor(BindDeviceActivity3.class, 10000);
	}

	/** Unbinds the NAS from the signed-in account when it still holds it, so the next test can bind it. */
	public static void release(AppRunner runner) {
		// With no saved user there is no account to unbind from. The method then does nothing, so
		// it can run after a test that failed before signing in.
		UserInfo user = UserApiImpl.getInstance().getUserInfo();
		if (user != null) {
			Reply reply = new Reply();
			UserApiImpl.getInstance().unbindDevice(user.getToken(), user.getUserId(), SYS_ID, reply);
			// The answer is not checked, so a refused unbind or a timeout never fails the test.
			reply.await(runner);
		}
	}

	/** The cloud's answer to the signed-in account's bound devices: its body, or "error <code>". */
	public static String cloudDevices(AppRunner runner) {
		// Needs a signed-in user; with none, getToken throws.
		UserInfo user = UserApiImpl.getInstance().getUserInfo();
		Reply reply = new Reply();
		UserApiImpl.getInstance().getBindDevice(user.getToken(), user.getUserId(), reply);
		return reply.await(runner);
	}

	/**
	 * Unlike Cloud.Answer, never fails: an error comes back as text, e.g. "error 5003", so a test
	 * can assert on it.
	 */
	private static class Reply implements ApiCallBack {
		/**
		 * Written by the callback and read by the poll in await, hence volatile.
		 */
		private volatile String text;

		public void success(ApiResponse response) {
			text = response.getMessage();
		}

		public void error(ApiError error) {
			text = "error " + error.getState();
		}

		public void exception(ApiException e) {
			text = "exception";
		}

		String await(AppRunner runner) {
			runner.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return text != null;
				}
			}, 10000);
			// Null when nothing came back within 10 s, since runUntil's result is ignored.
			return text;
		}
	}
}
