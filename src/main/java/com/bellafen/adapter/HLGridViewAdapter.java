/*
 * File grid that uses the header and footer base adapter and shows each item as an icon above its
 * name. getCoustomView and getPreviewIcon can each inflate the same cell layout, so whichever runs
 * first on a null convertView builds the holder. The contact and move-screen intents are built
 * here; only the contact intent carries an item key.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.adapter.HLBaseFileItemWithHeaderAndBottomAdapter;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.bellafen.activity.ContactActivity;
import com.bellafen.activity.CutToActivity;

import java.util.List;

/**
 * GridView的Adapter
 */ 
public class HLGridViewAdapter extends HLBaseFileItemWithHeaderAndBottomAdapter {

	public HLGridViewAdapter(FileItem rootFileItem, Context context,
			FileType fileType) {
		super(rootFileItem, context, fileType);
	}

	public HLGridViewAdapter(FileItem rootFileItem, Context context,
			View viewParent) {
		super(rootFileItem, context, viewParent);
	}

	public HLGridViewAdapter(List<FileItem> rootFileItem, Context context) {
		super(rootFileItem, context);
	}

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		// Only the name is bound here. The icon view is handed out through getPreviewIcon.
		FileItem fileItem=(FileItem) getList().get(position);
		HLFileListHolder fileHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gridview_item_file_list,
					null);
			fileHolder = new HLFileListHolder();
			fileHolder.fileIcon = (ImageView) convertView
					.findViewById(R.id.grid_file_icon);
			fileHolder.fileName = (TextView) convertView
					.findViewById(R.id.grid_file_name);
			convertView.setTag(fileHolder);
		} else {
			fileHolder = (HLFileListHolder) convertView.getTag();
		}
		fileHolder.fileName.setText(fileItem.getName());
		return convertView;
	}

	@Override
	public ImageView getPreviewIcon(int position, View convertView,
			ViewGroup parent) {
		HLFileListHolder fileHolder;
		// Mirrors getCoustomView's inflation so a holder exists whichever hook runs first. A cell
		// inflated here can be reached only through the returned icon.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gridview_item_file_list,
					null);
			fileHolder = new HLFileListHolder();
			fileHolder.fileIcon = (ImageView) convertView
					.findViewById(R.id.grid_file_icon);
			fileHolder.fileName = (TextView) convertView
					.findViewById(R.id.grid_file_name);
			convertView.setTag(fileHolder);
		} else {
			fileHolder = (HLFileListHolder) convertView.getTag();
		}
		return fileHolder.fileIcon;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent) {
		// The checkbox is found by id on each call, not through the holder, so the cell layout
		// must contain file_checkbox.
		return (CheckBox) convertView.findViewById(R.id.file_checkbox);
	}

	@Override
	public Intent getContactIntent(FileItem contactFileItem) {
		String key = ParamsCached.putPrams(contactFileItem);
		Intent it = new Intent(context, ContactActivity.class);
		it.putExtra("fileItem", key);
		return it;
	}

	@Override
	public Intent getCutToActivityIntent() {
		// No checked items are attached, unlike the category adapter's version.
		return new Intent(context , CutToActivity.class);
	}


}
