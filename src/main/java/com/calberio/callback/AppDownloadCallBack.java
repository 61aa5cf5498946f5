package com.calberio.callback;

/**
 * Download listener; size callbacks report byte counts, onProgress a percentage-style int.
 */
public interface AppDownloadCallBack {
	public void onError(Object o);
	public void onFinished(Object object);
	/**
	 * get file total size
	 * @param size
	 */
	public void onTotalSize(long size);
	/**
	 * get file current size
	 * @param size
	 */
	public void onCurrentSize(long size);
	/**
	 * get file download progress
	 * @param progress
	 */
	public void onProgress(int progress);
}
