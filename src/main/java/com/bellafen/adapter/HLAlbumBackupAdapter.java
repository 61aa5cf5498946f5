/*
 * Lists backup folder mappings. Each row shows the source folder's name, a thumbnail of its first
 * local image, and total and new item counts computed off the UI thread. The adapter starts in
 * checkbox mode, and every row bind restyles the backup button in the bottom popup by whether
 * anything is checked. That button is assigned only in initBottom, which has to run before
 * getCoustomView or setonBackUpClickListener use tvBackup.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberio.adapter.HLBaseFileItemCoutomBottomAdapter;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.backup.BackupFolderMapping;
import com.calberio.service.play.PlayService;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.utils.FileType;
import com.calberio.utils.ThreadManager;
import com.bellafen.view.MyImageView;

import java.util.List;

/**
 * 备份文件夹列表的适配器
 */
public class HLAlbumBackupAdapter extends HLBaseFileItemCoutomBottomAdapter {

	/**
	 * Shared by all rows: each row's measure callback overwrites it, so it holds the size measured
	 * last.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	PlayService playService;
	private TextView tvBackup;

	public HLAlbumBackupAdapter(Context context, List list, View parentViewForPopWindow) {
		super(list, context, parentViewForPopWindow);
		playService = PlayServiceImpl.getInstance();
		setCheckboxMode(true);
	}

	public void setonBackUpClickListener(View.OnClickListener clickListener) {
		tvBackup.setOnClickListener(clickListener);
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public CheckBox checkBoxView;
		public TextView mTextViewName;
		public TextView mNewsCount;
		public TextView mTotalsCount;
		public ImageView mDot;
	}

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		final BackupFolderMapping mapping = (BackupFolderMapping) getItem(position);
		final FileItem srcFolder = mapping.getSrcFolder();
		ViewHolder _holder = null;
		if (convertView == null) {
			_holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_view_album_item, null);
			_holder.mImageView = (MyImageView) convertView.findViewById(R.id.iv_icon);
			_holder.checkBoxView = (CheckBox) convertView.findViewById(R.id.file_checkbox);

			_holder.mNewsCount = (TextView) convertView.findViewById(R.id.tv_news);
			_holder.mTotalsCount = (TextView) convertView.findViewById(R.id.tv_total);
			_holder.mTextViewName = (TextView) convertView.findViewById(R.id.tv_name);
			_holder.mDot = (ImageView) convertView.findViewById(R.id.iv_dot);
			// 记录ImageView测量得到的宽和高
			_holder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(_holder);
		} else {
			_holder = (ViewHolder) convertView.getTag();
			// A recycled row first shows the loading placeholder so the previous folder's
			// thumbnail does not linger until the new preview arrives.
			MyImageView my = _holder.mImageView;
			my.setImageResource(R.drawable.ic_picture_load);
		}
		final ViewHolder holder = _holder;
		holder.mDot.setVisibility(View.GONE);
		holder.mTextViewName.setText(srcFolder.getName());
		holder.mTotalsCount.setText(R.string.loading);
		// The tag records which mapping this row currently shows; the callback below compares
		// against it.
		holder.mTotalsCount.setTag(mapping);
		holder.mNewsCount.setVisibility(View.GONE);
		ThreadManager.exec(new Runnable() {

			@Override
			public void run() {
				// Both counts are taken on a worker thread, and the text is then posted back to
				// the UI thread.
				final int total = mapping.getLocalItems().size();
				final int increased = mapping.getIncreasedItems().size();
				runOnUIThread(new Runnable() {

					@Override
					public void run() {
						// Drops stale results: if the row was rebound from folder A to folder B
						// before A's counts arrived, the tag is now B and A's numbers are not
						// written.
						if (holder.mTotalsCount.getTag() != mapping) {
							return;
						}
						holder.mTotalsCount.setText(new StringBuilder(context.getResources().getString(R.string.total_count)).append(total).toString());
						holder.mNewsCount.setText(new StringBuilder(context.getResources().getString(R.string.news_count)).append(increased).toString());
						holder.mNewsCount.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		List<FileItem> listFiles = mapping.getLocalItems();
		// Only the first local item is considered, and only if it is an image file; otherwise the
		// row keeps its current icon.
		if (listFiles.size() > 0) {
			FileItem fileItem = listFiles.get(0);
			if (!fileItem.isDir() && fileItem.getFileType() == FileType.IMG_FILE) {
				playService.getImagePreview(context, fileItem, _holder.mImageView);
			}
		}

		// With nothing checked the button gets the plain style and black text; otherwise it gets
		// the button style and white text.
		if (getCheckedList().isEmpty()) {
			tvBackup.setBackgroundDrawable(context.getResources().getDrawable(com.calberio.nassdk.R.drawable.radius_square2));
			tvBackup.setTextColor(context.getResources().getColor(com.calberio.nassdk.R.color.black));
		} else {
			tvBackup.setBackgroundDrawable(context.getResources().getDrawable(com.calberio.nassdk.R.drawable.radius_square_button));
			tvBackup.setTextColor(context.getResources().getColor(com.calberio.nassdk.R.color.white));

		}
		// The label is reset only when nothing is checked; with a selection it is left unchanged
		// here.
		if (getCheckedList().isEmpty()) {
			tvBackup.setText(context.getResources().getString(com.calberio.nassdk.R.string.backup_the));
		}
		return convertView;
	}

	@Override
	public ImageView getPreviewIcon(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent) {
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
		return checkBox;
	}

	@Override
	public Intent getContactIntent(FileItem contactFileItem) {
		return null;
	}

	@Override
	public PopupWindow initBottom() {
		View view = View.inflate(context, R.layout.file_bottom_coutom_layout, null);
		// The popup spans the full width and wraps its content's height; tvBackup is taken from
		// its layout here.
		PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvBackup = (TextView) view.findViewById(R.id.tv_backup_pop);
		return popWindow;
	}
}
