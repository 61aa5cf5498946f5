/*
 * Callback reporting one of three outcomes: success, error or exception.
 */
package com.calberio;

public interface HlinkCallBack {
	
	public  void success(final Object o);
	public  void error(final Object o);
	public  void exception(final Exception o);
}
