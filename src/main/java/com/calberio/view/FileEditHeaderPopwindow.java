/*
 * Header popup for multi-select mode. It shows a selected/total counter such as 3/10, switches the
 * select-all label between select all and unselect all, and exposes the select-all and cancel rows
 * so callers attach their own click handling.
 */
package com.calberio.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberio.nassdk.R;

public class FileEditHeaderPopwindow extends PopupWindow{
	private TextView tvSelectAndAllCount;
	private LinearLayout llSelect;
	private TextView tvSelect;
	private LinearLayout llCancel;
	/**
	 * Both counts start at 0, so setting only one first shows the other as 0; for example,
	 * setAllCount(10) alone displays 0/10.
	 */
	private int allCount=0;
	private int selectedCount=0;

	public FileEditHeaderPopwindow(View contentView,int width,int height){
		super(contentView, width, height);
		initView(contentView);
	}
	
	private void initView(View contentView){
		tvSelectAndAllCount=(TextView) contentView.findViewById(R.id.tv_number);
		llSelect=(LinearLayout) contentView.findViewById(R.id.ll_all);
		tvSelect=(TextView) contentView.findViewById(R.id.tv_all);
		llCancel=(LinearLayout) contentView.findViewById(R.id.ll_cancel);
	}
	
	public void setAllCount(int allCount){
		this.allCount=allCount;
		tvSelectAndAllCount.setText(selectedCount+"/"+this.allCount);
	}
	
	public void setSelectedCount(int selectedCount){
		this.selectedCount=selectedCount;
		tvSelectAndAllCount.setText(this.selectedCount+"/"+allCount);
	}
	
	/**
	 * Updates both fields before one setText, avoiding an intermediate mixed counter.
	 */
	public void setSelectedCountAndAllCount(int selectedCount,int allCount){
		this.allCount=allCount;
		this.selectedCount=selectedCount;
		tvSelectAndAllCount.setText(this.selectedCount+"/"+this.allCount);
	}
	
	/**
	 * True means everything is already selected, so the label offers the opposite action.
	 */
	public void setSelectNotice(boolean isSelectedAll) {
		if(isSelectedAll){
			tvSelect.setText(R.string.select_un_all);
		}else{
			tvSelect.setText(R.string.select_all);
		}
	}
	
	public LinearLayout getLlSelect() {
		return llSelect;
	}

	public LinearLayout getLlCancel() {
		return llCancel;
	}
}
