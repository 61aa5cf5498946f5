/*
 * Receives an asynchronous device request's outcome: a response, an API error, or an exception.
 */
package com.calberio.device.api;

import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;

public interface DeviceRequestCallback {

		void success(DeviceResponse response);
		void error(ApiError errorDesc);
		void exception(ApiException ex);
}
