/*
 * Lists a folder's contents so the user can pick a folder as the upload destination. getView binds
 * each row. In checkbox mode, a tap on the row toggles its checkbox, and the listener adds the
 * item to or removes it from the checked set. Otherwise, tapping a folder moves the adapter into
 * it, adds a tab when a FlowLayout was given, reloads the data and reports the folder through hcb.
 * Tapping a file only shows a toast asking for a folder. backgroundAlpha dims the hosting
 * Activity's window.
 */
package com.bellafen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.FileType;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.FlowLayout;

import java.util.List;

/**
 * 
 * 上传文件目录选择
 *
 */
public class HLUpLoadFileListViewAdapter extends HLFenLeiFileListViewAdapter {

	public HLUpLoadFileListViewAdapter(List<FileItem> rootFileItem,Context context, View view) {
		super(rootFileItem, context);
		// The view passed in must be a FlowLayout, or this cast throws.
		this.view = (FlowLayout)view;
	}
	public HLUpLoadFileListViewAdapter(FileItem rootFileItem,Context context, View view) {
		super(rootFileItem, context);
		this.view = (FlowLayout)view;
	}
	
	/**
	 * Built without a FlowLayout, so tapping a folder changes the data but adds no tab.
	 */
	public HLUpLoadFileListViewAdapter(FileItem rootFileItem, Context context) {
		super(rootFileItem, context);
	}
	public HLUpLoadFileListViewAdapter(FileItem rootFileItem, Context context,FileType fileType) {
		super(rootFileItem, context,fileType);
	}

	public HLUpLoadFileListViewAdapter(List<FileItem> list, Context context) {
		super(list, context);
	}

	/**
	 * This stays null for constructors that take no view; navigation then adds no tab.
	 */
	private FlowLayout view;
	HlinkCallBack hcb;

	@Override
	public void setListFileItemOnClickCallBack(HlinkCallBack hcb) {
		this.hcb = hcb;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		HLFileListHolder fileHolder;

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
		// The row's item is read from getList at the same position the list view asks for.
		final FileItem fileItem = (FileItem) getList().get(position);
		fileHolder.ivDot.setVisibility(View.GONE);
		// Visibility is set on every bind, in both branches below, because recycled rows keep
		// whatever the previous item left.
		fileHolder.right_img.setVisibility(View.GONE);
		if (fileItem.isDir()) {//目录不需要显示大小
			fileHolder.fileSize.setVisibility(View.GONE);
		} else {
			fileHolder.fileSize.setVisibility(View.VISIBLE);
			String formatStr = Disk.convertFileSize(fileItem.getSize());
			fileHolder.fileSize.setText(formatStr);
		}
		
		// playService belongs to the base adapter and loads the item's preview into the icon view.
		playService.getFileItemPreView(context, fileItem, fileHolder.fileIcon);
		
		fileHolder.fileDate.setText(transferLongToDate(fileItem.lastModified()));
		fileHolder.fileName.setText(fileItem.getName());
		// The checkbox is not kept in the holder, so it is looked up on each bind.
		final CheckBox file_checkbox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
		final HLUpLoadFileListViewAdapter adapter = this;
		
		
		if(isCheckboxMode()){
			fileHolder.ivDot.setVisibility(View.GONE);
			file_checkbox.setVisibility(View.VISIBLE);
			// The new listener replaces the one from the row's previous item before setChecked
			// runs, so the next lines update the checked set for this item and not a stale one.
			file_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						addCheckedItem(fileItem);
					}else{
						removeCheckedItem(fileItem);
					}
				}
			});
			
			//设置checkbox选择状态
			if(isChecked(fileItem)){
				file_checkbox.setChecked(true);
			}else{
				file_checkbox.setChecked(false);
			}
			
			// A tap anywhere on the row flips the checkbox, which goes through the listener above.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if(file_checkbox.isChecked()){
						file_checkbox.setChecked(false);
					}else{
						file_checkbox.setChecked(true);
					}
				}
			});
		}else{
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if (fileItem.isDir()) {
						// The adapter switches to the tapped folder; the tab is added only when a
						// FlowLayout was supplied.
						adapter.setData(fileItem);
						if (view != null) {
							view.addTab(fileItem);
						}
						// reloadData refreshes the rows for the folder just set as data.
						reloadData();
						// hcb is null until setListFileItemOnClickCallBack is called, and is then
						// simply skipped.
						if (hcb != null) {
							hcb.success(fileItem);
						}
					}else{
						ToastUtils.showToast(context, context.getResources().getString(R.string.please_select_folder));
					}
					
				}
			});
		}
	
		return convertView;
	}
	@Override
	public void backgroundAlpha(float bgAlpha) {
		// context must be an Activity; alpha runs from 0 (fully transparent) to 1 (opaque).
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) context).getWindow().setAttributes(lp);
	}

}
