/*
 * Holds one associated device's name, IP address, MAC address and two boolean flags, filled in by
 * the five-argument constructor or the setters. toString prints all five values.
 */
package com.calberio;

public class AssociatedDevice {
	
	private String name;
	private String ip;
	private String mac;
	private boolean isNetWork;
	private boolean isShareDisk;
	
	
	public AssociatedDevice() {
		super();
	}
	
	public AssociatedDevice(String name, String ip, String mac,
			boolean isNetWork, boolean isShareDisk) {
		super();
		this.name = name;
		this.ip = ip;
		this.mac = mac;
		this.isNetWork = isNetWork;
		this.isShareDisk = isShareDisk;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	/**
	 * Reads the isNetWork field. setIntent writes the same field, and toString prints it under the
	 * isIntent label.
	 */
	public boolean isIntent() {
		return isNetWork;
	}
	public void setIntent(boolean isNetWork) {
		this.isNetWork = isNetWork;
	}
	
	
	public boolean isShareDisk() {
		return isShareDisk;
	}
	
	public void setDisk(boolean isShareDisk) {
		this.isShareDisk = isShareDisk;
	}
	@Override
	public String toString() {
		return "AssoictedDeVice [name=" + name + ", ip=" + ip + ", mac=" + mac
				+ ", isIntent=" + isNetWork + ", isShareDisk=" + isShareDisk
				+ "]";
	}
	
}
