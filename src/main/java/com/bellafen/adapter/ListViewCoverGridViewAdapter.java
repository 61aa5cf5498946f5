/*
 * Shows photos in titled groups, with each list row holding a grid of its group's photos. Every
 * group's grid adapter gets the one shared subCheckedSet, so a selection made in any grid lands in
 * one place. getCheckedList reports a copy of that set. Select-all and select-none run the base
 * version first and then each group's grid adapter. getCoustomView builds a fresh grid adapter per
 * bind, tied to the row's title checkbox, and mirrors the list's checkbox mode into it.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calberio.nas.kingfast.R;
import com.bellafen.bean.PhotoBean;
import com.bellafen.view.MyGridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 每一项是带标题的图片网格，选中项统一记录在subCheckedSet中
 */
public class ListViewCoverGridViewAdapter extends HLListViewAdapter {
	
	/**
	 * A HashSet, so an item checked twice is stored once and the checked list has no fixed order.
	 */
	private Set subCheckedSet = new HashSet();
	public ListViewCoverGridViewAdapter(List list, Context context,
			View parentView) {
		super(list, context, parentView);
		
	}
	
	@Override
	public void setCheckSelectAll() {
		super.setCheckSelectAll();
		// Each group's grid adapter is fetched with the shared set, so its selection changes land
		// in subCheckedSet.
		for(int i= 0;i<getCount();i++){
			PhotoBean item = (PhotoBean)getItem(i);
			(item.getPhotoGridViewAdapter(context, subCheckedSet)).setCheckSelectAll();
		}
		
	}
	
	@Override
	public void setCheckSelectUnAll() {
		super.setCheckSelectUnAll();
		for(int i= 0;i<getCount();i++){
			PhotoBean item = (PhotoBean)getItem(i);
			(item.getPhotoGridViewAdapter(context, subCheckedSet)).setCheckSelectUnAll();
		}
	}
	
	@Override
	public List getCheckedList() {
		// A new list is returned, so changing it does not change the set.
		return new ArrayList(subCheckedSet);
	}
	
	
	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		PhotoBean photoBean = (PhotoBean)getList().get(position);
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_grid_view_item, null);
			viewHolder.gridView = (MyGridView) convertView.findViewById(R.id.grid_view);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.checkBoxTitle = (CheckBox) convertView.findViewById(R.id.checkBox_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//重新set下gridview的adapter
		viewHolder.adapter = photoBean.createPhotoGridViewAdapter(context, subCheckedSet,viewHolder.checkBoxTitle);
		// The group's title fills the date label above the grid.
		viewHolder.tvDate.setText(photoBean.getTitle());
		viewHolder.gridView.setAdapter(viewHolder.adapter);
		// The grid follows the list's checkbox mode on every bind, as does the title checkbox
		// below.
		viewHolder.adapter.setCheckboxMode(isCheckboxMode());
		if(isCheckboxMode()){
			viewHolder.checkBoxTitle.setVisibility(View.VISIBLE);
		}else{
			viewHolder.checkBoxTitle.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches a row's grid, title label, title checkbox and current grid adapter.
	 */
	static class ViewHolder {
		HLPhotoGridViewAdapter adapter;
		TextView tvDate;
		MyGridView gridView;
		CheckBox checkBoxTitle;
	}
	
	
	
}
