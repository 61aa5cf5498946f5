package com.bellafen;

import static org.junit.Assert.assertTrue;

import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests' side of the cloud stand-in (stubs/cloud): the codes it sends, read from its outbox as a
 * user reads an SMS or email, and accounts made and signed in through the app's own UserApi, for
 * tests whose job starts with an account.
 */
public class Cloud {
	/**
	 * A run of exactly six digits standing alone. Inside "13912345678" there is no word boundary,
	 * so a phone number in the message never matches.
	 */
	private static final Pattern CODE = Pattern.compile("\\b(\\d{6})\\b");

	/** A phone number that no earlier test of this stand-in run has used. */
	public static String newPhone() {
		// "139" plus the microsecond clock mod 10^8. For example, nanoTime 123456789012345 gives
		// 123456789012 µs, then 56789012, so "13956789012". The 8 digits wrap every 100 s.
		return String.format("139%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	public static File outbox(String account) {
		// Relative to the working directory, so tests must run from the project root.
		return new File("target/stubs/cloud/outbox", account + ".txt");
	}

	/** The code in the last message the stand-in sent to account. */
	public static String code(String account) {
		try {
			// The first six-digit number in the file is taken.
			Matcher m = CODE.matcher(new String(Files.readAllBytes(outbox(account).toPath()), "UTF-8"));
			assertTrue("no code in the message to " + account, m.find());
			return m.group(1);
		} catch (IOException e) {
			// A missing outbox file becomes a test failure rather than an error.
			throw new AssertionError("no message to " + account, e);
		}
	}

	/** Runs the app until the stand-in has sent account a message (10 s at most); the code in it. */
	public static String waitForCode(AppRunner runner, final String account) {
		// Only the file's existence is polled; the code is then read from it.
		assertTrue("no message to " + account, runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return outbox(account).exists();
			}
		}, 10000));
		return code(account);
	}

	/** Registers a phone number or email with pwd, as RegisterActivity does. */
	public static void register(AppRunner runner, String account, String pwd) throws JSONException {
		UserApi api = UserApiImpl.getInstance();
		// The account type is decided by "@" alone.
		boolean email = account.contains("@");
		Answer a = new Answer();
		if (email) {
			api.getEmailCode("en", account, UserApi.OPERATE_TYPE_REG, a);
		} else {
			api.getSmsCode("86", account, "en", UserApi.OPERATE_TYPE_REG, a);
		}
		// code() reads the outbox without waiting, so the send must have been answered first.
		// await also fails the test if sending was refused.
		a.await(runner);
		a = new Answer();
		api.checkCode(email ? UserApi.CODE_TYPE_EMAIL : UserApi.CODE_TYPE_SMS, account, code(account), a);
		// Registration needs the result.tempToken from this answer; a body without it throws
		// JSONException.
		String temp = new JSONObject(a.await(runner)).getJSONObject("result").getString("tempToken");
		a = new Answer();
		if (email) {
			api.userEmailReg(temp, "en", account, pwd, "imei", a);
		} else {
			api.userMobileReg(temp, "86", "en", account, pwd, "imei", a);
		}
		a.await(runner);
	}

	/** Signs in and keeps the user on the phone, as LoginActivity does; the stand-in's user. */
	public static UserInfo login(AppRunner runner, String account, String pwd) {
		Answer a = new Answer();
		UserApiImpl.getInstance().login(account, pwd, "", "imei", a);
		UserInfo user = new UserInfo(a.await(runner), false);
		// Saved on the phone, so later reads of the saved user see this account. That saved user
		// is what BoundNas.release and AccountBindTest's cleanup use.
		UserApiImpl.getInstance().saveUsersInfoToLocal(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** One call's answer; await runs the app until it comes and fails unless it is a success. */
	public static class Answer implements ApiCallBack {
		private volatile String body;
		/**
		 * A separate failure field lets await stop on an error, not only on a body.
		 */
		private volatile String failure;

		public void success(ApiResponse response) {
			body = response.getMessage();
		}

		public void exception(ApiException e) {
			failure = "exception";
		}

		public void error(ApiError error) {
			failure = "error " + error.getState();
		}

		String await(AppRunner runner) {
			runner.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return body != null || failure != null;
				}
			}, 10000);
			// On a timeout both fields are null and the message reads "cloud answered null".
			assertTrue("cloud answered " + failure, body != null);
			return body;
		}
	}
}
