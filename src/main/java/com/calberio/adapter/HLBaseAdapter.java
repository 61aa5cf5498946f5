/*
 * Base list adapter that keeps two copies of its data plus a selection set. Edits go to tempList,
 * and reloadData copies tempList into list and posts RELOAD_DATA so notifyDataSetChanged runs on
 * the handler's thread. getCount and getItem read only list, so edits become visible only after
 * reloadData. checkedList holds the items picked in checkbox mode, and every change to it also
 * calls reloadData to redraw.
 */
package com.calberio.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class HLBaseAdapter extends BaseAdapter {
	public Context context;
	/**
	 * This is the list the view reads; tempList is the staging copy that every edit touches.
	 */
	private List list = new ArrayList();
	private List tempList = new ArrayList(); 
	/**是否处于选择模式*/
	public boolean isCheckboxMode = false;
	/**当前选中的List*/
	private List checkedList = new ArrayList();
	/**
	 * This is the only message the handler acts on.
	 */
	public static final int RELOAD_DATA = 0;
	/**
	 * 更新界面整理
	 */
	private Handler adapterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RELOAD_DATA:
				HLBaseAdapter.this.notifyDataSetChanged();
				break;
			}
		};
	};
	
	/**
	 * 需要list
	 * @param plist
	 * @param context
	 */
	public HLBaseAdapter(List plist, Context context) {
		this.context = context;
		setList(plist);
	}
	/**
	 * @param context
	 */
	public HLBaseAdapter(Context context) {
		this.context = context;
	}
	/**
	 * 清空list 添加list到当前集合中
	 * @param list
	 */
	public void setList(List list) {
		// Calling setList with null clears tempList, but addAllList then skips reloadData, so the
		// old rows stay on screen until the next reload.
		tempList.clear();
		addAllList(list);
	}
	/**
	 * 添加到当前的集合中
	 * @param obj
	 */
	public void addList(Object obj){
		tempList.add(obj);
		reloadData();
	}
	
	/**
	 * 添加集合到当前的集合中
	 * @param obj
	 */
	public void addAllList(Collection obj){
		if(obj!=null){
			tempList.addAll(obj);
			reloadData();
		}
	}
	
	/**
	 * 移除单个对象
	 * @param obj
	 */
	public void removeList(Object obj){
		tempList.remove(obj);
		reloadData();
	}
	
	/**
	 * 移除集合
	 * @param obj
	 */
	public void removeAllList(Collection obj){
		// obj must not be null, because ArrayList.removeAll throws NullPointerException on null.
		tempList.removeAll(obj);
		reloadData();
	}
	
	/**
	 * 刷新数据到list，并更新界面上的数据
	 */
	public void reloadData(){
		// The clear-then-copy makes list a snapshot of tempList, and later edits stay hidden until
		// the next call.
		synchronized (list) {
			list.clear();
			list.addAll(tempList);
		}
		// notifyDataSetChanged is deferred through the handler, not called here directly.
		adapterHandler.sendEmptyMessage(RELOAD_DATA);
	}
	public void runOnUIThread(Runnable run){
		if(adapterHandler!=null)adapterHandler.post(run);
	}
	public void runOnUIThread(Runnable run,long delay){
		if(adapterHandler!=null)adapterHandler.postDelayed(run,delay);
	}
	/**
	 * 总是有多少个view
	 */
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}
	/**
	 *  返回对应位置的数据
	 */
	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}
	/**
	 * view id
	 */
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are inserted or removed.
		return position;
	}
	
	/**
	 * 返回当前List
	 * @return
	 */
	public List getList(){
		// Returns the live display list itself, so the caller sees later reloads.
		return list;
	}
	
	/**
	 * 
	 * 进入窗口模式
	 * @param isCheckboxMode
	 */
	public void setCheckboxMode(boolean isCheckboxMode) {
		this.isCheckboxMode = isCheckboxMode;
		// Entering or leaving the mode always starts with nothing selected.
		checkedList.clear();
		reloadData();
	}
	/**
	 * 
	 * 进入窗口模式
	 * @param obj
	 */
	public void setCheckboxModeWithObj(Object obj) {
		// Goes through setCheckboxMode, which clears the selection, so obj ends up as the only
		// checked item.
		setCheckboxMode(true);
		addCheckedItem(obj);
		reloadData();
	}
	
	/**
	 * 是否是处于进入选择模式
	 * @return
	 */
	public boolean isCheckboxMode(){
		return this.isCheckboxMode;
		
	}
	/**
	 * 返回当前集合
	 * @return
	 */
	public List getCheckedList(){
		
		return checkedList;
	}
	
	public boolean isSelectAll(){
		// Compares counts, not contents: 3 checked of 3 shown returns true, and so does an empty
		// list with nothing checked.
		return checkedList.size() == list.size();
	}
	
	/**
	 * 设置全选
	 */
	public void setCheckSelectAll(){
		checkedList.clear();
		if(list!=null){
			checkedList.addAll(list);
			reloadData();
		}
	}
	/**
	 * 什么也不选中
	 */
	public void setCheckSelectUnAll(){
		checkedList.clear();
		reloadData();
	}
	
	/**
	 * 设置选中的Item
	 * @param checkedList
	 */
	public void setCheckedList(List checkedList){
		this.checkedList.clear();
		if(checkedList!=null){
			this.checkedList.addAll(checkedList);
		}
		reloadData();
	}
	/**
	 * 添加所有选中的到集合中
	 * @param checkedList
	 */
	public void addAllCheckedItem(Collection checkedList){
		if(checkedList!=null){
			this.checkedList.addAll(checkedList);
		}
		reloadData();
	}
	
	/**
	 * 移除集合
	 * @param checkedList
	 */
	public void removeAllCheckedItem(Collection checkedList){
		if(checkedList!=null){
			this.checkedList.removeAll(checkedList);
		}
		reloadData();
	}
	/**
	 * 添加单个对象，判断相同的直接不加，不相同的才添加到checkedList中
	 * @param checkedItem
	 */
	public void addCheckedItem(Object checkedItem){
		// Duplicates are ignored, and no redraw happens when the item is already checked.
		if(!checkedList.contains(checkedItem)){
			checkedList.add(checkedItem);
			reloadData();
		}
	}
	public void removeCheckedItem(Object checkedItem){
		if(checkedList.contains(checkedItem)){
			checkedList.remove(checkedItem);
			reloadData();
		}
	}
	
	/**
	 * 判断当前selectedItem 是否已经包含
	 * @param checkedItem
	 * @return
	 */
	public boolean isChecked(Object checkedItem){
		return checkedList.contains(checkedItem);
	}
}
