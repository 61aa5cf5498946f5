/*
 * Shows the contacts stored in a contact file and lets the user restore all of them into the
 * device's contacts. onCreate looks up the FileItem in ParamsCached under the "fileItem" extra. An
 * SMB item is downloaded into the app cache directory and parsed on a worker thread, while a local
 * item is parsed directly. Either path posts the parsed list to chandler as a LOAD_CONTACTS
 * message. The handler binds the list adapter and only then wires the restore-all button, which
 * runs the restore on a worker thread behind a loading dialog.
 */
package com.bellafen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.callback.ActionCallBack;
import com.calberio.contact.HLContact;
import com.calberio.contact.HLContactUtils;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.file.SMBFileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.task.Task;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;
import com.bellafen.adapter.HLContactListAdapter;
import com.bellafen.utils.ToastUtils;

import java.util.List;

public class ContactActivity extends BaseActivity {

	/**
	 * Message code for the message whose obj is the parsed contact list.
	 */
	private static final int LOAD_CONTACTS = 0; 
	private ListView lvContacts;

	/**
	 * Cache directory path with a trailing slash, used both as the download target and as the base
	 * for the parsed file path.
	 */
	private String folderPath;
	
	
	/**
	 * 文件传输服务类
	 */
	TransferService transferService = TransferServiceImpl.getInstance();
	private TextView restoreAll;
	
	/**
	 * Created with the default constructor on the main thread, so messages sent from worker
	 * threads are handled on the UI thread where the views are touched.
	 */
	private Handler chandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_CONTACTS:
				// Captured as final so the restore button works on the same list that the adapter
				// displays.
				final List<HLContact> list=(List<HLContact>)msg.obj;
				lvContacts.setAdapter(new HLContactListAdapter(list, ContactActivity.this));
				
				//restore all contact.
				restoreAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog started here is stopped in onFinished once the restore
						// reports completion.
						LoadingDialog.start(ContactActivity.this, R.string.recovering).show();
						ThreadManager.exec(new Runnable() {
							@Override
							public void run() {
								// Runs inside the worker runnable, so onFinished shows its toast
								// through showToastOnUiThread rather than touching the UI
								// directly.
								HLContactUtils.restoreContact(getContentResolver(), list, new ActionCallBack() {
									@Override
									public void onProcessing(Object result) {
										System.out.println("contact onProcessing ->");
									}
									
									@Override
									public void onFinished(Object result) {
										ToastUtils.showToastOnUiThread(ContactActivity.this, getResources().getString(R.string.recover_end));
										LoadingDialog.stop();
									}
									
									@Override
									public void onException(Exception e) {
										System.out.println("contact exception ->");
									}
								});
							}
						});
						
					}
				});
				
				
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_file_list_popwindow);
		initView();
		String key = getIntent().getStringExtra("fileItem");
		// The extra holds only a key, and the FileItem itself is fetched from the in-memory
		// ParamsCached store.
		final FileItem contactFileItem = (FileItem) ParamsCached.getParams(key);

		folderPath = getCacheDir().getAbsolutePath() + "/";
		if (contactFileItem instanceof SMBFileItem) {
			ThreadManager.exec(new Runnable() {
				@Override
				public void run() {
					// The returned Task is run directly on this worker thread, so the download
					// finishes before the file is parsed on the next line.
					Task downloadFile = transferService.downloadFile(contactFileItem, new LocalFileItem(folderPath),
							false, false);
					downloadFile.run();
					// Reads the file back from the cache directory under the item's own name,
					// which is where the download above placed it.
					List<HLContact> Contacts = HLContactUtils.fileToContacts(folderPath + "/" + contactFileItem.getName());
					Message msg = chandler.obtainMessage(LOAD_CONTACTS, Contacts);
					chandler.sendMessage(msg);
				}
			});

		} else if (contactFileItem instanceof LocalFileItem) {
			// A local item is parsed on the main thread from its path.
			List<HLContact> Contacts = HLContactUtils.fileToContacts(contactFileItem.getPath());
			// Even on the main thread the list is routed through chandler, so adapter binding and
			// button wiring share a single code path.
			Message msg = chandler.obtainMessage(LOAD_CONTACTS, Contacts);
			chandler.sendMessage(msg);
		}

	}

	protected void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// Kept in a field because the handler attaches its click listener only after the contacts
		// are loaded.
		restoreAll = (TextView) findViewById(R.id.contacts_restore_all);
		tvTitle.setText(getResources().getString(R.string.recover_contact));
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvContacts = (ListView) findViewById(R.id.lv_contact_popwindow);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still handed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
