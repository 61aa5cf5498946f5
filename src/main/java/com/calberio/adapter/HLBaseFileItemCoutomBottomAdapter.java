/*
 * Adds a checkbox-mode header, with cancel and select-all controls, on top of the
 * header-and-bottom popup adapter, and leaves initBottom to subclasses. initHeader builds a
 * FileEditHeaderPopwindow that fills the width and is 50 dp tall. Cancel leaves checkbox mode, and
 * select toggles between all and none. Each override that changes the selection calls the parent
 * first and then updateHeaderPopwindow, so the header's counts and select notice match the new
 * checkedList.
 */
package com.calberio.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.calberio.file.FileItem;
import com.calberio.nassdk.R;
import com.calberio.utils.DensityUtil;
import com.calberio.utils.FileType;
import com.calberio.view.FileEditHeaderPopwindow;

import java.util.Collection;
import java.util.List;

public abstract class HLBaseFileItemCoutomBottomAdapter extends
								HLBaseFileItemCustomHeaderAndBottomAdapter{
	
	
	/**
	 * Replaces the cancel handler set in initHeader. The header must already exist, so call this
	 * only on an instance built with a parentView.
	 */
	public void setCancelOnClickListener(OnClickListener listener){
		((FileEditHeaderPopwindow)checkModeHeaderPopWindow).getLlCancel().setOnClickListener(listener);
	}
	
	@Override
	public PopupWindow initHeader() {
		View view = View.inflate(context, R.layout.file_edit_header, null);
		// The window is stored in the inherited field before being returned, and
		// initCheckedModeWindow then assigns the same value again.
		checkModeHeaderPopWindow = new FileEditHeaderPopwindow(view,
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50.0F));
		FileEditHeaderPopwindow fep = (FileEditHeaderPopwindow)checkModeHeaderPopWindow;
		fep.getLlCancel().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCheckboxMode(false);
			}
		});
		
		fep.getLlSelect().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts as a toggle: with 4 of 4 checked, a tap clears the selection; with 2 of 4
				// checked, a tap checks all 4.
				if(!isSelectAll()){
					setCheckSelectAll();
				}else{
					setCheckSelectUnAll();
				}
			}
		});
		
		return checkModeHeaderPopWindow;
	}
	
	/**
	 * Only the constructors that take a parentView lead the parent to build the popups. The others
	 * leave checkModeHeaderPopWindow null, so updateHeaderPopwindow does nothing for them.
	 */
	public HLBaseFileItemCoutomBottomAdapter(Context context, View parentView) {
		super(context, parentView);
	}
	public HLBaseFileItemCoutomBottomAdapter(List list, Context context,
			View parentView) {
		super(list, context, parentView);
	}

	public HLBaseFileItemCoutomBottomAdapter(FileItem rootFileItem,
			Context context, View parentView) {
		super(rootFileItem, context, parentView);
	}

	public HLBaseFileItemCoutomBottomAdapter(List list, Context context) {
		super(list, context);
	}
	public HLBaseFileItemCoutomBottomAdapter(Context context) {
		super(context);
	}
	
	public HLBaseFileItemCoutomBottomAdapter(List list, Context context,
			FileType fileType) {
		super(list, context, fileType);
	}

	public HLBaseFileItemCoutomBottomAdapter(FileItem rootFileItem,
			Context context) {
		super(rootFileItem, context);
	}

	public HLBaseFileItemCoutomBottomAdapter(FileItem rootFileItem,
			Context context, FileType fileType, boolean isLoadData) {
		super(rootFileItem, context, fileType, isLoadData);
	}

	public HLBaseFileItemCoutomBottomAdapter(FileItem rootFileItem,
			Context context, FileType fileType) {
		super(rootFileItem, context, fileType);
	}

	public HLBaseFileItemCoutomBottomAdapter(FileItem rootFileItem,
			Context context, View parentView, FileType fileType) {
		super(rootFileItem, context, parentView, fileType);
	}
	

	@Override
	public void showHeaderAndBootomPopwindow() {
		// The parent shows the windows; the header then gets its current counts.
		super.showHeaderAndBootomPopwindow();
		updateHeaderPopwindow();
	}
	private void updateHeaderPopwindow(){
		// The header shows, for example, 3 of 10 when three rows are checked, and its select
		// notice follows isSelectAll.
		if(checkModeHeaderPopWindow!=null){
			((FileEditHeaderPopwindow)checkModeHeaderPopWindow).setSelectedCountAndAllCount(getCheckedList().size(), getCount());
			((FileEditHeaderPopwindow)checkModeHeaderPopWindow).setSelectNotice(isSelectAll());
		}
	}

	@Override
	public void setCheckboxModeWithObj(Object obj) {
		// The popups are shown before the inherited call puts the adapter in checkbox mode and
		// checks obj.
		showHeaderAndBootomPopwindow();
		super.setCheckboxModeWithObj(obj);
	}


	@Override
	public void setCheckedList(List checkedList) {
		// Each of the following overrides lets the parent change checkedList and redraw, then
		// refreshes the header counts from the result.
		super.setCheckedList(checkedList);
		updateHeaderPopwindow();
	}


	@Override
	public void setCheckSelectUnAll() {
		super.setCheckSelectUnAll();
		updateHeaderPopwindow();
	}


	@Override
	public void addCheckedItem(Object checkedItem) {
		super.addCheckedItem(checkedItem);
		updateHeaderPopwindow();
	}

	@Override
	public void addAllCheckedItem(Collection checkedList) {
		super.addAllCheckedItem(checkedList);
		updateHeaderPopwindow();
	}


	@Override
	public void removeCheckedItem(Object checkedItem) {
		super.removeCheckedItem(checkedItem);
		updateHeaderPopwindow();
	}


	@Override
	public void removeAllCheckedItem(Collection checkedList) {
		super.removeAllCheckedItem(checkedList);
		updateHeaderPopwindow();
	}
}
