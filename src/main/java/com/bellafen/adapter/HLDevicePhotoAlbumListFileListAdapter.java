/*
 * Binds file items as list rows showing the name, the modification date and, for files only, the
 * size. A dot in each row switches the list into checkbox mode with that row's item. The
 * constructors only pass their arguments to HLListViewAdapter, and getCutToActivityIntent hands
 * the checked items to CutToActivity through ParamsCached.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.file.FileItem;
import com.calberio.file.HLBackup;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.bellafen.activity.CutToActivity;

import java.util.ArrayList;
import java.util.List;

public class HLDevicePhotoAlbumListFileListAdapter extends HLListViewAdapter {

	public HLDevicePhotoAlbumListFileListAdapter(FileItem rootFileItem,
			Context context, FileType fileType) {
		super(rootFileItem, context, fileType);
	}

	public HLDevicePhotoAlbumListFileListAdapter(FileItem rootFileItem,
			Context context, View viewForPopWinodow) {
		super(rootFileItem, context, viewForPopWinodow);
	}

	public HLDevicePhotoAlbumListFileListAdapter(FileItem rootFileItem,
			Context context, View viewForPopWinodow, HLBackup.BackUpStatus state) {
		super(rootFileItem, context, viewForPopWinodow);
	}

	public HLDevicePhotoAlbumListFileListAdapter(List<FileItem> list,
			Context context) {
		super(list, context);
	}

	public HLDevicePhotoAlbumListFileListAdapter(List<FileItem> list,
			Context context, View viewForPopWinodow) {
		super(list, context, viewForPopWinodow);
	}

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		HLFileListHolder fileHolder;
		if (convertView == null) {
			// 新建View以及HLFileHolder
			convertView = View.inflate(context,
					R.layout.listview_item_file_list, null);
			fileHolder = new HLFileListHolder();

			fileHolder.fileIcon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			fileHolder.fileName = (TextView) convertView
					.findViewById(R.id.file_name);
			fileHolder.fileDate = (TextView) convertView
					.findViewById(R.id.file_date);
			fileHolder.fileSize = (TextView) convertView
					.findViewById(R.id.file_size);
			fileHolder.right_img = (ImageView) convertView
					.findViewById(R.id.right_img);
			fileHolder.ivDot = (ImageView) convertView.findViewById(R.id.iv_dot);
			convertView.setTag(fileHolder);

		} else {
			// 利用之前新建的View以及HLFileHolder
			fileHolder = (HLFileListHolder) convertView.getTag();
		}

		final FileItem fileItem = (FileItem) getList().get(position);
		// The right-hand image is hidden in every row this method binds.
		fileHolder.right_img.setVisibility(View.GONE);
		// Directories hide the size field; files show it again because a recycled row may have
		// come from a directory.
		if (fileItem.isDir()) {
			fileHolder.fileSize.setVisibility(View.GONE);
		} else {
			fileHolder.fileSize.setVisibility(View.VISIBLE);
			String formatStr = Disk.convertFileSize(fileItem.getSize());
			fileHolder.fileSize.setText(formatStr);
		}

		// The date text comes from the item's last-modified time via transferLongToDate.
		fileHolder.fileDate
				.setText(transferLongToDate(fileItem.lastModified()));

		fileHolder.fileName.setText(fileItem.getName());
		// The dot shows only outside checkbox mode and when isHideDot is false. Tapping it calls
		// setCheckboxModeWithObj with this row's item, so checkbox mode starts from that item.
		if (isCheckboxMode()) {
			fileHolder.ivDot.setVisibility(View.GONE);
		} else {
			if (isHideDot) {
				fileHolder.ivDot.setVisibility(View.GONE);
			} else {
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
	public Intent getCutToActivityIntent() {
		Intent intent = new Intent(context, CutToActivity.class);

		List<FileItem> cList = new ArrayList<FileItem>();
		// The checked items are copied into a new list and cached by ParamsCached.putPrams; only
		// the returned string goes into the intent, under checkList.
		cList.addAll(getCheckedList());
		String prams = ParamsCached.putPrams(cList);

		intent.putExtra("checkList", prams);
		return intent;
	}

}
