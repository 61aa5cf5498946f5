/*
 * Lets the user choose a mounted disk on the current NAS device as the destination for moving or
 * copying a list of files. onCreate takes the file list and the search page from ParamsCached
 * through intent keys, reads the copy flag and shows a loading dialog. onResume asks the current
 * device for its mounted disks. The callback posts message 1 with the disk list or message 2 with
 * an error text, and the handler stops the dialog and then fills the list or shows a toast.
 * Tapping a disk stores the disk, file list, this activity and the search page in ParamsCached,
 * then starts SelectDirectoryActivity with their keys and the copy flag.
 */
package com.bellafen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.adapter.HLBaseAdapter;
import com.calberio.device.api.Device;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.ParamsCached;
import com.calberio.view.LoadingDialog;

import java.util.List;

/**
 * 移动文件
 *
 */
public class CutToActivity extends BaseActivity {

	private ListView lvDevice;
	private ImageView ivBack;

	private List<FileItem> fileItemList;

	/**
	 * Not used on this page, only handed on to SelectDirectoryActivity through ParamsCached.
	 */
	private SearchActivity searchActivity;

	/**
	 * True means copy and false means move.
	 */
	private boolean isCopy;

	/**
	 * Runs on the main thread; message 1 carries the mounted-disk list from the device callback,
	 * message 2 the error text when the disks could not be read.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				LoadingDialog.stop();
				// The device callback's result object is taken to be a List of Disk.
				List<Disk> disks = (List<Disk>) msg.obj;
				lvDevice.setAdapter(new SelectRootDeviceAdapter(disks, CutToActivity.this));

				break;
			case 2:
				LoadingDialog.stop();
				// msg.obj is the resolved error string prepared in the device callback.
				Toast.makeText(CutToActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_to);

		initView();

		String checkList = getIntent().getStringExtra("checkList");
		fileItemList = (List<FileItem>) ParamsCached.getParams(checkList);

		// Defaults to false, meaning move, when the "copyto" extra is absent.
		isCopy = getIntent().getBooleanExtra("copyto", false);

		// 取出搜索页面，用于传至文件选择目录页面
		String search_activity = getIntent().getStringExtra("search_activity");
		searchActivity = (SearchActivity) ParamsCached.getParams(search_activity);

		// Any dialog started earlier through LoadingDialog is stopped before a new loading dialog
		// is shown.
		LoadingDialog.stop();
		LoadingDialog.start(CutToActivity.this, R.string.loading).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the disk list is fetched again after returning from
		// SelectDirectoryActivity. With no current device, no request is made and the handler is
		// never called.
		NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
		if (nas != null) {
			nas.getMountedDisk(new HlinkCallBack() {
				@Override
				public void success(Object result) {
					// Results are passed through the handler so the adapter is set on the main
					// thread.
					Message msg = handler.obtainMessage(1, result);
					handler.sendMessage(msg);
				}

				@Override
				public void exception(Exception exception) {
					// The string is resolved here and carried as msg.obj, so the handler only has
					// to display it.
					handler.sendMessage(handler.obtainMessage(2, getResources().getString(R.string.get_disk_exception)));
				}

				@Override
				public void error(Object error) {
					handler.sendMessage(handler.obtainMessage(2, getResources().getString(R.string.get_disk_error)));

				}
			}, false);
		}
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		lvDevice = (ListView) findViewById(R.id.lv_device);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class SelectRootDeviceAdapter extends HLBaseAdapter {

		public SelectRootDeviceAdapter(List<Disk> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a new row is inflated only when convertView is null,
			// otherwise the cached holder is taken from the view's tag.
			ViewHolder mHolder = null;
			final Disk disk = (Disk) getList().get(position);
			if (convertView == null) {
				convertView = View.inflate(CutToActivity.this, R.layout.root_device_item, null);
				mHolder = new ViewHolder();
				mHolder.rlDevice = (RelativeLayout) convertView.findViewById(R.id.rl_device);
				mHolder.tvDeviceSize = (TextView) convertView.findViewById(R.id.tv_device_size);
				mHolder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
				mHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pro_progressbar);
				mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			mHolder.progressBar.setProgress(disk.getProgress());
			mHolder.tvDeviceName.setText(disk.getName());
			// Displays used over total, for example "1.2G/500G" when those are the disk's
			// human-readable sizes.
			mHolder.tvDeviceSize.setText(disk.getUsedHumanSize() + "/" + disk.getTotalHumanSize());
			// Hidden because a disk is chosen with a single tap on the row, not by checking it.
			mHolder.checkBox.setVisibility(View.GONE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CutToActivity.this, SelectDirectoryActivity.class);
					// Each tap stores fresh entries and passes only their keys as extras. This
					// activity is passed too, so the next page can refer back to it.
					String disks = ParamsCached.putPrams(disk);
					intent.putExtra("disk", disks);

					String prams = ParamsCached.putPrams(fileItemList);
					intent.putExtra("clist", prams);

					String cutActivity = ParamsCached.putPrams(CutToActivity.this);
					intent.putExtra("cutactivity", cutActivity);

					String search = ParamsCached.putPrams(searchActivity);
					intent.putExtra("searchActivity", search);

					// The copy flag travels under the key "copyd" here, unlike the "copyto" key
					// this activity reads.
					intent.putExtra("copyd", isCopy);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	private static class ViewHolder {
		private RelativeLayout rlDevice;// 格子
		private TextView tvDeviceName;// 设备名称
		private TextView tvDeviceSize; // 设备大小
		private ProgressBar progressBar;
		private CheckBox checkBox;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. Returning true marks every key event as handled, so other
		// keys are not passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	private Device dev = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading dialog in case it is still showing when the activity is destroyed.
		LoadingDialog.stop();
	}

}
