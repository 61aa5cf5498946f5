package com.umeng.commonsdk;

/**
 * Stand-in for the analytics SDK's UMConfigure (not served by any registry): the settings are
 * accepted and have no effect, as nothing is sent.
 */
public class UMConfigure {
	public static void setLogEnabled(boolean enabled) {
	}

	public static void setEncryptEnabled(boolean enabled) {
	}
}
