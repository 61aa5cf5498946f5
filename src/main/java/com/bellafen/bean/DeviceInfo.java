/*
 * Describes one connected device by connect time, connection type, internet and storage values,
 * ip, mac and name, and keeps the NasDevice that serves it. Most fields are read-only. setInternet
 * and setStorage first change the local field and then send the new value, keyed by this device's
 * mac, to that NasDevice.
 */
package com.bellafen.bean;

import com.calberio.NasDevice;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;

public class DeviceInfo {

	private int connectTime;
	private int connectType;
	private int internet;
	private String ip;
	private String mac;
	private String name;
	private int storage;
	/**
	 * Only the full constructor sets this, and both setters call through it.
	 */
	private NasDevice nas;
	
	/**
	 * This leaves nas null, so setInternet or setStorage on such an instance throws
	 * NullPointerException.
	 */
	public DeviceInfo() {
		
	}
	public DeviceInfo(int connectTime, int connectType, int internet, String ip,
			String mac, String name, int storage,NasDevice nas) {
		super();
		this.connectTime = connectTime;
		this.connectType = connectType;
		this.internet = internet;
		this.ip = ip;
		this.mac = mac;
		this.name = name;
		this.storage = storage;
		this.nas = nas;
	}

	public int getConnectTime() {
		return connectTime;
	}

	public int getConnectType() {
		return connectType;
	}

	public int getInternet() {
		return internet;
	}

	/**
	 * The field changes before the request is sent. The callback is empty for success, exception
	 * and error, so the stored value stays as set whatever the NasDevice replies.
	 */
	public void setInternet(int internet) {
		this.internet = internet;
		nas.setNetworkPermission(mac,internet,new DeviceRequestCallback(){
			@Override
			public void success(DeviceResponse response) {
			}

			@Override
			public void exception(ApiException exception) {
				
			}

			@Override
			public void error(ApiError error) {
				
			}});
	}

	public String getIp() {
		return ip;
	}
	public String getMac() {
		return mac;
	}
	public String getName() {
		return name;
	}
	public int getStorage() {
		return storage;
	}
	/**
	 * Same pattern as setInternet, but it calls setStoragePermission with the mac and the new
	 * value.
	 */
	public void setStorage(int storage) {
		this.storage = storage;
		nas.setStoragePermission(mac,storage, new DeviceRequestCallback(){
			@Override
			public void success(DeviceResponse response) {
			}

			@Override
			public void exception(ApiException exception) {
				
			}

			@Override
			public void error(ApiError error) {
				
			}});
	}
	
	/**
	 * nas is left out, so only the plain device fields appear.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [connectTime=" + connectTime + ", connectType="
				+ connectType + ", internet=" + internet + ", ip=" + ip
				+ ", mac=" + mac + ", name=" + name + ", storage=" + storage
				+ "]";
	}
}
