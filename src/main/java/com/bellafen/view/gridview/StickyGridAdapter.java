/*
 * Supplies a sticky-header grid of GridItems: each position takes its header id from its section
 * and its header text from its time, and each cell shows a file preview and a check box. Tapping a
 * file that is not a media file opens the image viewer over all image files in the list, while
 * media files are handed to the play service. Checked items are turned into their FileItems, both
 * for the transfer list and for the intent that opens CutToActivity. refresh drops entries whose
 * files no longer exist, working on a background thread.
 */
package com.bellafen.view.gridview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.adapter.HLBaseFileItemWithHeaderAndBottomAdapter;
import com.calberio.callback.PlayCallBack;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.ThreadManager;
import com.bellafen.activity.CutToActivity;
import com.bellafen.view.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridAdapter extends HLBaseFileItemWithHeaderAndBottomAdapter implements
		StickyGridHeadersSimpleAdapter {
	/**
	 * Holders are stored as the convertView's tag so that recycled views skip the findViewById
	 * lookups.
	 */
	public static class HeaderViewHolder {
		public TextView mTextView;
	}

	public static class ViewHolder {
		public CheckBox checkBox;
		public MyImageView mImageView;
	}

	private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象
	private LayoutInflater mInflater;

	public StickyGridAdapter(Context context, List<GridItem> list,View viewForPopwindow) {
		
		super( list, context, viewForPopwindow);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.header, parent, false);
			mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		GridItem gridItem = (GridItem) getItem(position);
		mHeaderHolder.mTextView.setText(gridItem.getTime());		
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		GridItem gridItem = (GridItem) getItem(position);
		return gridItem.getSection();
	}

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grid_item, parent, false);
			mViewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.iv_item);
			mViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(mViewHolder);
			// the below code do some thing,to get the width and the height of
			// ImageView
			mViewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					// The listener is attached once per inflated cell, so mPoint holds whichever
					// cell was measured last; one mPoint is shared by all cells.
					mPoint.set(width, height);//获取ImageView的宽和高
				}
			});
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		GridItem gridItem = (GridItem) getItem(position);
		// Set on every bind, since a recycled view may still carry the path of the file it showed
		// before.
		mViewHolder.mImageView.setTag(gridItem.getFileItem().getPath());
		PlayServiceImpl.getInstance().getFileItemPreView(context, gridItem.getFileItem(), mViewHolder.mImageView);

		return convertView;
	}

	@Override
	public void setNomalConvertViewOnClickProcess(int position, View convertView, ViewGroup parent) {

		GridItem item = (GridItem) getItem(position);
		// Everything that is not a MEDIA_FILE goes to the image viewer; if the tapped file is not
		// itself an IMG_FILE, indexOf yields -1.
		if (item.getFileItem().getFileType() != FileType.MEDIA_FILE) {
			List<FileItem> list = new ArrayList<FileItem>();
			for(int i=0;i<getList().size();i++){
				GridItem gridItem = (GridItem) getList().get(i);
				// Only image files are passed to the viewer, so the index is the tapped file's
				// place in that filtered list, not its grid position.
				if(gridItem.getFileItem().getFileType() == FileType.IMG_FILE){
					list.add(gridItem.getFileItem());
				}
			}
			context.startActivity(getImagesViewIntent(list, list.indexOf(item.getFileItem())));
			return;
		}

		PlayServiceImpl.getInstance().play(context, item.getFileItem(), new PlayCallBack() {
			@Override
			public void onFinished(Object obj) {
			}
		});
	}
	
	@Override
	public List getCheckedList(){//返回要传输的数据
		// Maps the base class's checked GridItems to their FileItems in the same order.
		List<GridItem> checkedList2 = super.getCheckedList();
		
		List<FileItem> list = new ArrayList<FileItem>();
		for(int i=0;i<checkedList2.size();i++){
			GridItem gridItem = checkedList2.get(i);
			list.add(gridItem.getFileItem());
		}
		return list;
		
	}

	@Override
	public ImageView getPreviewIcon(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent) {
		// Relies on convertView having been built by getCoustomView, whose tag is a ViewHolder.
		ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
		return mViewHolder.checkBox;
	}

	@Override
	public void refresh() {

		ThreadManager.exec(new Runnable() {

			@Override
			public void run() {
				List<GridItem> gridItem = getList();
				List<GridItem> removeList = new ArrayList<GridItem>();
				// Collecting first and removing afterwards avoids changing the list while
				// iterating over it; the exist() checks run off the calling thread.
				for (GridItem item : gridItem) {
					if (!item.getFileItem().exist())
						removeList.add(item);
				}

				removeAllList(removeList);
			}
		});

	}

	@Override
	public Intent getContactIntent(FileItem contactFileItem) {
		return null;
	}


	@Override
	public Intent getCutToActivityIntent() {
		Intent intent = new Intent(context, CutToActivity.class);
		List<FileItem> cList = new ArrayList<FileItem>();
		cList.addAll(getCheckedList());
		// The list is parked in ParamsCached, and only the string that call returns travels in the
		// intent under checkList.
		String prams = ParamsCached.putPrams(cList);
		intent.putExtra("checkList", prams);
		return intent;
	}
	
}
