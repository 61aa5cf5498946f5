/*
 * Category file list that keeps all of HLListViewAdapter's list behaviour and changes only how the
 * move screen is opened. Here the currently checked items go along to CutToActivity as a
 * ParamsCached key.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calberio.file.FileItem;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.bellafen.activity.CutToActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类的Adapter
 */

public class HLFenLeiFileListViewAdapter extends HLListViewAdapter {

	public HLFenLeiFileListViewAdapter(FileItem rootFileItem, Context context,
			FileType fileType) {
		super(rootFileItem, context, fileType);
	}

	public HLFenLeiFileListViewAdapter(FileItem rootFileItem, Context context,
			View parentViewForPopwindow, FileType fileType) {
		super(rootFileItem, context, parentViewForPopwindow, fileType);
	}

	public HLFenLeiFileListViewAdapter(FileItem rootFileItem, Context context) {
		super(rootFileItem, context);
	}

	public HLFenLeiFileListViewAdapter(List<FileItem> list, Context context) {
		super(list, context);
	}

	@Override
	public Intent getCutToActivityIntent() {
		Intent intent = new Intent(context, CutToActivity.class);
		// The checked items are copied into a separate list before caching, so checking or
		// unchecking in the adapter afterwards does not change that list. Only the returned string
		// key travels in the "checkList" extra, and the receiving activity must look the items up
		// with it.
		List<FileItem> cList = new ArrayList<FileItem>();
		cList.addAll(getCheckedList());
		String prams = ParamsCached.putPrams(cList);
		intent.putExtra("checkList", prams);
		return intent;
	}
}
