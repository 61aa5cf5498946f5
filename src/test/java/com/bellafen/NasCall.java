package com.bellafen;

import com.calberio.NasDevice;
import com.calberio.callback.ActionCallBack;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * One request to the NAS stand-in through the app's own NasDevice, outside the screens: a test
 * reads what a screen set on the device, and puts the device back as it found it.
 */
public class NasCall implements DeviceRequestCallback {
	/**
	 * Set by the callbacks and read by the poll in answer, hence volatile.
	 */
	private volatile DeviceResponse response;
	private volatile boolean done;

	/** A NasDevice of its own, logged in on the stand-in as admin with password, or fails. */
	public static NasDevice admin(AppRunner runner, String password) {
		NasDevice nas = login(runner, "admin", password);
		// A finished login may still be refused; only isLogin tells.
		if (!nas.isLogin()) {
			throw new AssertionError("the NAS refused admin / " + password);
		}
		return nas;
	}

	/** A NasDevice of its own that tried to log in on the stand-in (isLogin() tells whether it could). */
	public static NasDevice login(AppRunner runner, String user, String password) {
		NasDevice nas = new NasDevice();
		nas.setHost("127.0.0.1");
		// An array, so the anonymous callback can set it. Either outcome, finished or exception,
		// ends the wait.
		final boolean[] done = new boolean[1];
		nas.login(user, password, new ActionCallBack<Object>() {
			public void onProcessing(Object obj) {
			}

			public void onFinished(Object result) {
				done[0] = true;
			}

			public void onException(Exception e) {
				done[0] = true;
			}
		});
		wait(runner, new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return nas;
	}

	public void success(DeviceResponse r) {
		response = r;
		done = true;
	}

	public void error(ApiError e) {
		// Leaves response null, so answer() fails with "the NAS gave no answer".
		done = true;
	}

	public void exception(ApiException e) {
		done = true;
	}

	/** Runs the app until the device answered; its answer, or fails. */
	public DeviceResponse answer(AppRunner runner) {
		wait(runner, new Callable<Boolean>() {
			public Boolean call() {
				return done;
			}
		});
		if (response == null) {
			throw new AssertionError("the NAS gave no answer");
		}
		return response;
	}

	/** The device's result as a JSON object, or fails. */
	public JSONObject result(AppRunner runner) {
		DeviceResponse r = answer(runner);
		try {
			// Any exception, including a null result, becomes a test failure that quotes the
			// answer.
			return new JSONObject(r.getResult());
		} catch (Exception e) {
			throw new AssertionError("the NAS answered " + r);
		}
	}

	private static void wait(AppRunner runner, Callable<Boolean> answered) {
		// Waits 10 s at most, then fails.
		if (!runner.runUntil(answered, 10000)) {
			throw new AssertionError("no answer from the NAS");
		}
	}
}
