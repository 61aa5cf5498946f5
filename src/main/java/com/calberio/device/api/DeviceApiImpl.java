/*
 * Sends device commands either over MQTT, for devices marked remote, or over the LAN, through one
 * shared ApiNetWork taken from ApiNetWorkHttpImpl. getInstance must run first, because it is the
 * only place that assigns netWork. For remote devices both execFunc variants build a JSON body
 * with id, optional r_session, method and params. They publish to "/company/producteId/sysId/in"
 * and subscribe to ".../out". The synchronous path wraps that body with token and sysId and turns
 * failures into null. The callback path sends the bare body and reports failures through the
 * callback.
 */
package com.calberio.device.api;

import com.calberio.HlinkCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiNetWork;
import com.calberio.network.api.ApiRequest;
import com.calberio.network.impl.ApiNetWorkHttpImpl;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApiImpl implements DeviceApi{
	private static ApiNetWork netWork;
	private static DeviceApiImpl  deviceApi;
	public static DeviceApi getInstance() {
		// On first call this creates the object and also sets the static netWork; later calls
		// return the same object.
		if (deviceApi!=null) {
			return deviceApi;
		}else {
			deviceApi=new DeviceApiImpl();
			netWork = ApiNetWorkHttpImpl.getInstance();
			return deviceApi;
		}
	}
	
	private void sendToNetWorkByMqtt(ApiRequest request,DeviceRequestCallback dcb) {
		//使用mqtt发送请求 远程,走mqtt通道
		netWork.sendDeviceRequestByMqtt(request,dcb);
	}
	private void sendDeviceRequestByLan(DeviceRequest request,DeviceRequestCallback dcb) {
		netWork.sendDeviceRequestByLan(request,dcb);
	}
	private DeviceResponse sendToNetWorkByMqtt(ApiRequest request) {
		//使用mqtt发送请求 远程,走mqtt通道
		try {
			// An ApiException is printed and turned into a null result.
			return netWork.sendDeviceRequestByMqtt(request);
		} catch (ApiException e) {
			e.printStackTrace();
		}
		return null;
	}
	private DeviceResponse sendDeviceRequestByLan(DeviceRequest request) {
		try {
			return netWork.sendDeviceRequestByLan(request);
		} catch (ApiException e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public DeviceResponse execFunc(Device device, DeviceRequest request) {
		if (device.isRemote()) {
			//使用mqtt发送请求 远程,走mqtt通道
			UserInfo user=UserApiImpl.getInstance().getUserInfo();
			if (user!=null) {  
				ApiRequest aRequest=new ApiRequest();
				aRequest.setAction("controlDevice");
				aRequest.setUrl("Device");//设备控制
				JSONObject devObj=new JSONObject();
				// A missing msgId is generated and written back onto the caller's request, so the
				// caller sees the id that was sent.
				if (request.getMsgId()==null) {
					request.setMsgId(ApiNetWorkHttpImpl.JSONRPC_id());
				}
				// A JSONException is only printed; the request is still sent with whatever was
				// filled in.
				try {
					devObj.put("id", request.getMsgId());//数据msgid;
					if (request.getSession()!=null) {
						devObj.put("r_session", request.getSession());//数据session;
					}
					devObj.put("method", request.getMethod());
					devObj.put("params",request.getParams());//json的键值对
					JSONObject pObj=new JSONObject();
					pObj.put("token", user.getToken());
					pObj.put("sysId", device.getSysId());
					pObj.put("data", devObj);
					aRequest.setP(pObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//设置发布topic 和订阅Topic
				if (aRequest.getPubTopic()==null) {
					// Example: company 3, producteId "p1", sysId "abc" give "/3/p1/abc/in" here
					// and "/3/p1/abc/out" below.
					aRequest.setPubTopic("/"+device.getN_company()+"/"+device.getN_producteId()+"/"+device.getSysId()+"/in");
				}
				if (aRequest.getSubTopic()==null) {
					aRequest.setSubTopic("/"+device.getN_company()+"/"+device.getN_producteId()+"/"+device.getSysId()+"/out");
				}
				// Returns null if the MQTT send throws ApiException.
				return sendToNetWorkByMqtt(aRequest);
			}
			// This synchronous variant returns null when no user is logged in.
			return null;
		}else {
			//使用http发送请求 LAN,走http通信通道
			return sendDeviceRequestByLan(request);
		}
	}

	@Override
	public void execFunc(Device device, DeviceRequest request, DeviceRequestCallback dcb) {
		if (device.isRemote()) {
			//使用mqtt发送请求 远程,走mqtt通道
			UserInfo user=UserApiImpl.getInstance().getUserInfo();
			if (user!=null) {  
				ApiRequest aRequest=new ApiRequest();
				JSONObject devObj=new JSONObject();
				if (request.getMsgId()==null) {
					request.setMsgId(ApiNetWorkHttpImpl.JSONRPC_id());
				}
				try {
					devObj.put("id", request.getMsgId());//数据msgid;
					if (request.getSession()!=null) {
						devObj.put("r_session", request.getSession());//数据session;
					}
					devObj.put("method", request.getMethod());
					devObj.put("params",request.getParams());//json的键值对
					// Unlike the synchronous path, the msgId is also set on the ApiRequest and the
					// body carries no token or sysId wrapper.
					aRequest.setMsgId(request.getMsgId());
					aRequest.setP(devObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//设置发布topic 和订阅Topic
				if (aRequest.getPubTopic()==null) {
					aRequest.setPubTopic("/"+device.getN_company()+"/"+device.getN_producteId()+"/"+device.getSysId()+"/in");
				}
				if (aRequest.getSubTopic()==null) {
					aRequest.setSubTopic("/"+device.getN_company()+"/"+device.getN_producteId()+"/"+device.getSysId()+"/out");
				}
				sendToNetWorkByMqtt(aRequest,dcb);
				System.out.println("哈哈111111111 ->aRequest getSubTopic()"+aRequest.getSubTopic());
			}else {
				// With no user logged in nothing is sent; the callback gets error code 4001
				// instead.
				dcb.error(new ApiError(4001));
			} 
		}else {
			//使用http发送请求 LAN,走http通信通道
			sendDeviceRequestByLan(request,dcb);
		}
		
	}

	@Override
	public void discoverDevice(String userId, String sysId, HlinkCallBack cb) {
		//搜索设备
		netWork.discoverDevice(userId, sysId, cb);
	}

	@Override
	public boolean unBindDevice(Device device) {
		// The same out topic that execFunc subscribes to for this device; the result is true
		// regardless of what the network layer does.
		String topic="/"+device.getN_company()+"/"+device.getN_producteId()+"/"+device.getSysId()+"/out";
		netWork.unBindDevice(topic);// 去掉绑定topic
		return true;
	}

}
