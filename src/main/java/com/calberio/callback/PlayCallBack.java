/*
 * Single callback invoked with a result object when an operation finishes.
 */
package com.calberio.callback;

public interface PlayCallBack {
	public void onFinished(Object object);
}
