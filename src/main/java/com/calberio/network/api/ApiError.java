/*
 * Defines the error value handed to ApiCallBack.error, made of a numeric state code and a
 * description. The nested ApiErrorInfo maps known codes to string resource ids and turns them into
 * localized text through a stored application context, so an ApiError can be built from a code
 * alone.
 */
package com.calberio.network.api;

import android.content.Context;

import com.example.apisdk.R;

import java.util.HashMap;
import java.util.Map;

public class ApiError {
	int state;
	String desc;

	public ApiError(){
	}
	
	public ApiError(int state) {
		this.state = state;
	}

	public ApiError(int state, String desc) {
		this.state = state;
		this.desc = desc;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String toString() {
		StringBuilder SB = new StringBuilder();
		SB.append("ApiError [state=");
		SB.append(this.state);
		SB.append(", desc=");
		SB.append(this.desc);
		SB.append("]");
		return SB.toString();
	}

	/**
	 * Both the code table and ctx are static and are filled only when an instance is constructed,
	 * so the static lookups depend on that construction having happened first.
	 */
	public static class ApiErrorInfo {
		public static final int UNKNOW_ERR = 10000;

		public static final int USER_MOBILE_ERR = 1000;
		public static final int USER_EMAIL_ERR = 2000;
		public static final int USER_ACCOUNT_ERR = 3000;
		public static final int USER_LOGIN_ERR = 4000;
		public static final int USER_RESETPWD_ERR = 5000;

		public static final int USER_DEVICE_ERR = 6000;
		public static final int USER_BIND_DEVICE_ERR = 7000;
		public static final int USER_UNBIND_DEVICE_ERR = 8000;
		public static final int USER_UPLOAD_FILE_ERR = 4004;
		public static final int USER_OLD_PWD_ERR = 4014;
		public static final int USER_TOKEN_OVERDUE_ERR = 4002;
		private static Map<Integer, Integer> errorMap = new HashMap<Integer, Integer>();
		
		/**
		 * Assigned on construction; getErroDescString returns "error" while it stays null.
		 */
		private static Context ctx;
		
		/**
		 * Keeps the application context rather than the one passed in, so the static field does
		 * not hold on to the caller's activity or service.
		 */
		ApiErrorInfo(Context ctx){
			ApiErrorInfo.ctx = ctx.getApplicationContext();
			errorMap.put(USER_MOBILE_ERR, R.string.error_mobile);
			errorMap.put(USER_EMAIL_ERR, R.string.error_email);
			errorMap.put(USER_ACCOUNT_ERR, R.string.error_account);
			errorMap.put(USER_LOGIN_ERR, R.string.error_login);
			errorMap.put(USER_RESETPWD_ERR, R.string.error_resetPwd);
			errorMap.put(USER_DEVICE_ERR, R.string.error_device);
			errorMap.put(USER_BIND_DEVICE_ERR, R.string.error_bind_device);
			errorMap.put(USER_UNBIND_DEVICE_ERR, R.string.error_unbind_device);
			errorMap.put(USER_UPLOAD_FILE_ERR, R.string.error_upload_file);
			errorMap.put(USER_OLD_PWD_ERR, R.string.error_old_pwd);
			errorMap.put(USER_TOKEN_OVERDUE_ERR, R.string.error_user_token_overdue);
		}
		
		

		/**
		 * Resolves the code to a resource id through getErroDesc, then to text through the stored
		 * context.
		 */
		public static String getErroDescString(int errorCode) {
			String string = null;

			if (ctx == null) {
				string = "error";
			} else {
				string = ctx.getResources().getString(getErroDesc(errorCode));

				if (string == null) {
					string = ctx.getResources().getString(R.string.error_unknow);
				}
			}
			return string;
		}

		/**
		 * Codes missing from the map, such as UNKNOW_ERR 10000, fall back to error_unknow. Before
		 * any ApiErrorInfo is constructed the map is empty, so every code falls back.
		 */
		public static int getErroDesc(int errorCode) {
			Integer errorDesc = errorMap.get(errorCode);
			if (errorDesc == null) {
				errorDesc = R.string.error_unknow;
			}
			return errorDesc;
		}

		/**
		 * Pairs the code with its resolved text, so getState returns the same code that was passed
		 * in.
		 */
		public static ApiError getApiError(int errorCode) {
			return new ApiError(errorCode, getErroDescString(errorCode));
		}

	}
}
