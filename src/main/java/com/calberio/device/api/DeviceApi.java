/*
 * Device operations: run a function synchronously or via callback, discover devices, and unbind a
 * device.
 */
package com.calberio.device.api;

import com.calberio.HlinkCallBack;

public interface DeviceApi {
	//执行功能
	DeviceResponse execFunc(Device device,DeviceRequest request);
	//执行功能
	void execFunc(Device device,DeviceRequest request,DeviceRequestCallback cb);
	//搜索设备
	void discoverDevice(String userId,String sysId,HlinkCallBack cb);
	//解绑定设备
		boolean unBindDevice(Device data);
	
}
