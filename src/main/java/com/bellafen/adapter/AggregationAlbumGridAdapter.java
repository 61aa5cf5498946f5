/*
 * Grid adapter for the photos of one album, built by AggregationAlbumAdapter. The Observer given
 * to the constructor is registered on this adapter's own observable, and setCheckboxMode posts
 * SET_CHECKMODE_TRUE or SET_CHECKMODE_FALSE to it after changing its own mode. The adapter is also
 * registered on the album list's observable, but its update does nothing.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.calberio.adapter.HLBaseFileItemAdapter;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AggregationAlbumGridAdapter extends HLBaseFileItemAdapter implements
		Observer {

	class AggregationAlbumGridAdapterObservable extends Observable {
		@Override
		public void notifyObservers() {
			hasChanged();
			super.notifyObservers();
		}
	}

	Observable observable = new AggregationAlbumGridAdapterObservable();

	class GridViewItemHolder {
		ImageView ivItem;
		CheckBox checkBox;
	}

	public AggregationAlbumGridAdapter(List list, Context context,
			Observer observer) {

		super(list, context);
		// Observable.addObserver rejects null, so the caller must pass a real observer.
		observable.addObserver(observer);
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		// Only creates or reuses the cell and its holder; the image and checkbox are reached
		// through getPreviewIcon and getCheckBox, which read the same holder from the tag.
		GridViewItemHolder gridViewItemHolder = null;
		if (convertView == null) {
			gridViewItemHolder = new GridViewItemHolder();
			convertView = View.inflate(context, R.layout.grid_item, null);
			gridViewItemHolder.ivItem = (ImageView) convertView
					.findViewById(R.id.iv_item);
			gridViewItemHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			convertView.setTag(gridViewItemHolder);
		} else {
			gridViewItemHolder = (GridViewItemHolder) convertView.getTag();
		}
		return convertView;
	}

	@Override
	public ImageView getPreviewIcon(int position, View convertView,
			ViewGroup parent) {
		GridViewItemHolder gridViewItemHolder = (GridViewItemHolder) convertView
				.getTag();
		return gridViewItemHolder.ivItem;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent) {
		GridViewItemHolder gridViewItemHolder = (GridViewItemHolder) convertView
				.getTag();
		return gridViewItemHolder.checkBox;
	}

	@Override
	public Intent getContactIntent(FileItem contactFileItem) {
		return null;
	}

	@Override
	public void setCheckboxMode(boolean checkBoxMode) {
		super.setCheckboxMode(checkBoxMode);
		if (checkBoxMode)
			observable.notifyObservers(AggregationAlbumAdapter.AggregationAlbumAction.SET_CHECKMODE_TRUE);
		else
			observable.notifyObservers(AggregationAlbumAdapter.AggregationAlbumAction.SET_CHECKMODE_FALSE);
	};
}
