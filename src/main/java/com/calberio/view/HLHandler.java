package com.calberio.view;

import android.os.Handler;
import android.os.Looper;

/**
 * @ClassName: HLHandler
 * @Description: 提供在UI线程中展开线程的方法
 */
public class HLHandler extends Handler{

	public HLHandler(Callback callback) {
		super(callback);
	}
	
	public HLHandler(Looper looper,Callback callback){
		super(looper,callback);
	}
	
	public HLHandler(){
		super();
	}
	
	public HLHandler(Looper looper){
		super(looper);
	}
	
	/**
	 * @Title: runOnUIThread
	 * @Description: 在UI线程中执行runnable
	 * @param runnable
	 */
	public void runOnUIThread(Runnable runnable){
		post(runnable);
	}
	
	/**
	 * @Title: runOnUIThread
	 * @Description: 在UI线程中延时执行runnable
	 * @param uiRun
	 * @param millis
	 */
	public void runOnUIThread(Runnable uiRun,long millis){
		// millis is the delay in milliseconds before the runnable runs on the handler's looper.
		postDelayed(uiRun, millis);
	}
}
