/*
 * File list rows showing an icon, name, date, size for files only, and a dot. A tap on the dot
 * switches the adapter into checkbox mode with that item. The flags isContacts and isHideDot, and
 * an optional popup, adjust this: contacts lists turn off the base long-click handling, and
 * opening a contact closes the popup. getPreviewIcon and getCheckBox depend on cells that
 * getCoustomView has already built.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.adapter.HLBaseFileItemWithHeaderAndBottomAdapter;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.bellafen.activity.ContactActivity;
import com.bellafen.activity.CutToActivity;

import java.util.List;

/**
 * ListView Adapter
 */
public class HLListViewAdapter extends HLBaseFileItemWithHeaderAndBottomAdapter {

	/**
	 * Stored by setListFileItemOnClickCallBack for callers to register a row-click callback.
	 */
	HlinkCallBack hcb;

	public HLListViewAdapter(Context context) {
		super(context);
	}

	public HLListViewAdapter(FileItem rootFileItem, Context context) {
		super(rootFileItem, context);
	}

	public HLListViewAdapter(FileItem rootFileItem,
			Context context, View parentViewForPopwindow) {
		super(rootFileItem, context, parentViewForPopwindow);
	}

	public HLListViewAdapter(FileItem rootFileItem, Context context,
			View parentViewForPopwindow, FileType fileType) {
		super(rootFileItem, context, parentViewForPopwindow, fileType);
	}

	/**
	 * isContacts is set after the super constructor returns, so it is still false during that
	 * constructor.
	 */
	public HLListViewAdapter(FileItem rootFileItem, Context context,
			View parentViewForPopwindow, boolean isContacts) {
		super(rootFileItem, context, parentViewForPopwindow);
		this.isContacts = isContacts;
	}

	public HLListViewAdapter(FileItem rootFileItem, Context context,
			View parentViewForPopwindow, boolean isContacts, PopupWindow p) {
		super(rootFileItem, context, parentViewForPopwindow);
		this.isContacts = isContacts;
		this.p = p;
	}

	public HLListViewAdapter(FileItem rootFileItem, Context context,
			FileType fileType) {
		super(rootFileItem, context, fileType);
	}

	public HLListViewAdapter(List list, Context context) {
		super(list, context);
	}

	public HLListViewAdapter(List list, Context context,
			View viewForPopWinodow) {
		super(list, context, viewForPopWinodow);
	}

	public void setListFileItemOnClickCallBack(HlinkCallBack hcb) {
		this.hcb = hcb;
	}

	public boolean isContacts;

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		HLFileListHolder fileHolder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_file_list,
					null);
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
			fileHolder = (HLFileListHolder) convertView.getTag();
		}

		// The item is looked up after the holder, so fresh and recycled cells bind the same way.
		final FileItem fileItem = (FileItem) getList().get(position);

		// Every view whose state changes is set on each bind, so recycled rows do not carry over
		// another item's visibility. Folders show no size.
		fileHolder.right_img.setVisibility(View.GONE);
		// 隐藏文件夹大小
		if (fileItem.isDir()) {
			fileHolder.fileSize.setVisibility(View.GONE);
		} else {
			fileHolder.fileSize.setVisibility(View.VISIBLE);
			String formatStr = Disk.convertFileSize(fileItem.getSize());
			fileHolder.fileSize.setText(formatStr);
		}

		fileHolder.fileDate.setText(transferLongToDate(fileItem
				.lastModified()));
		fileHolder.fileName.setText(fileItem.getName());

		// The dot is hidden while checkbox mode is on or while dots are hidden by the caller.
		// Otherwise a tap on it starts checkbox mode with this row's item.
		if (isCheckboxMode())
			fileHolder.ivDot.setVisibility(View.GONE);
		else if(isHideDot)
			fileHolder.ivDot.setVisibility(View.GONE);
		else
		{
			fileHolder.ivDot.setVisibility(View.VISIBLE);
			fileHolder.ivDot.setOnClickListener(new View.OnClickListener() {            
				@Override
				public void onClick(View v) {
					HLListViewAdapter.this.setCheckboxModeWithObj(fileItem);
				}
			});
			
		}

		return convertView;
	}

	public boolean isHideDot=false;
	/**
	 * The list is reloaded so rows already on screen pick up the new dot visibility.
	 */
	public void setHideDot(boolean isHide)
	{
		this.isHideDot=isHide;		
		reloadData();
	}
	
	@Override
	public ImageView getPreviewIcon(int position, View convertView,
			ViewGroup parent) {
		// Assumes convertView was built by getCoustomView, since it reads the holder from the tag
		// without checking.
		HLFileListHolder fileHolder = (HLFileListHolder) convertView.getTag();
		return fileHolder.fileIcon;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent) {
		return (CheckBox) convertView.findViewById(R.id.file_checkbox);
	}

	private PopupWindow p;

	@Override
	public Intent getContactIntent(FileItem contactFileItem) {
		String key = ParamsCached.putPrams(contactFileItem);
		Intent it = new Intent(context, ContactActivity.class);
		it.putExtra("fileItem", key);
		// The popup is dismissed on the UI thread while the intent is built and returned, so a
		// caller on any thread can use this.
		if (p != null) {
			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					p.dismiss();
				}
			});
		}
		return it;
	}

	@Override
	public boolean setNomalConvertViewOnLongClickProcess(int position,
			View convertView, ViewGroup parent) {
		// In a contacts list, long-pressing a row does nothing and returns false. Otherwise the
		// base class handles it.
		if (isContacts)
			return false;
		else
			return super.setNomalConvertViewOnLongClickProcess(position,
					convertView, parent);
	}

	@Override
	public Intent getCutToActivityIntent() {
		// No items are attached to this intent.
		return new Intent(context, CutToActivity.class);
	}
}
