package com.calberio.network.api;

/**
 * Answer of the cloud server: state is the code of the answer, message the whole body (JSON text
 * with code and result).
 */
public class ApiResponse {
	private int state;
	private String message;

	public ApiResponse(int state, String message) {
		this.state = state;
		this.message = message;
	}

	public int getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		return "ApiResponse [state=" + state + ", message=" + message + "]";
	}
}
