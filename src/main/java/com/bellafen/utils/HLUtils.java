package com.bellafen.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Format checks for user input: phone numbers, e-mail addresses, IPv4 addresses and passwords.
 */
public class HLUtils {

	/**
	 * matches() has to cover the whole string, so "12a" and "+86" fail.
	 */
	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern IP_ADDRESS = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	/** Cloud account password: 6 to 16 letters and digits, with at least one of each. */
	private static final Pattern PWD = Pattern
			.compile("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");
	/** Device (LAN) password: 6 to 16 visible ASCII characters, no spaces. */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

	/** True for a non-empty string of digits only. */
	public static boolean isNumeric(String str) {
		return !TextUtils.isEmpty(str) && NUMERIC.matcher(str).matches();
	}

	public static boolean isEmail(String email) {
		return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
	}

	/** True for a dotted IPv4 address such as 192.168.1.1, each part 0 to 255. */
	public static boolean isIPAddress(String ip) {
		return !TextUtils.isEmpty(ip) && IP_ADDRESS.matcher(ip).matches();
	}

	/** Password rule of the cloud account (remote mode). */
	public static boolean isPwd(String pwd) {
		// "abc123" passes. "123456" and "abcdef" fail for lacking a letter or a digit, and
		// "abc_123" fails for the underscore.
		return !TextUtils.isEmpty(pwd) && PWD.matcher(pwd).matches();
	}

	/** Password rule of the device account (LAN mode). */
	public static boolean isPassword(String pwd) {
		return !TextUtils.isEmpty(pwd) && PASSWORD.matcher(pwd).matches();
	}
}
