package com.bellafen.adapter;

import android.widget.CheckBox;

import com.bellafen.view.MyImageView;

/**
 * Cell parts of the photo grids: HLFileItemChildAdapter keeps one ViewHolder as the tag of each
 * cell.
 */
public class ChildAdapter {

	/**
	 * A plain holder with public fields; the adapter fills and reads them directly.
	 */
	public static class ViewHolder {
		public MyImageView mImageView;
		public CheckBox mCheckBox;
	}
}
