/*
 * Pages through pictures in a ViewPager. onCreate reads three keys from the intent and uses them
 * to fetch a file list, an optional camera list and a start position from ParamsCached. Without a
 * camera list, a background thread keeps only image-type files and moves the start index down for
 * each non-image before it. It then posts message 0 so that initView runs on the main thread. With
 * a camera list, every entry is used and initView runs at once. Each page starts with a
 * placeholder, a page counter and the name, and PlayServiceImpl then loads the image into it.
 */
package com.calberio.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.file.FileItem;
import com.calberio.nassdk.R;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.ThreadManager;
import com.calberio.view.PinchImageView;

import java.util.ArrayList;
import java.util.List;

	public class ShowPhotoViewPagerActivity extends Activity {
		private ViewPager vpPager;
		private List<FileItem> list = new ArrayList<FileItem>();
		private int index;
		/**
		 * The handler is created along with the activity, so it is bound to the main looper.
		 * Message 0 is how the background filter hands control back to build the pager.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					initView();
					break;
				default:
					break;
				}
			}
		};
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_show_photo_view_pager);

			String key = getIntent().getStringExtra("key");
			
			final List<FileItem> imgList = (List<FileItem>) ParamsCached.getParams(key);
			String cameraList = getIntent().getStringExtra("cameraList");
			List<FileItem> camera = (List<FileItem>) ParamsCached.getParams(cameraList);
			String key2 = getIntent().getStringExtra("key2");
			final Integer position = (Integer) ParamsCached.getParams(key2);
			if(camera == null){
				index = 0;
				list.clear();
				
				// The list is filled on a worker thread, but the adapter is attached only after
				// message 0, so the pager never reads the list while it is growing.
				ThreadManager.exec(new Runnable() {
					@Override
					public void run() {
						// A missing position starts at the first page.
						int pos = position == null?0:position;
						
						index = pos;
						for (int i = 0; imgList != null && i < imgList.size(); i++) {
							FileItem fileItem = imgList.get(i);
							long currentTimeMillis2 = System.currentTimeMillis();
							if (fileItem.getFileType()==FileType.IMG_FILE) {
								System.out.println(" get type use time -> "+(System.currentTimeMillis()-currentTimeMillis2));
								currentTimeMillis2 = System.currentTimeMillis();
								list.add(fileItem);
								System.out.println(" list add  use time -> "+(System.currentTimeMillis()-currentTimeMillis2));
							}else {
								// Each non-image before the chosen position removes one slot, so
								// index still points at the same item in the filtered list. For
								// example, with [img, video, img] and position 2, index ends at 1,
								// which is the second image.
								if(i<pos) index--;
							}
						}
						// A negative position would otherwise reach setCurrentItem.
						index=index<0?0:index;
						handler.sendEmptyMessage(0);
					}
				});
				
			}else{
				for (int i = 0; i < camera.size(); i++) {
					FileItem fileItem = camera.get(i);
					list.add(fileItem);
				}
				initView();
			}
		}
		private void initView() {
			vpPager = (ViewPager) findViewById(R.id.vp_ViewPager);
			// Keeps one page on either side of the current one alive.
			vpPager.setOffscreenPageLimit(1);
			vpPager.setAdapter(new ShowPhotoViewPagerAdapter());
			vpPager.setCurrentItem(index);
		}
		/**开启帧动画*/
		public void startAnim(ImageView ivIcon) {
			// The view's background must be an AnimationDrawable, or this cast throws.
			AnimationDrawable animationDrawable = (AnimationDrawable) ivIcon.getBackground();
			animationDrawable.start();
		}
		/**关闭帧动画*/
		public void stopAnim(ImageView ivIcon) {
			AnimationDrawable animationDrawable = (AnimationDrawable) ivIcon.getBackground();
			animationDrawable.stop();
		}
		/**
		 * iv, tvName and tvPage are overwritten on every instantiateItem, so they refer to the
		 * most recently built page, not necessarily the visible one.
		 */
		class ShowPhotoViewPagerAdapter extends PagerAdapter {
			private PinchImageView iv;
			private TextView tvName;
			private TextView tvPage;
			
			@Override
			public int getCount() {
				return list.size();
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = View.inflate(ShowPhotoViewPagerActivity.this, R.layout.pager_item,null);
				iv = (PinchImageView) view.findViewById(R.id.item_img);
				tvName = (TextView) view.findViewById(R.id.tv_name);
				tvPage = (TextView) view.findViewById(R.id.tv_page);
				// The placeholder stays until PlayServiceImpl loads the real image.
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_picture_download));
				// The counter is one-based: position 0 of 5 items reads "1/5".
				tvPage.setText(new StringBuilder().append(position+1).append("/").append(list.size()).toString());
				String name = list.get(position).getName();
				
				tvName.setText(name);
				PlayServiceImpl.getInstance().playImage(ShowPhotoViewPagerActivity.this,list.get(position), iv);
				container.addView(view);// 使用前 请先添加给viewpager
				
				// Tapping the image closes the viewer.
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
				return view;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,Object object) {
				// The inflated page view is the key returned by instantiateItem, which is why
				// isViewFromObject compares by identity.
				container.removeView((View) object);
			}
		}
	}
