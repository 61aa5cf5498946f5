package com.bellafen.bean;

/**
 * One Wi-Fi access point from the device's "scanlist" reply; all values are kept as the strings
 * the device sends.
 */
public class ScanInfo {

	/**
	 * Each field stays null until its setter runs. Nothing here parses or checks the strings, so
	 * channel and signal are not numbers.
	 */
	private String bssid;
	private String channel;
	private String security;
	private String signal;
	private String ssid;

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
