/*
 * Binds each FileItem in the list to a row of the given layout by writing the item's name into the
 * item_tv text view.
 */
package com.bellafen.view;

import android.content.Context;

import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;

import java.util.List;

public class DataAdapter extends CommonAdapter<FileItem> {
	public DataAdapter(Context context, List<FileItem> datas, int mLayoutId) {
		super(context, datas, mLayoutId);
	}

	@Override
	public void convert(FileItem f, ViewHolder viewHolder) {
		viewHolder.setText(R.id.item_tv, f.getName());
	}
}
