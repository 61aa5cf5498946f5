/*
 * Shows a list of albums, each row holding a title checkbox and a grid of that album's photos.
 * Each AggregationAlbum keeps its own AggregationAlbumGridAdapter, so photo selection survives row
 * recycling. Checking an album is pushed down to its grid as select or unselect all. Actions the
 * grids post come back through the observer field, and getCheckedList gathers checked photos from
 * every album that has a grid adapter.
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
import com.bellafen.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AggregationAlbumAdapter extends HLBaseFileItemWithHeaderAndBottomAdapter {
	
	enum AggregationAlbumAction{
		SET_CHECKMODE_TRUE,
		SET_CHECKMODE_FALSE,
		SET_SELECT_ALL,
		SET_SELECT_UNALL,
	}
	
	class AggregationViewHolder {
		TextView tvDate;
		MyGridView gridView;
		CheckBox checkBoxTitle;
	}
	
	class AggregationAlbumAdapterObservable extends Observable{
		// Each observer is registered at most once
		@Override
		public void addObserver(Observer observer) {
			// Rebinding a row calls addObserver again for the same grid adapter; removing it first
			// keeps the registration from stacking.
			deleteObserver(observer);
			super.addObserver(observer);
		}
		@Override
		public void notifyObservers() {
			hasChanged();
			super.notifyObservers();
		}
	}
	
	AggregationAlbumAdapterObservable observalbe = new AggregationAlbumAdapterObservable();
	
	/**
	 * Receives the actions the grid adapters post. Data must be an AggregationAlbumAction, since
	 * another type fails the cast and null makes the switch throw NullPointerException.
	 */
	Observer observer = new Observer(){
		@Override
		public void update(Observable observable, Object data) {
			AggregationAlbumAction action = (AggregationAlbumAction) data;
			switch (action) {
			case SET_CHECKMODE_TRUE:
				setCheckboxMode(true);
				break;
			case SET_CHECKMODE_FALSE:
				setCheckboxMode(false);
				break;
			// Both selection actions just redraw the rows, which re-syncs album checks and grids
			// in getCoustomView.
			case SET_SELECT_ALL:
			case SET_SELECT_UNALL:
				reloadData();
				break;
			default:
				break;
			}
		}
	};
	
	public AggregationAlbumAdapter(List<AggregationAlbum> list,	Context context, View viewForPopWinodow) {
		super(list, context, viewForPopWinodow);
	}

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		AggregationAlbum album=(AggregationAlbum) getItem(position);
		AggregationViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new AggregationViewHolder();
			convertView = View.inflate(context,R.layout.list_grid_view_item, null);
			viewHolder.gridView = (MyGridView) convertView.findViewById(R.id.grid_view);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.checkBoxTitle = (CheckBox) convertView.findViewById(R.id.checkBox_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AggregationViewHolder) convertView.getTag();
		}
		viewHolder.tvDate.setText(album.getTitle());
		// Caching the grid adapter on the album keeps its selection across recycling; a new one is
		// built only on first draw and is wired to observer.
		AggregationAlbumGridAdapter photosAdapter = album.getPhotosAdapter();
		if(photosAdapter == null){
			photosAdapter = new AggregationAlbumGridAdapter(album.getPhotos(), context, observer);
			album.setPhotosAdapter(photosAdapter);
		}
		photosAdapter.setCheckboxMode(isCheckboxMode());
		viewHolder.gridView.setAdapter(photosAdapter);
		observalbe.addObserver(photosAdapter);
		// Syncs both ways: a grid with all photos selected marks its album checked, and a checked
		// album makes its grid select all.
		if(photosAdapter.isSelectAll()){
			addCheckedItem(album);
		}
		if(isChecked(album)){
			photosAdapter.setCheckSelectAll();
		}
		return convertView;
	}

	@Override
	public ImageView getPreviewIcon(int position, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent) {
		// Relies on convertView having been built by getCoustomView, which stores the holder as
		// the tag.
		AggregationViewHolder viewHolder = (AggregationViewHolder) convertView.getTag();
		return viewHolder.checkBoxTitle;
	}

	@Override
	public Intent getContactIntent(FileItem contactFileItem) {
		return null;
	}
	
	@Override
	public void setCheckboxMode(boolean checkBoxMode) {
		super.setCheckboxMode(checkBoxMode);
	}
	
	/**
	 * obj must be an AggregationAlbum whose grid adapter already exists; checking it selects all
	 * its photos, and removeCheckedItem below unselects them.
	 */
	@Override
	public void addCheckedItem(Object obj) {
		super.addCheckedItem(obj);
		((AggregationAlbum)obj).getPhotosAdapter().setCheckSelectAll();
	}
	
	@Override
	public void removeCheckedItem(Object obj) {
		super.removeCheckedItem(obj);
		((AggregationAlbum)obj).getPhotosAdapter().setCheckSelectUnAll();;
	}


	@Override
	public Intent getCutToActivityIntent() {
		return null;
	}
	// Collects the checked photos of every album
	@Override
	public List getCheckedList() {
		// Albums never drawn have no grid adapter and add nothing. Example: one drawn album with 3
		// checked photos and one undrawn album give a list of 3.
		List allCheckedList = new ArrayList();
		List list = getList();
		for(Object obj :list){
			AggregationAlbumGridAdapter photosAdapter = ((AggregationAlbum)obj).getPhotosAdapter();
			if(photosAdapter == null){
				continue;
			}
			List checkedList = photosAdapter.getCheckedList();
			allCheckedList.addAll(checkedList);
		}
		return allCheckedList;
	};
}
