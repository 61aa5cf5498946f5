/*
 * Callback for task states: running, waiting or paused by task id, finished with a file name, or
 * error.
 */
package com.calberio.callback;

public interface TaskCallBack {//文件状态的回调
	public void onError(Object o);
	public void onFinished(String fileName);
	public void onPause(int taskid);
	public void onRunning(int taskid);
	public void onWaiting(int taskid);
}
