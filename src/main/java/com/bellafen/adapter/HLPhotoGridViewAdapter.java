/*
 * Shows photo items in a grid with a preview image and a selection checkbox, and mirrors each
 * check and uncheck into a set shared with the caller. Each getView call binds the preview,
 * restores the checkbox from the shared set and attaches click, long-click and checkbox listeners
 * for that row. A long press turns on checkbox mode and checks the item. A title header checkbox
 * selects or clears all items. getView needs both the shared set and the header checkbox, which
 * only the four-argument constructor or setTitleHeaderCheckbox supply.
 */
package com.bellafen.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.calberio.adapter.HLBaseAdapter;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.play.PlayServiceImpl;

import java.util.List;
import java.util.Set;

public class HLPhotoGridViewAdapter extends HLBaseAdapter{
	/**
	 * Selection shared with the caller; here it only gains or loses items this adapter checks or
	 * unchecks.
	 */
	private Set parentCheckedSet;
	private CheckBox titleHeaderCheckbox;
	
	public HLPhotoGridViewAdapter(List list, Context context) {
		super(list, context);
	}
	public HLPhotoGridViewAdapter(List list, Set parentCheckedList,
			Context context,CheckBox titleHeaderCheckbox) {
		super(list, context);
		this.parentCheckedSet = parentCheckedList;
		this.titleHeaderCheckbox = titleHeaderCheckbox;
	}
	
	public void setTitleHeaderCheckbox(CheckBox titleHeaderCheckbox) {
		this.titleHeaderCheckbox = titleHeaderCheckbox;
	}
	
	public HLPhotoGridViewAdapter(List list, Context context,Set parent) {
		super(list, context);
		this.parentCheckedSet = parent;
	}
	
	static class GridViewItemHolder{
		ImageView ivItem;
		CheckBox checkBox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GridViewItemHolder gridViewHolder;
		// A recycled view keeps its holder in the tag, so lookups happen only once per inflated
		// view.
		if (convertView == null) {
			gridViewHolder = new GridViewItemHolder();
			convertView = View.inflate(context,R.layout.grid_item, null);
			gridViewHolder.ivItem = (ImageView)convertView.findViewById(R.id.iv_item);
			gridViewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			convertView.setTag(gridViewHolder);
		}else{
			gridViewHolder = (GridViewItemHolder)convertView.getTag();
		}
		final FileItem fileItem = (FileItem)getList().get(position);
		PlayServiceImpl.getInstance().getFileItemPreView(context, fileItem, gridViewHolder.ivItem);
		
		if (isCheckboxMode()) {
			// The recycled checkbox still has the listener of the item it showed before, so it is
			// removed before the stored state is restored; otherwise setChecked would add or
			// remove the wrong item.
			gridViewHolder.checkBox.setOnCheckedChangeListener(null);
			if (parentCheckedSet.contains(fileItem)) {
				gridViewHolder.checkBox.setChecked(true);
			}else{
				gridViewHolder.checkBox.setChecked(false);
			}
			gridViewHolder.checkBox.setVisibility(View.VISIBLE);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggling the checkbox fires the listener set further down, which updates
					// both selection sets.
					if (!gridViewHolder.checkBox.isChecked()) {
						gridViewHolder.checkBox.setChecked(true);
					} else {
						gridViewHolder.checkBox.setChecked(false);
					}
				}
			});
			
		}else{
			gridViewHolder.checkBox.setVisibility(View.GONE);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		// Every bound row replaces this listener; each version calls only adapter-level methods.
		// The isSelectAll guard means an unchecked header clears the selection only when the base
		// reports everything selected.
		titleHeaderCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setCheckSelectAll();
				}else{
					if (isSelectAll()) {
						setCheckSelectUnAll();
					}
				}
			}
		});
		
		gridViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The isChecked guards stop an item from being added to or removed from the sets
				// twice when the state is set again.
				if (isChecked) {
					addAnimation(gridViewHolder.checkBox);
					if (!isChecked(fileItem)) {
						addCheckedItem(fileItem);
						parentCheckedSet.add(fileItem);
					}
				}else{
					addAnimation(gridViewHolder.checkBox);
					if (isChecked(fileItem)) {
						removeCheckedItem(fileItem);
						parentCheckedSet.remove(fileItem);
					}
					// Any single uncheck means not all items are selected, so the header is
					// cleared.
					titleHeaderCheckbox.setChecked(false);
				}
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				gridViewHolder.checkBox.setVisibility(View.VISIBLE);
				setCheckboxMode(true);
				gridViewHolder.checkBox.setChecked(true);
				// Returning true consumes the long press, so no click follows to uncheck the item.
				return true;
			}
			
		});
		
		final int i = position;
		ImageView iv = gridViewHolder.ivItem;
		// Loads the image from the item's path into the same view that already received the
		// preview request above.
		getImageView(i, iv);
		return convertView;
	}
	
	@Override
	public void setCheckSelectAll() {
		// Removes this adapter's old picks before selecting all and adds the full list afterwards,
		// so items picked through other adapters stay in the shared set.
		parentCheckedSet.removeAll(getCheckedList());
		super.setCheckSelectAll();
		parentCheckedSet.addAll(getCheckedList());
	}
	
	@Override
	public void setCheckSelectUnAll() {
		// Only the items checked here leave the shared set. Items from elsewhere remain.
		parentCheckedSet.removeAll(getCheckedList());
		super.setCheckSelectUnAll();
	}
	
	public ImageView getImageView(final int id,final ImageView view){
		FileItem file =  (FileItem)getList().get(id);
		String filePath = file.getPath();
		// The stored path is parsed as a Uri as it is, with no scheme added.
		Uri uri = Uri.parse(filePath);
		view.setImageURI(uri);
		return view;
	}
	
	private void addAnimation(View view){
		// Scales from half size up to 1.3 times and settles back to 1.0 over 150 ms, as a pop on
		// each check change.
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f,1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules),ObjectAnimator.ofFloat(view, "scaleY", vaules));
		set.setDuration(150);
		set.start();
	}
}
