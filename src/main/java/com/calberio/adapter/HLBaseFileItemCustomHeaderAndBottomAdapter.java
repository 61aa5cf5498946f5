/*
 * Manages two popup windows, a header and a bottom bar, that show while the adapter is in checkbox
 * mode. Subclasses supply them through initHeader and initBottom. initCheckedModeWindow calls
 * these only from the constructors given a parentView, which is the anchor both popups need for
 * showAtLocation. setCheckboxMode shows or dismisses the windows before the inherited mode change
 * runs, and without a header only the bottom bar is handled.
 */
package com.calberio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.calberio.file.FileItem;
import com.calberio.utils.DensityUtil;
import com.calberio.utils.FileType;

import java.util.List;

public abstract class HLBaseFileItemCustomHeaderAndBottomAdapter extends
		HLBaseFileItemAdapter {
	public PopupWindow checkModeHeaderPopWindow;
	public PopupWindow checkModeBottomPopwindow;
	/**
	 * The anchor view passed to showAtLocation for both popups.
	 */
	public View parentView;
	
	public void initCheckedModeWindow(){
		checkModeHeaderPopWindow = initHeader();
		// The header is built first, then the bottom bar.
		checkModeBottomPopwindow = initBottom();
	}
	
	public void showHeaderAndBootomPopwindow(){
		// The header is placed below the status bar by offsetting it by its height. When the
		// header exists, the bottom bar must exist too, since it is shown without a null check.
		if(checkModeHeaderPopWindow!=null&&!checkModeHeaderPopWindow.isShowing()){
			checkModeHeaderPopWindow.showAtLocation(parentView,
					Gravity.TOP, 0, DensityUtil.getStatusHeight(context));
			checkModeBottomPopwindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}else if(checkModeBottomPopwindow!=null&&!checkModeBottomPopwindow.isShowing()&&checkModeHeaderPopWindow==null){
			checkModeBottomPopwindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	
	public void dismissHeaderAndBootomPopwindow(){
		// A showing header means both windows are dismissed. Otherwise only the bottom bar is
		// dismissed, and only if it is showing.
		if(checkModeHeaderPopWindow!=null&&checkModeHeaderPopWindow.isShowing()){
			checkModeHeaderPopWindow.dismiss();
			checkModeBottomPopwindow.dismiss();
		}else{
			dismissBottomPopwindow();
		}
	}

	public void dismissBottomPopwindow(){
		if(checkModeBottomPopwindow!=null&&checkModeBottomPopwindow.isShowing()){
			checkModeBottomPopwindow.dismiss();
		}
	}
	
	@Override
	public void backgroundAlpha(float bgAlpha){
    	// The context must be an Activity, or this cast throws.
    	WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
    	lp.alpha = bgAlpha; //0.0-1.0
    	((Activity)context).getWindow().setAttributes(lp);
    }
	
	public abstract PopupWindow initHeader();
	public abstract PopupWindow initBottom();

	@Override
	public void setCheckboxMode(boolean isCheckboxMode) {
		// The windows change before super.setCheckboxMode clears the selection and reloads the
		// data.
		if(isCheckboxMode==true)
			showHeaderAndBootomPopwindow();
		else
			dismissHeaderAndBootomPopwindow();
		super.setCheckboxMode(isCheckboxMode);
	}
	
	/**
	 * Without a parentView no popups are built, so show and dismiss both find null windows and do
	 * nothing.
	 */
	public HLBaseFileItemCustomHeaderAndBottomAdapter(List list, Context context) {
		super(list, context);
	}
	public HLBaseFileItemCustomHeaderAndBottomAdapter(List list, Context context, View parentView) {
		super(list, context);
		this.parentView = parentView;
		initCheckedModeWindow();
	}
	
	public HLBaseFileItemCustomHeaderAndBottomAdapter(Context context,
			View parentView) {
		super(context);
		this.parentView = parentView;
		initCheckedModeWindow();
	}

	public HLBaseFileItemCustomHeaderAndBottomAdapter(FileItem rootFileItem,
			Context context, View parentView) {
		super(rootFileItem, context, true);
		this.parentView = parentView;
		initCheckedModeWindow();
	}

	public HLBaseFileItemCustomHeaderAndBottomAdapter(Context context) {
		super(context);
	}
	
	public HLBaseFileItemCustomHeaderAndBottomAdapter(List list, Context context, FileType fileType) {
		super(list, context, fileType);
	}
	
	public HLBaseFileItemCustomHeaderAndBottomAdapter(FileItem rootFileItem,
			Context context) {
		super(rootFileItem, context, true);
	}
	
	public HLBaseFileItemCustomHeaderAndBottomAdapter(FileItem rootFileItem,
			Context context, FileType fileType, boolean isLoadData) {
		super(rootFileItem, context, fileType, isLoadData);
	}
	
	public HLBaseFileItemCustomHeaderAndBottomAdapter(FileItem rootFileItem,
			Context context, FileType fileType) {
		super(rootFileItem, context, fileType);
	}
	
	public HLBaseFileItemCustomHeaderAndBottomAdapter(FileItem rootFileItem,
			Context context, View parentView, FileType fileType) {
		super(rootFileItem, context, fileType);
		this.parentView = parentView;
		initCheckedModeWindow();
	}

	
}
