/*
 * Checked exception that carries only a stack trace supplied by its creator.
 */
package com.calberio.network.api;

public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(StackTraceElement[] e) {
		this.setStackTrace(e);
	}

}
