package com.calberio.device.api;

import org.json.JSONObject;

/**
 * One JSON-RPC request to the device: {id, r_session, method, params}, sent to url on the LAN.
 */
public class DeviceRequest {
	private String url;
	/**
	 * Sent as the request's id; DeviceResponse.getId reads the id of the answer.
	 */
	private String msgId;
	private String session;
	private String method;
	/**
	 * Kept by reference; changes made to it after setParams show in the request.
	 */
	private JSONObject params;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public JSONObject getParams() {
		return params;
	}

	public void setParams(JSONObject params) {
		this.params = params;
	}
}
