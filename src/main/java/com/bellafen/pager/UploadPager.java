/*
 * Page that lists either upload or download transfer tasks. The task type given to the constructor
 * reaches initView(Object) through BasePager, which stores it and then builds the layout. initView
 * calls reloadTasks, which asks the transfer service for the matching task list. On success it
 * shows or hides the empty image and installs a fresh adapter.
 */
package com.bellafen.pager;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calberio.HlinkCallBack;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.task.Task;
import com.calberio.task.TaskType;
import com.calberio.utils.FileType;
import com.bellafen.activity.TransferActivity;
import com.bellafen.adapter.HLTaskListAdapter;
import com.bellafen.fragment.base.BasePager;

import java.util.List;

public class UploadPager extends BasePager{

	/**
	 * transferList 
	 */
	private ListView lvTransfer;
	/**
	 * HLTaskListAdapter
	 */
	private HLTaskListAdapter transferAdapter;
	/**
	 * ivEmpty
	 */
	private ImageView ivEmpty;
	/**
	 * transfer task type
	 */
	private TaskType taskType;
	
	/**
	 * constructor
	 * @param activity current activity
	 * @param taskType upload or download task
	 */
	public UploadPager(TransferActivity activity, TaskType taskType){
		// BasePager calls initView(Object) from here, so taskType is set before this constructor
		// body ends; taskType has no field initializer, so that value is not overwritten.
		super(activity,taskType);
	}
	
	@Override
	public View initView() {

		View view=View.inflate(mActivity, R.layout.transfer_upload_pager, null);
		lvTransfer=(ListView)view.findViewById(R.id.lv_transfer);
		ivEmpty=(ImageView)view.findViewById(R.id.iv_empty);
		initData();
		return view;
	}

	/**
	 * reload all tasks
	 */
	public void reloadTasks(){
		// Any other task type, including null, requests nothing and leaves the list as it was.
		if(taskType == TaskType.TASK_TYPE_SMB_UPLOAD){
			transferService.getUploadTasks(new HlinkCallBack() {
				
				@Override
				public void success(Object data) {
					Log.i("transfer", "success");
					// A null result leaves the list and the empty image unchanged; the error and
					// exception callbacks also do nothing.
					if (data!=null) {
						List<Task> task = (List<Task>)data;
						if (task.size()!=0) {
							ivEmpty.setVisibility(ImageView.GONE);
						}else {
							ivEmpty.setVisibility(ImageView.VISIBLE);
						}
						// A new adapter is made on each reload, so gethlTaskListAdapter returns
						// null before the first success and a different object after each later
						// one.
						transferAdapter=new HLTaskListAdapter(task, mActivity, lvTransfer);
						lvTransfer.setAdapter(transferAdapter);
					}
				}
				
				@Override
				public void exception(Exception e) {

				}
				
				@Override
				public void error(Object data) {
					
				}
			});
		}else if(taskType == TaskType.TASK_TYPE_SMB_DOWNLOAD){
			transferService.getDownloadTasks(new HlinkCallBack() {
				
				@Override
				public void success(Object data) {
					Log.i("transfer", "success ->");
					if (data!=null) {
						List<Task> task = (List<Task>)data;
						if (task.size()!=0) {
							ivEmpty.setVisibility(ImageView.GONE);
						}else {
							ivEmpty.setVisibility(ImageView.VISIBLE);
						}
						Log.i("transfer", "task ->" + task.size());
						transferAdapter=new HLTaskListAdapter(task, mActivity, lvTransfer);
						lvTransfer.setAdapter(transferAdapter);
					}
				}
				
				@Override
				public void exception(Exception e) {
				}
				
				@Override
				public void error(Object data) {
				}
			});
		}
	}
	
	/**
	 * initial Data
	 */
	private void initData() {
		reloadTasks();
	}

	/**
	 * get hl transfer task list adapter
	 * @return HLTaskListAdapter
	 */
	public HLTaskListAdapter gethlTaskListAdapter(){
		return transferAdapter;
	}
	
	@Override
	public View initView(Object data) {
		// The data must be a TaskType; anything else throws ClassCastException.
		taskType = (TaskType)data;
		return initView();
	}

	@Override
	public View initView(FileItem fileItem, FileType fileType) {
		return null;
	}

}
