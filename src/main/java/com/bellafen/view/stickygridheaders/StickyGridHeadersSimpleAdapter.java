package com.bellafen.view.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items fall into sections: consecutive items with the same header id form
 * one section, shown under one header view by StickyGridHeadersGridView.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/**
	 * The id of the section the item at this position belongs to.
	 */
	long getHeaderId(int position);

	/**
	 * The header view of the section of the item at this position.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
