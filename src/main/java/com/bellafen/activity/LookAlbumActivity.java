/*
 * Shows the files of the current device's photo-save folder either as a grid with sticky date
 * headers or as a plain list, switched from a toolbar icon. Each onResume rebuilds the grid items:
 * every file is wrapped in a GridItem, sorted with YMComparator, and tagged with a section number
 * shared by items whose time strings match. switchShowMode flips the isDefaultView and
 * isListViewMode flags, which showEditHealderPopWindow and showDefaultView read to pick the
 * adapter to act on. A Handler takes integer codes that stop the loading dialog and restore the
 * toolbar, or that set the wallpaper from a Drawable.
 */
package com.bellafen.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.view.LoadingDialog;
import com.bellafen.adapter.HLPhotoListViewFileListAdapter;
import com.bellafen.global.GlobalContent;
import com.bellafen.view.gridview.GridItem;
import com.bellafen.view.gridview.StickyGridAdapter;
import com.bellafen.view.gridview.YMComparator;
import com.bellafen.view.stickygridheaders.StickyGridHeadersGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class LookAlbumActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack, ivEdit, ivMode;
	private TextView tvTitle;
	private ListView listView;
	private StickyGridHeadersGridView stickyGridView;
	private RelativeLayout rlTitle;

	/**
	 * Reread from the current device on every onResume, so the screen follows the device chosen
	 * when it comes back to the front.
	 */
	private FileItem photoAlbumFileItem;

	private HLPhotoListViewFileListAdapter hlPhotoListViewFileListAdapter;
	private StickyGridAdapter stickyGridAdapter;

	private TransferService transferService;
	private PopupWindow morePopWindow;
	private PopupWindow editHealderPopwindow, editBottomPopwindow;

	private WallpaperManager wm;

	/**
	 * 历史显示模式是否为默认显示
	 */
	private boolean isDefaultView = true;

	// list视图模式
	private boolean isListViewMode = false;

	/**
	 * The grid adapter is built on this same list, which onResume empties and refills.
	 */
	private List<GridItem> mGirdList = new ArrayList<GridItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_look_album);

		transferService = TransferServiceImpl.getInstance();
		wm = WallpaperManager.getInstance(this);
		initView();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivEdit = (ImageView) findViewById(R.id.iv_edit);
		ivMode = (ImageView) findViewById(R.id.iv_show_mode);
		listView = (ListView) findViewById(R.id.list_view);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		stickyGridView = (StickyGridHeadersGridView) findViewById(R.id.asset_grid);

		ivBack.setOnClickListener(this);
		ivEdit.setOnClickListener(this);
		ivMode.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both adapters are created only when the album item is non-null. With no item they stay
		// null, and switchShowMode and showEditHealderPopWindow return without using them.
		photoAlbumFileItem = GlobalContent.getInstance().getCurrentDevice().getTakePhotoSaveFileItem();

		if (photoAlbumFileItem != null) {
			List<FileItem> listFiles = photoAlbumFileItem.listFiles();

			// Clearing first keeps a second onResume from adding each file again.
			mGirdList.clear();
			for (final FileItem f : listFiles) {
				mGirdList.add(new GridItem(f));
			}
			// 根据年月日排序
			Collections.sort(mGirdList, new YMComparator());

			// 添加section信息
			ListIterator<GridItem> it = mGirdList.listIterator();
			// Worked example: sorted times "A", "A", "B" with section at 1 give sections 1, 1, 2,
			// and section ends at 3; a time already in sectionMap reuses its number.
			while (it.hasNext()) {
				GridItem mGridItem = it.next();
				String ym = mGridItem.getTime();

				if (!sectionMap.containsKey(ym)) {
					mGridItem.setSection(section);
					sectionMap.put(ym, section);
					section++;
				} else {
					mGridItem.setSection(sectionMap.get(ym));
				}

			}
			// Both adapters also get the title bar, and they are rebuilt on each resume, so an
			// earlier selection state is not carried over.
			stickyGridAdapter = new StickyGridAdapter(this, mGirdList, rlTitle);
			stickyGridView.setAdapter(stickyGridAdapter);

			hlPhotoListViewFileListAdapter = new HLPhotoListViewFileListAdapter(photoAlbumFileItem, this, rlTitle);
			listView.setAdapter(hlPhotoListViewFileListAdapter);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			if (morePopWindow != null) {
				morePopWindow.dismiss();
			}

			break;

		case R.id.iv_show_mode:

			switchShowMode();
			break;

		case R.id.iv_edit:
			showEditHealderPopWindow();
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the drawable's intrinsic size; a drawable with no intrinsic size reports -1, which
	 * Bitmap.createBitmap rejects. Non-opaque drawables get ARGB_8888 to keep alpha, while opaque
	 * ones use the smaller RGB_565.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The drawable paints only inside its bounds, so without this it would draw nothing onto
		// the canvas.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Codes 0, 3 and 4 stop the loading dialog and restore the toolbar; code 2 also takes the list
	 * out of checkbox mode; code 1 sets the wallpaper from the Drawable in msg.obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The menu may not have been shown before code 0 is sent.
				if (morePopWindow != null) {
					morePopWindow.dismiss();
				}
				LoadingDialog.stop();
				showDefaultView();
				break;
			case 1:
				Drawable drawable = (Drawable) msg.obj;
				if (drawable != null) {

					try {

						// wm is assigned in onCreate.
						wm.setBitmap(drawableToBitmap(drawable));
					} catch (IOException e) {
						// A failed wallpaper write is only logged; no message reaches the user.
						e.printStackTrace();
					}
				}
				break;

			case 2:
				LoadingDialog.stop();
				hlPhotoListViewFileListAdapter.setCheckboxMode(false);
				showDefaultView();
				break;
			case 3:
				LoadingDialog.stop();
				showDefaultView();
				break;
			case 4:
				LoadingDialog.stop();
				showDefaultView();
				break;
			}
		}
	};

	/**
	 * Maps each time string to the section number first given to it.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	/**
	 * Static, so the counter is shared by every instance of this activity and keeps counting
	 * across resumes.
	 */
	private static int section = 1;

	/**
	 * Both adapters are refreshed before the flags flip, and the final setCheckboxMode(false)
	 * leaves the list outside selection mode whichever view ends up showing.
	 */
	private void switchShowMode() {
		if (hlPhotoListViewFileListAdapter == null || stickyGridAdapter == null) {
			return;
		}

		hlPhotoListViewFileListAdapter.notifyDataSetChanged();
		stickyGridAdapter.notifyDataSetChanged();
		hlPhotoListViewFileListAdapter.refresh();
		stickyGridAdapter.refresh();
		if (isDefaultView) {
			isDefaultView = false;
			isListViewMode = true;

			listView.setVisibility(View.VISIBLE);
			stickyGridView.setVisibility(View.GONE);
			// The adapter is set again each time the list becomes visible.
			listView.setAdapter(hlPhotoListViewFileListAdapter);

			ivMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_list));

		} else {
			isListViewMode = false;
			isDefaultView = true;
			stickyGridView.setAdapter(stickyGridAdapter);
			listView.setVisibility(View.GONE);
			stickyGridView.setVisibility(View.VISIBLE);

			ivMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_squares));

		}
		hlPhotoListViewFileListAdapter.setCheckboxMode(false);
	}

	/**
	 * switchShowMode always changes both flags together, so this test is true exactly in list
	 * mode; only the list adapter's checkbox mode and checked items are reset here, not the
	 * grid's.
	 */
	public void showDefaultView() {
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		ivEdit.setVisibility(View.VISIBLE);
		ivMode.setVisibility(View.VISIBLE);

		if (isListViewMode || !isDefaultView) {
			hlPhotoListViewFileListAdapter.setCheckboxMode(false);
			hlPhotoListViewFileListAdapter.getCheckedList().clear();
		}

	}

	/**
	 * Turns on selection mode in whichever adapter is visible, chosen by isListViewMode.
	 */
	public void showEditHealderPopWindow() {
		if (hlPhotoListViewFileListAdapter == null || stickyGridAdapter == null) {
			return;
		}

		if (isListViewMode) {

			hlPhotoListViewFileListAdapter.setCheckboxMode(true);
		} else {
			stickyGridAdapter.setCheckboxMode(true);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back finishes the activity and closes the menu.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (morePopWindow != null) {
				morePopWindow.dismiss();
			}
		}
		// The super call still runs, so the default key handling applies to every key, Back
		// included.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the whole window's alpha, from 0.0 (fully transparent) to 1.0 (opaque); for
		// example, 0.5 shows the window at half opacity.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

}
