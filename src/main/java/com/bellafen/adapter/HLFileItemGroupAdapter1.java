/*
 * Upload-screen grid that groups the device's images by parent folder and shows one tile per
 * folder. When the adapter is created, scanPics queries MediaStore on a background thread. It
 * groups each image path under its folder, then hands the groups to the UI thread, which fills
 * picsMap and adds the folders to the list. Each tile shows the folder name with an image count
 * and a preview of the folder's first image. A tap on a tile opens ShowImageActivity with that
 * folder's images.
 */
package com.bellafen.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.adapter.HLBaseFileItemAdapter;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.play.PlayService;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.ThreadManager;
import com.bellafen.activity.ContactActivity;
import com.bellafen.activity.ShowImageActivity;
import com.bellafen.activity.UploadActivity;
import com.bellafen.view.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HLFileItemGroupAdapter1 extends HLBaseFileItemAdapter {
	PlayService playService = PlayServiceImpl.getInstance();
	private Point mPoint = new Point(0, 0);
	private Map<FileItem, List<FileItem>> picsMap = new HashMap<FileItem, List<FileItem>>();
	/**
	 * The same context, kept as UploadActivity for runOnUiThread and getFileItem. The
	 * constructor's cast fails for any other kind of context.
	 */
	private UploadActivity context1;

	/**
	 * rootFileItem is not used. The list starts out empty and fills only after the background scan
	 * posts its results.
	 */
	public HLFileItemGroupAdapter1(FileItem rootFileItem, Context context) {
		super(context);
		this.context1 = (UploadActivity) context;
		scanPics();
		setCheckboxMode(false);
	}

	/**
	 * The folder part of a path is everything before its last slash. For "/sdcard/DCIM/a.jpg" the
	 * last slash is at index 12, which gives "/sdcard/DCIM".
	 */
	private String getParentPath(String path) {
		String parentPath = path;
		if (parentPath.endsWith("/")) {
			parentPath = parentPath.substring(0, parentPath.length() - 1);
		}
		int endPoint = path.lastIndexOf("/");
		return parentPath.substring(0, endPoint);
	}

	private void scanPics() {
		// The scan runs only when the list is empty, so images are not listed twice if the list
		// already has entries.
		if (getList().isEmpty()) {
			ThreadManager.exec(new Runnable() {

				@Override
				public void run() {
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = context
							.getContentResolver();

					String sql = "mime_type=? or ";
					sql += "mime_type=? or ";
					sql += "mime_type=? or ";
					sql += "mime_type=? or ";
					sql += "mime_type=? or ";
					sql += "mime_type=? or ";
					sql += "mime_type=? ";

					String[] parms = new String[] { "image/jpeg", "image/png",
							"image/bmp", "image/gif", "image/x-icon",
							"image/tiff", "image/x-xbitmap" };
					// All external images are queried, sorted by modification time in ascending
					// order, so each folder's list holds its images oldest first.
					Cursor mCursor = mContentResolver.query(mImageUri, null,
							null, null, MediaStore.Images.Media.DATE_MODIFIED);

					if (mCursor != null) {
						// Results collect in local collections rather than in picsMap or the list,
						// so the background thread never touches adapter state.
						final Map<FileItem, List<FileItem>> scanned = new HashMap<FileItem, List<FileItem>>();
						final List<FileItem> folders = new ArrayList<FileItem>();
						while (mCursor.moveToNext()) {
							String path = mCursor
									.getString(mCursor.getColumnIndex("_data"));

							String parentPath = getParentPath(path);

							boolean isFinded = false;
							FileItem parentItem = new LocalFileItem(parentPath);
							FileItem localFileItem = new LocalFileItem(path);

							// Existing groups are found by a linear scan using FileItem.equals,
							// not by a map lookup. Two LocalFileItems built from the same folder
							// path are treated as the same group.
							for (FileItem next : scanned.keySet()) {
								if (next.equals(parentItem)) {
									isFinded = true;
									scanned.get(next).add(localFileItem);
									break;
								}
							}

							// The first image seen in a folder creates that folder's list. So
							// every list in the map has at least one entry, which the tile preview
							// relies on. The folders list records first-seen order, which the
							// HashMap does not keep.
							if (!isFinded) {
								List<FileItem> chileList = new ArrayList<FileItem>();
								chileList.add(localFileItem);

								scanned.put(parentItem, chileList);

								folders.add(parentItem);
							}
						}
						mCursor.close();
						// Results are published on the UI thread, because addList changes the data
						// the grid is showing.
						context1.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								picsMap.putAll(scanned);
								for (FileItem folder : folders) {
									addList(folder);
								}
							}
						});
					}
				}
			});
		}
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public CheckBox checkBoxView;
		public TextView mTextViewName;
	}

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		// Folder tiles and the image map come from the same scan, so picsMap holds a non-empty
		// list for each folder in the list.
		final FileItem fileItem = (FileItem) getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.grid_group_item, null);
			viewHolder.mImageView = (MyImageView) convertView
					.findViewById(R.id.group_image);
			viewHolder.checkBoxView = (CheckBox) convertView
					.findViewById(R.id.child_checkbox);
			viewHolder.mTextViewName = (TextView) convertView
					.findViewById(R.id.tv_pic_name);

			viewHolder.mImageView
					.setOnMeasureListener(new MyImageView.OnMeasureListener() {

						@Override
						public void onMeasureSize(int width, int height) {
							mPoint.set(width, height);
						}
					});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.mImageView.setImageResource(R.drawable.ic_picture_load);
		}
		// 名称后显示图片数量
		viewHolder.mTextViewName.setText(fileItem.getName()
				+ "("
				+ Integer.toString(fileItem.listFiles(FileType.IMG_FILE)
						.size()) + ")");
		viewHolder.mImageView.setTag(fileItem);
		// The tile preview is the folder's first scanned image, which is its oldest by
		// modification time.
		playService.getImagePreview(context, picsMap.get(fileItem).get(0),
				viewHolder.mImageView);
		viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChildPicImagePopWindow();
			}

			private void showChildPicImagePopWindow() {
				// The folder's images and the upload activity's current FileItem are passed as two
				// ParamsCached keys, in the "data" and "key" extras.
				List<FileItem> subList = picsMap.get(fileItem);
				Intent mIntent = new Intent(context, ShowImageActivity.class);
				String putPrams = ParamsCached.putPrams(subList);
				String key = ParamsCached.putPrams(context1.getFileItem());
				mIntent.putExtra("key", key);
				mIntent.putExtra("data", putPrams);
				context.startActivity(mIntent);
			}
		});
		return convertView;
	}

	@Override
	public ImageView getPreviewIcon(int position, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent) {
		// This only works on a cell already built by getCoustomView, whose tag holds this
		// adapter's ViewHolder.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		return viewHolder.checkBoxView;
	}

	@Override
	public Intent getContactIntent(FileItem contactFileItem) {

		// The item itself is not put in the intent. ContactActivity gets a ParamsCached key in the
		// "fileItem" extra.
		String key = ParamsCached.putPrams(contactFileItem);
		Intent it = new Intent(context, ContactActivity.class);
		it.putExtra("fileItem", key);
		return it;
	}

}
