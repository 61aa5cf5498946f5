/*
 * Lists finished transfers as file rows and lets the user delete the checked ones. getCoustomView
 * fills a recycled row holder with name, date and size, and getPreviewIcon and getCheckBox read
 * that row's icon and checkbox back out for the base adapter. initBottom builds a bottom bar whose
 * delete entry goes through initDetele. That flow shows a confirm popup, then a progress popup,
 * while a background thread deletes a copy of the checked list and posts progress to the UI
 * thread. When it finishes, the items are removed and checkbox mode ends. The confirmPopWindow and
 * progressPopWindow fields hold the latest popups so the dismiss helpers can close them.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.adapter.HLBaseFileItemCoutomBottomAdapter;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.DensityUtil;
import com.calberio.utils.HLToastUtil;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.ThreadManager;
import com.bellafen.activity.ContactActivity;

import java.util.ArrayList;
import java.util.List;

public class HLTransferFinishedAdapter extends HLBaseFileItemCoutomBottomAdapter{

	
	public HLTransferFinishedAdapter(FileItem rootFileItem, Context context,
			View parentViewForPopWindow) {
		super(rootFileItem, context, parentViewForPopWindow);
		
	}
	public HLTransferFinishedAdapter(List<FileItem> list, Context context) {
		super(list, context);
	}

	HlinkCallBack hcb;

	public void setListFileItemOnClickCallBack(HlinkCallBack hcb) {
		this.hcb = hcb;
	}


	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		// The item comes from getItem, so the list behind this adapter must hold FileItem objects
		// or the cast fails.
		FileItem fileItem = (FileItem) getItem(position);
		HLFileListHolder fileHolder;

		// A view is inflated only when none is recycled; the holder is stored as the tag so later
		// binds skip every findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_file_list, null);
			fileHolder = new HLFileListHolder();
			fileHolder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
			fileHolder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			fileHolder.fileDate = (TextView) convertView.findViewById(R.id.file_date);
			fileHolder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
			fileHolder.right_img = (ImageView) convertView.findViewById(R.id.right_img);
			fileHolder.ivDot = (ImageView) convertView.findViewById(R.id.iv_dot);
			convertView.setTag(fileHolder);
		} else {
			fileHolder = (HLFileListHolder) convertView.getTag();
		}

		fileHolder.fileName.setText(fileItem.getName());
		// transferLongToDate comes from the base adapter and formats the lastModified value as
		// display text.
		fileHolder.fileDate.setText(transferLongToDate(fileItem.lastModified()));
		fileHolder.fileSize.setText(Disk.convertFileSize(fileItem.getSize()));
		// The dot is hidden on every bind, so a recycled row never shows it here.
		fileHolder.ivDot.setVisibility(View.GONE);
		return convertView;
	}
	
	@Override
	public ImageView getPreviewIcon(int position, View convertView,ViewGroup parent) {
		// This relies on the tag set in getCoustomView, so convertView must be a row that method
		// produced.
		HLFileListHolder fileHolder = (HLFileListHolder) convertView.getTag();
		return fileHolder.fileIcon;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView,ViewGroup parent) {
		return (CheckBox) convertView.findViewById(R.id.file_checkbox);
	}

	@Override
	public Intent getContactIntent(FileItem contactFileItem){
		// The FileItem is handed over through ParamsCached, and only the returned key goes into
		// the intent, under the extra name "fileItem".
		String key = ParamsCached.putPrams(contactFileItem);
		Intent it = new Intent(context,ContactActivity.class);
		it.putExtra("fileItem",key);
		return it;
	}
	
	
	/**
	 * Stays null until the first delete confirmation, and is replaced by a new popup on each
	 * confirmation.
	 */
	private PopupWindow confirmPopWindow;
	private void dismissConfirmDialogPopWindow(){
		// The null check lets the cancel button call this even if no popup has been built.
		if(confirmPopWindow!=null){
			confirmPopWindow.dismiss();
		}
	}
	private PopupWindow progressPopWindow;
	private void dismissProgressPopWindow() {
		if(progressPopWindow!=null){
			progressPopWindow.dismiss();
			
		}
	}
	/**
	 * These are bound from the progress popup's layout each time it is shown, so they refer to the
	 * most recent popup.
	 */
	private ImageView ivLoading;
	private TextView tvCancel;
	private TextView tvLoadMsg;
	private TextView tvWallPaper;
	private TextView tvRename;
	
	public void initDetele(View viewDetele) {
		viewDetele.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing checked, only a toast appears and no popup is built.
				if(getCheckedList().isEmpty()){
					HLToastUtil.createToast(context, R.string.delete_toast).show();
				}else{
					showDeleteConfirmDialogPopWindow();
				}
			}
			//显示删除的dialog
			private void showDeleteConfirmDialogPopWindow() {
				final View view = View.inflate(context, R.layout.stop_backup_dialog, null);
				// The popup spans the full width and is 148dp tall, converted to pixels for this
				// screen.
				confirmPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 148f));
				confirmPopWindow.setFocusable(true);
				confirmPopWindow.setOutsideTouchable(true);
				// The background drawable is set so that, together with setOutsideTouchable, a tap
				// outside closes the popup.
				confirmPopWindow.setBackgroundDrawable(new BitmapDrawable());
				// The window is dimmed to half while the popup shows; the dismiss listener
				// restores full opacity however the popup closes.
				backgroundAlpha(0.5f);
				confirmPopWindow.setOnDismissListener(new OnDismissListener() {
					// 在dismiss中恢复透明度
					public void onDismiss() {
						backgroundAlpha(1f);
					}
				});
				TextView tvCancelDelete = (TextView)view.findViewById(R.id.tv_cancel_dialog);
				TextView tvConfirm= (TextView)view.findViewById(R.id.tv_stop);
				TextView tvDialogTitle = (TextView)view.findViewById(com.calberio.nassdk.R.id.tv_dialog_notice);
				tvConfirm.setText(R.string.confirom);
				tvDialogTitle.setText(com.calberio.nassdk.R.string.isdetele);
				tvCancelDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissConfirmDialogPopWindow();
					}
				});
				tvConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The order matters: the confirm popup's dismiss listener resets alpha to
						// 1 before the progress popup dims the window again.
						dismissHeaderAndBootomPopwindow();
						dismissConfirmDialogPopWindow();
						showDeletePorgressPopWindow();
					}
					private void showDeletePorgressPopWindow() {
					
						View view = View.inflate(context, R.layout.file_edit_bottom_progress, null);
						// The progress popup is 67dp tall and anchored at the bottom like the
						// confirm popup.
						progressPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 67f));
						progressPopWindow.setFocusable(true);
						progressPopWindow.setOutsideTouchable(true);
						progressPopWindow.setBackgroundDrawable(new BitmapDrawable());
						progressPopWindow.setOutsideTouchable(true);
					
						backgroundAlpha(0.5f);
						progressPopWindow.setOnDismissListener(new OnDismissListener() {
							// 在dismiss中恢复透明度
							public void onDismiss() {
								backgroundAlpha(1f);
							}
						});
						progressPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
						// Outside touches are swallowed only while the popup is not focusable;
						// otherwise they pass on as usual.
						progressPopWindow.setTouchInterceptor(new View.OnTouchListener() {
				            @Override
				             public boolean onTouch(View v, MotionEvent event) {
				                if (event.getAction() == MotionEvent.ACTION_OUTSIDE
				                     && !progressPopWindow.isFocusable()) 
				                {
				               	return true;
				                }
				                return false;
				            }
				        });
						ivLoading = (ImageView)view.findViewById(R.id.iv_loading);
						tvLoadMsg = (TextView)view.findViewById(R.id.tv_loadingmsg);
						tvCancel = (TextView)view.findViewById(R.id.tv_cancel);
						// The cancel text is hidden, so a deletion that has started cannot be
						// stopped from this popup.
						tvCancel.setVisibility(View.GONE);
						// The loading image's background must be an AnimationDrawable for this
						// cast and the start/stop calls.
						final AnimationDrawable anim = (AnimationDrawable) ivLoading.getBackground();

						anim.start();
						progressPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
						// A snapshot of the checked items lets the worker loop over a fixed list
						// while the UI thread may change the checked set; its size is the progress
						// denominator.
						final List cklist = new ArrayList(getCheckedList());
						// Deletion runs off the UI thread, one item at a time in list order.
						ThreadManager.exec(new Runnable() {
			 
							@Override
							public void run() {
									for(int i=0;i<cklist.size();i++){
										FileItem fileItem =  (FileItem) cklist.get(i);
										fileItem.detele();
										Log.i("HLBaseFileItem", "delet progress -> "+i+"/"+cklist.size());
										// A final copy of the index is captured for the UI
										// runnable, which shows 1-based progress; with 3 items the
										// text reads 1/3, 2/3, then 3/3.
										final int ii = i;
										runOnUIThread(new Runnable() {
											
											@Override
											public void run() {
												tvLoadMsg.setText(context.getResources().getString(R.string.deteleing)+(ii+1)+"/"+cklist.size());
											}
										});
									}
									// After the loop, cleanup runs on the UI thread: it drops the
									// deleted items from the list, leaves checkbox mode, stops the
									// animation and closes the progress popup.
									runOnUIThread(new Runnable() {
										
										@Override
										public void run() {
											removeAllList(cklist);
											setCheckboxMode(false);
											anim.stop();
											dismissProgressPopWindow();
										}
									},2000);
									
									Log.i("show detele", "detele ->");
								}
							
							
						});
						
					}
				});
				// The confirm popup is anchored to the bottom of parentView, which the base
				// adapter holds.
				confirmPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
	}
	@Override
	public PopupWindow initBottom() {
		final View view = View.inflate(context, R.layout.transfer_bottom, null);
		
		// The bar is full width and only as tall as its content; the caller gets it back and
		// decides when to show it.
		PopupWindow popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout llDetele = (LinearLayout)view.findViewById(R.id.ll_delete);
		llDetele.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List checkedList2 = getCheckedList();
				if(checkedList2.isEmpty()){
					HLToastUtil.createToast(context, R.string.select_task);
				}else{
					setCheckboxMode(false);
				}
			}
		});
		// This installs the confirm-then-delete flow on the bar's delete entry.
		initDetele(llDetele);
		
		return popWindow;
	}
	
	
}
