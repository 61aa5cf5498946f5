/*
 * Callback for a long action: progress updates, a final result object, or an exception.
 */
package com.calberio.callback;

public interface ActionCallBack<T> {
	public void onProcessing(Object obj);
	public void onFinished(Object object);
	public void onException(Exception e);
}
