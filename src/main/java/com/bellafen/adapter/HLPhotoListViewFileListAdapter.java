/*
 * Shows file items as list rows with name, modified date, a size for files only and an optional
 * dot that starts checkbox selection. It passes each checked item on to the cut activity. The
 * constructors only forward to the base list adapter, which calls getCoustomView, getPreviewIcon
 * and getCheckBox for each row and owns checkbox mode and the checked list.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.bellafen.activity.CutToActivity;

import java.util.ArrayList;
import java.util.List;

public class HLPhotoListViewFileListAdapter extends HLListViewAdapter{

	public HLPhotoListViewFileListAdapter(FileItem rootFileItem, Context context) {
		super(rootFileItem, context); 
	}
	
	public HLPhotoListViewFileListAdapter(FileItem rootFileItem, Context context, View parentViewforpopwindow) {
		super(rootFileItem, context, parentViewforpopwindow);
	}

	public HLPhotoListViewFileListAdapter(FileItem rootFileItem, Context context,FileType fileType) {
		super(rootFileItem, context, fileType);
	}

	public HLPhotoListViewFileListAdapter(List<FileItem> rootFiles, Context context) {
		super(rootFiles, context);
	}
	
	public HLPhotoListViewFileListAdapter(List<FileItem> rootFiles, Context context, View parentViewforpopwindow) {
		super(rootFiles, context, parentViewforpopwindow);
	}

	@Override
	public View getCoustomView(final int position, View convertView, ViewGroup parent) {
		HLFileListHolder fileHolder;
		// The holder is built once per inflated row and taken back from the tag when the row is
		// reused.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.listview_item_file_list, null);
			fileHolder = new HLFileListHolder();
			fileHolder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
			fileHolder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			fileHolder.fileDate = (TextView) convertView.findViewById(R.id.file_date);
			fileHolder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
			fileHolder.right_img = (ImageView) convertView.findViewById(R.id.right_img);
			fileHolder.ivDot = (ImageView) convertView.findViewById(R.id.iv_dot);
			convertView.setTag(fileHolder);
		}else{
			fileHolder = (HLFileListHolder) convertView.getTag();
		}
		final FileItem fileItem = (FileItem) getList().get(position); 
		// The right-hand image is hidden on every row, including reused ones.
		fileHolder.right_img.setVisibility(View.GONE);
		// Folders show no size. Files get their byte count formatted by Disk.convertFileSize.
		if (fileItem.isDir()) {
			fileHolder.fileSize.setVisibility(View.GONE);
		}else{
			fileHolder.fileSize.setVisibility(View.VISIBLE);
			String formatStr = Disk.convertFileSize(fileItem.getSize());
			fileHolder.fileSize.setText(formatStr);
		}
		
		fileHolder.fileDate.setText(transferLongToDate(Long.valueOf(fileItem.lastModified())));
		
		fileHolder.fileName.setText(fileItem.getName());
		// The dot is hidden while selecting or when isHideDot is set. Otherwise a tap on it enters
		// checkbox mode with this row's item as the target.
		if (isCheckboxMode()) {
			fileHolder.ivDot.setVisibility(View.GONE);
		} else {
			if (isHideDot) {
				fileHolder.ivDot.setVisibility(View.GONE);
			}else{
				fileHolder.ivDot.setVisibility(View.VISIBLE);
				fileHolder.ivDot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCheckboxModeWithObj(fileItem);
					}
				});
			}
		}
		return convertView;
	}

	@Override
	public ImageView getPreviewIcon(int position, View convertView, ViewGroup parent) {
		HLFileListHolder fileHolder;
		// With no recycled view, a row is inflated only to take its icon view, and that row is not
		// returned to the caller.
		if(convertView == null){
			View v = View.inflate(context, R.layout.listview_item_file_list, null);
			fileHolder = new HLFileListHolder();
			fileHolder.fileIcon = (ImageView) v.findViewById(R.id.file_icon);
			v.setTag(fileHolder);
		}else{
			fileHolder = (HLFileListHolder) convertView.getTag();
		}
		return fileHolder.fileIcon;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent) {
		// Looks up the checkbox on the row passed in, so convertView must not be null here.
		return (CheckBox)convertView.findViewById(R.id.file_checkbox);
	}

	@Override
	public Intent getCutToActivityIntent() {
		Intent intent = new Intent(context, CutToActivity.class);
		// The checked items are copied into a new list before caching, so the cached list does not
		// depend on the base list.
		List<FileItem> cList = new ArrayList<FileItem>();
		cList.addAll(getCheckedList());
		// Only the string that ParamsCached.putPrams returns goes into the intent, under the key
		// checkList. The receiving activity must use that string to fetch the list.
		String prams = ParamsCached.putPrams(cList);
		intent.putExtra("checkList", prams);
		return intent;
	}
}
