/*
 * Grid of photos inside one folder, where a tap on a thumbnail toggles that photo's selection.
 * getView builds or reuses each cell and starts the preview load through PlayService. The tap
 * handler keeps the checkbox and the base adapter's checked set in step, and plays a short pop
 * animation on the checkbox. The base class's per-part view hooks all return null here, because
 * getView builds the whole cell itself.
 */
package com.bellafen.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.calberio.adapter.HLBaseFileItemAdapter;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.play.PlayService;
import com.calberio.service.play.PlayServiceImpl;
import com.bellafen.view.MyImageView;

import java.util.List;

/**
 * 二级界面照片的Adapter
 */
public class HLFileItemChildAdapter extends HLBaseFileItemAdapter {

	PlayService playService = PlayServiceImpl.getInstance();
	/**
	 * Holds the size last reported by any thumbnail's measure callback; every cell writes into
	 * this one shared point.
	 */
	private Point mPoint = new Point(0, 0);

	public HLFileItemChildAdapter(List<FileItem> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileItem fileItem = (FileItem) getList().get(position);
		ChildAdapter.ViewHolder viewHolder;
		// Only a freshly inflated cell gets a holder and a measure listener. A recycled cell
		// reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_child_item, null);
			viewHolder = new ChildAdapter.ViewHolder();
			viewHolder.mImageView = (MyImageView) convertView
					.findViewById(R.id.child_image);
			viewHolder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.child_checkbox);
			viewHolder.mImageView
					.setOnMeasureListener(new MyImageView.OnMeasureListener() {

						@Override
						public void onMeasureSize(int width, int height) {
							mPoint.set(width, height);
						}
					});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildAdapter.ViewHolder) convertView.getTag();
			// A recycled cell still shows the previous photo. It is reset to the loading
			// placeholder before the new preview is requested, so the old image does not stay
			// visible while the new one loads.
			viewHolder.mImageView.setImageResource(R.drawable.ic_picture_load);
		}
		// The image view is tagged with the item it now represents before the preview request
		// starts.
		viewHolder.mImageView.setTag(fileItem);
		playService.getImagePreview(context, fileItem, viewHolder.mImageView);

		// The checkbox is set on every bind from the adapter's checked set, so a recycled cell
		// does not keep another item's check state.
		if (isChecked(fileItem)) {
			viewHolder.mCheckBox.setChecked(true);
		} else {
			viewHolder.mCheckBox.setChecked(false);
		}
		final ChildAdapter.ViewHolder holder = viewHolder;
		viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox state is read before flipping it, and the matching add or remove
				// keeps the adapter's checked set equal to what the box shows.
				addAnimation(holder.mCheckBox);
				if (holder.mCheckBox.isChecked()) {
					holder.mCheckBox.setChecked(false);
					removeCheckedItem(fileItem);
				} else {
					holder.mCheckBox.setChecked(true);
					addCheckedItem(fileItem);
				}
			}
		});
		return convertView;
	}

	/**
	 * 设置缩放动画
	 */
	private void addAnimation(View v) {
		// Fourteen keyframes shared by X and Y. The scale grows from 0.5 up to 1.3, then eases
		// back down to 1.0, all within 150 ms.
		final float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f,
				1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(v, "scaleX", vaules),
				ObjectAnimator.ofFloat(v, "scaleY", vaules));
		set.setDuration(150).start();
	}

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		// getView here never calls these base hooks, so they return null.
		return null;
	}

	@Override
	public ImageView getPreviewIcon(int position, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public Intent getContactIntent(FileItem contactFileItem) {
		return null;
	}

}
