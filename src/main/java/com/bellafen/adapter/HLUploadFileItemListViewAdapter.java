/*
 * Renders file rows for choosing an upload folder on top of
 * HLListViewFileListWithNavigationAdapter. getCoustomView fills a recycled row holder with the
 * name, the date, the size for files only and a preview icon. getPreviewIcon and getCheckBox hand
 * that row's icon and checkbox to the base class. The FlowLayout and the hcb callback are only
 * stored by this class.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.FileType;
import com.bellafen.view.FlowLayout;

import java.util.List;

/**
 * 
 * 上传文件目录选择
 *
 */
public class HLUploadFileItemListViewAdapter extends HLListViewFileListWithNavigationAdapter {

	public HLUploadFileItemListViewAdapter(FileItem rootFileItem,Context context, View view) {
		super(rootFileItem, context);
		// The view passed in must be a FlowLayout, or this cast throws; the other constructors
		// leave it null.
		this.view = (FlowLayout)view;
	}
	
	public HLUploadFileItemListViewAdapter(FileItem rootFileItem, Context context) {
		super(rootFileItem, context);
	}
	public HLUploadFileItemListViewAdapter(FileItem rootFileItem, Context context,FileType fileType) {
		super(rootFileItem, context,fileType);
	}

	public HLUploadFileItemListViewAdapter(List<FileItem> list, Context context) {
		super(list, context);
	}

	private FlowLayout view;
	HlinkCallBack hcb;
	@Override
	public void setListFileItemOnClickCallBack(HlinkCallBack hcb) {
		this.hcb = hcb;
	}

	@Override
	public void setCheckBoxModeConvertViewProcess(int position,
			View convertView, ViewGroup parent) {
		// This only delegates, so checkbox-mode row handling is exactly the base class's.
		super.setCheckBoxModeConvertViewProcess(position, convertView, parent);
	}
	
	@Override
	public ImageView getPreviewIcon(int position, View convertView,ViewGroup parent) {
		// This relies on the holder tag that getCoustomView puts on every row it builds.
		HLFileListHolder fileHolder = (HLFileListHolder) convertView.getTag();
		return fileHolder.fileIcon;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView,ViewGroup parent) {
		return (CheckBox) convertView.findViewById(R.id.file_checkbox);
	}

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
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
		// The row's item is read from getList at the given position.
		final FileItem fileItem = (FileItem) getList().get(position);
		fileHolder.ivDot.setVisibility(View.GONE);
		// The dot and right arrow are hidden on every bind so that recycled rows stay clean.
		fileHolder.right_img.setVisibility(View.GONE);
		// Folders show no size; files make the size view visible again, because a recycled row may
		// have hidden it.
		if (fileItem.isDir()) {//目录不需要显示大小
			fileHolder.fileSize.setVisibility(View.GONE);
		} else {
			fileHolder.fileSize.setVisibility(View.VISIBLE);
			String formatStr = Disk.convertFileSize(fileItem.getSize());
			fileHolder.fileSize.setText(formatStr);
		}
		
		// playService from the base adapter loads the item's preview into the icon view.
		playService.getFileItemPreView(context, fileItem, fileHolder.fileIcon);
		
		fileHolder.fileDate.setText(transferLongToDate(fileItem.lastModified()));
		fileHolder.fileName.setText(fileItem.getName());
		return convertView;
	}

}
