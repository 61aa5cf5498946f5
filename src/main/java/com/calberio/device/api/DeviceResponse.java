package com.calberio.device.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's answer {id, result} or {id, error}: result is kept as text (a JSON object, an array
 * or a plain value such as "101"), error as its code, 0 when the answer has none.
 */
public class DeviceResponse {
	private String id;
	private String result;
	private int error;

	public DeviceResponse(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		// With the null default, an absent id stays null rather than becoming "".
		id = json.optString("id", null);
		// A result that is absent and one that is JSON null both leave result null.
		if (json.has("result") && !json.isNull("result")) {
			result = json.get("result").toString();
		}
		// An answer without an error, or with one that is not a number, counts as success.
		error = json.optInt("error", 0);
	}

	public String getId() {
		return id;
	}

	public boolean isSuccess() {
		return error == 0;
	}

	public String getResult() {
		return result;
	}

	public int getError() {
		return error;
	}

	public String toString() {
		return "DeviceResponse [id=" + id + ", result=" + result + ", error=" + error + "]";
	}
}
