/*
 * Declares the network operations: JSON API calls that report through ApiCallBack, device
 * discovery, device requests over MQTT or the LAN, a connectivity check, device unbinding and file
 * upload.
 */
package com.calberio.network.api;

import com.calberio.HlinkCallBack;
import com.calberio.device.api.DeviceRequest;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;

import java.io.File;

import org.json.JSONObject;

public abstract interface ApiNetWork {
    void invoke(JSONObject json, boolean flag, ApiRequest request, ApiCallBack callBack);

    void invoke(ApiRequest request, ApiCallBack callBack);

    void discoverDevice(String userId, String sysId, HlinkCallBack callBack);

    /**
     * The blocking form returns the device response or throws ApiException. The overload that
     * takes a DeviceRequestCallback reports through the callback and returns nothing.
     */
    DeviceResponse sendDeviceRequestByMqtt(ApiRequest request)
            throws ApiException;

    void sendDeviceRequestByMqtt(ApiRequest request, DeviceRequestCallback callback);

    DeviceResponse sendDeviceRequestByLan(DeviceRequest request)
            throws ApiException;

    void sendDeviceRequestByLan(DeviceRequest request, DeviceRequestCallback callback);

    boolean isConnectedInternet();

    void unBindDevice(String sysId);

    void uploadFile(ApiRequest request, File file, ApiCallBack callBack);
}
