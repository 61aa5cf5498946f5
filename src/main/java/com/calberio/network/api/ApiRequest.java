package com.calberio.network.api;

import org.json.JSONObject;

/**
 * One call to the cloud server (url and action, with its data as JSON text) or, with p and the two
 * topics, one request to a remote device over MQTT.
 */
public class ApiRequest {
	private String url;
	private String action;
	private String data;
	private JSONObject p;
	private String pubTopic;
	private String subTopic;
	private String msgId;

	public ApiRequest() {
	}

	public ApiRequest(String url, String action, String data) {
		this.url = url;
		this.action = action;
		this.data = data;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getData() {
		return data;
	}

	public JSONObject getP() {
		return p;
	}

	public void setP(JSONObject p) {
		this.p = p;
	}

	public String getPubTopic() {
		return pubTopic;
	}

	public void setPubTopic(String pubTopic) {
		this.pubTopic = pubTopic;
	}

	public String getSubTopic() {
		return subTopic;
	}

	public void setSubTopic(String subTopic) {
		this.subTopic = subTopic;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
