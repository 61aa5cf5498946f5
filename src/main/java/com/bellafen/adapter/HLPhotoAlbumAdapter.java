/*
 * Shows photo albums as checkable rows for backup. Each item is a PhotoBackUpFileItemBean, whose
 * local folder gives the row's name and a preview of its first entry when that is an image; the
 * counts of new and total files are computed on a worker thread and posted back. Checkbox mode is
 * switched on at construction. A backup button in the bottom popup from initBottom is restyled by
 * whether anything is checked, both when a row binds and when a checkbox changes. tvBackup is
 * assigned only in initBottom, so binding rows, the checkbox listener and setonBackUpClickListener
 * all need initBottom to have run first.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.adapter.HLBaseFileItemCoutomBottomAdapter;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.backup.PhotoBackUpFileItemBean;
import com.calberio.service.play.PlayService;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.utils.FileType;
import com.calberio.utils.ThreadManager;
import com.bellafen.view.MyImageView;

import java.util.List;

public class HLPhotoAlbumAdapter extends HLBaseFileItemCoutomBottomAdapter {
	public int increaseConut;
	/**
	 * Shared by every row: each image view's measure callback overwrites it, so it holds the most
	 * recent measured size.
	 */
	private Point mPoint = new Point(0, 0);
	private TextView tvBackup;
	private boolean isFirstBackup = false;
	/**
	 * Shared play service used only to load album preview images.
	 */
	PlayService playService = PlayServiceImpl.getInstance();
	public HLPhotoAlbumAdapter(List list, Context context, View parentViewForPopWindow, boolean isFirstBackup, int increaseCount) {
		super(list, context, parentViewForPopWindow);
		// Rows always appear in checkbox mode for this adapter.
		setCheckboxMode(true);
	}
	
	/**
	 * tvBackup is set only in initBottom, so call this only after the bottom popup has been built.
	 */
	public void setonBackUpClickListener(View.OnClickListener onClickListener){
		tvBackup.setOnClickListener(onClickListener);
	}

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		// Bind time is logged to stdout: start time here, elapsed milliseconds at the end of the
		// method.
		long startTime = System.currentTimeMillis();
		System.out.println("backup adapter getCoustomView start time ->" + startTime);
		ViewHolder viewHolder;
		// getItem must return a PhotoBackUpFileItemBean; its local folder supplies the name and
		// preview.
		final PhotoBackUpFileItemBean pBackupMpbean = (PhotoBackUpFileItemBean) getItem(position);
		final FileItem fileItem = pBackupMpbean.getLocalFileItem();
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.list_view_album_item, null);
			viewHolder.mImageView = (MyImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.checkBoxView = (CheckBox)convertView
					.findViewById(R.id.file_checkbox);
			viewHolder.mNewsCount = (TextView) convertView
					.findViewById(R.id.tv_news);
			viewHolder.mTotalsCount = (TextView) convertView
					.findViewById(R.id.tv_total);
			viewHolder.mTextViewName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.mDot = (ImageView)convertView
					.findViewById(R.id.iv_dot);
			viewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row is reset to the placeholder so the previous album's picture is not
			// shown while the new preview loads.
			viewHolder.mImageView.setImageResource(R.drawable.ic_picture_load);
		}
		viewHolder.mTextViewName.setText(fileItem.getName());
		// Shows the loading text and hides the new count until the worker thread posts the real
		// numbers.
		viewHolder.mTotalsCount.setText(context.getResources().getString(R.string.loading));
		viewHolder.mNewsCount.setVisibility(View.GONE);
		// A recycled row may be rebound before this task finishes. The late result is then dropped
		// because the row is tagged with the album it currently shows.
		final ViewHolder holder = viewHolder;
		holder.mTotalsCount.setTag(pBackupMpbean);
		// Counting the album's files may be slow, so it runs off the UI thread
		ThreadManager.exec(new Runnable() {
			@Override
			public void run() {
				// Both list sizes are computed here on the worker thread; only the final ints are
				// captured for the UI runnable.
				final int increatedSize = pBackupMpbean.getLocalIncreasedFileItems().size();
				final int totalSize = pBackupMpbean.getLocalFileItems().size();
				Log.i("backup", "file -> " + pBackupMpbean.getLocalFileItem().getPath()+ ",increatedSize -> " + increatedSize + ",total size -> " + totalSize);
			    runOnUIThread(new Runnable() {
					@Override
					public void run() {
						// The check compares object references, so only the exact bean this row
						// was last bound to may update it.
						if (holder.mTotalsCount.getTag() != pBackupMpbean) {
							return;
						}
						holder.mNewsCount.setVisibility(View.VISIBLE);
						holder.mNewsCount.setText(context.getResources().getString(R.string.news_count) + increatedSize);
						holder.mTotalsCount.setText(context.getResources().getString(R.string.total_count)+ totalSize);
					}
				});
			}
		});
		// The dot is always hidden in this list.
		viewHolder.mDot.setVisibility(View.GONE);
		List<FileItem> listFiles = fileItem.listFiles();
		// Only the first entry is tried: if it is a directory or not an image, no preview is
		// requested and the row keeps its placeholder or layout default.
		if (listFiles.size() > 0) {
			FileItem fileItem2 = fileItem.listFiles().get(0);
			if (!fileItem2.isDir() && fileItem2.getFileType() == FileType.IMG_FILE) {
				playService.getImagePreview(context, fileItem2, viewHolder.mImageView);
			}
		}
		System.out.println("backup adapter getCoustomView end time ->" + (System.currentTimeMillis() - startTime));
		// Nothing checked gives black text on radius_square2; one or more checked gives white text
		// on radius_square_button.
		if(getCheckedList().isEmpty()) {
			tvBackup.setBackgroundDrawable(context.getResources().getDrawable(com.calberio.nassdk.R.drawable.radius_square2));
				tvBackup.setTextColor(context.getResources().getColor(com.calberio.nassdk.R.color.black));
		} else  {
			tvBackup.setBackgroundDrawable(context.getResources().getDrawable(com.calberio.nassdk.R.drawable.radius_square_button));
			tvBackup.setTextColor(context.getResources().getColor(com.calberio.nassdk.R.color.white));
		}
		return convertView;
	}

	@Override
	public ImageView getPreviewIcon(int position, View convertView,
			ViewGroup parent) {
		// No preview icon is supplied to the base class; previews are loaded directly in
		// getCoustomView.
		return null;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent) {
		return (CheckBox)convertView.findViewById(R.id.file_checkbox);
	}
	@Override
	public void setCheckBoxModeListener(int position, View convertView,
			ViewGroup parent) {
		super.setCheckBoxModeListener(position, convertView, parent);
		Object obj = getList().get(position);
		CheckBox checkBox = getCheckBox(position, convertView, parent);
		// The box itself ignores taps; its state is driven by setChecked below.
		checkBox.setClickable(false);
		// The listener is attached before setChecked, so binding a row whose checked state changes
		// also fires it and restyles the backup button.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(getCheckedList().isEmpty()) {
					tvBackup.setBackgroundDrawable(context.getResources().getDrawable(com.calberio.nassdk.R.drawable.radius_square2));
					tvBackup.setTextColor(context.getResources().getColor(com.calberio.nassdk.R.color.black));
				} else  {
					tvBackup.setBackgroundDrawable(context.getResources().getDrawable(com.calberio.nassdk.R.drawable.radius_square_button));
					tvBackup.setTextColor(context.getResources().getColor(com.calberio.nassdk.R.color.white));
				}
				// The text is reset to the default label only when nothing is checked; otherwise
				// this listener leaves the text as it is.
				if (getCheckedList().isEmpty()) {
					tvBackup.setText(context.getResources().getString(com.calberio.nassdk.R.string.backup_the));
				}
			}
		});
		if (isChecked(obj)) {  
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
	}

	@Override
	public Intent getContactIntent(FileItem contactFileItem) {
		// Albums have no contact screen, so no intent is supplied.
		return null;
	}

	@Override
	public PopupWindow initBottom() {
		View view = View.inflate(context,R.layout.file_bottom_coutom_layout,
				null);
		// The popup spans the full width and wraps its content's height.
		PopupWindow popWindow = new PopupWindow(view,
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The only place tvBackup is assigned.
		tvBackup = (TextView) view
				.findViewById(R.id.tv_backup_pop);
		return popWindow;
	}

	/**
	 * Cached child views of one album row, stored as the row's tag.
	 */
	public static class ViewHolder {
		public MyImageView mImageView;
		public TextView mNewsCount;
		public TextView mTotalsCount;
		public TextView mTextViewName;
		public CheckBox checkBoxView;
		public ImageView mDot;
	}

}
