/*
 * Single callback that receives a download progress value and returns an int.
 */
package com.calberio.callback;

public interface DownLoadBack {
	public int DownLoadresult(int progress);
}
