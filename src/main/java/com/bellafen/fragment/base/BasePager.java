/*
 * Base for transfer pages whose root view comes from one of three abstract initView overloads,
 * chosen by the constructor used: a Context with file item and type, an Activity alone, or an
 * Activity with data. The Activity constructors cast to TransferActivity, so any other Activity
 * type throws ClassCastException. getView returns the cached root view and builds one only when it
 * is null.
 */
package com.bellafen.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calberio.file.FileItem;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.utils.FileType;
import com.bellafen.activity.TransferActivity;

public abstract class BasePager {
	
	public TransferActivity mActivity;
	public View mRootView;
	public FileItem fileItem;
	public FileType fileType;
	public TransferService transferService = TransferServiceImpl.getInstance();
	public Context ctx;

	public BasePager(Context ctx, FileItem fileItem, FileType fileType) {
		this.ctx = ctx;
		mRootView = initView(fileItem, fileType);
	}
	
	public BasePager(Activity activity) {
		mActivity = (TransferActivity) activity;
		mRootView = initView();
	}
	
	/**
	 * initView runs inside this constructor, before any subclass field initializers, so a subclass
	 * field assigned there keeps its value only if it has no initializer.
	 */
	public BasePager(Activity activity, Object data) {
		mActivity = (TransferActivity) activity;
		mRootView = initView(data);
	}
	
	public abstract View initView(Object data);
	
	public abstract View initView(FileItem fileItem, FileType fileType);
	
	public abstract View initView();
	
	public void initData(FileType fileType) {
		
	}
	
	public View getView() {
		if (null != mRootView) {
			return mRootView;
		} else {
			mRootView = initView();
			return mRootView;
		}
	}
	
	public View getView(Object data) {
		if (null != mRootView) {
			return mRootView;
		} else {
			mRootView = initView(data);
			// A pager whose initView(Object) gives no view (FinishPager) is built without data.
			if (null == mRootView) {
				mRootView = initView();
			}
			return mRootView;
		}
	}
	
}
