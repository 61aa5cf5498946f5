/*
 * Receives an API call's outcome: a response, an exception or an error.
 */
package com.calberio.network.api;

public interface ApiCallBack {
	void success(ApiResponse response);
	void exception(ApiException e);
	void error(ApiError error);
}
