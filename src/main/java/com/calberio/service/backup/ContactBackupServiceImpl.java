/*
 * Backs up the device's contacts to a remote folder and reports progress to observers. onCreate
 * starts two worker threads. One loads the saved settings, waits for READ_CONTACTS permission,
 * scans local contacts, waits for a destination folder and then reads the newest cloud file. The
 * other polls every five seconds for an automatic backup. A backup scans contacts, writes them to
 * a cache file, uploads it through TransferService, deletes the local copy and reloads the newest
 * cloud file. Shared state lives in allContacts, cloudContacts and one BackupInfo instance, and
 * the lock keeps backups from overlapping.
 */
package com.calberio.service.backup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.ContextCompat;

import com.calberio.contact.HLContact;
import com.calberio.contact.HLContactUtils;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.nassdk.R;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.task.Task;
import com.calberio.utils.HLToastUtil;
import com.calberio.utils.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ContactBackupServiceImpl extends Service implements ContactBackupService<HLContact>{
	/**
	 * Newest file found in the destination folder by the last getCloudAllContact call; the polling
	 * thread reloads the cloud list when this file no longer exists.
	 */
	private FileItem lastContactFileItem;
	TransferService transferService = TransferServiceImpl.getInstance();
	/**
	 * Remote folder for uploads and downloads; it stays null until setDestFolder is called, and
	 * the loader thread in onCreate waits in 500 ms steps until it is set.
	 */
	FileItem destFileItem = null;
	
	/**
	 * Both lists are replaced as a whole (clear then addAll) while holding the list's own monitor,
	 * so a reader that syncs on it never sees a half-filled list; updateInfo reports their sizes
	 * as counts.
	 */
	List<HLContact> allContacts = Collections.synchronizedList(new LinkedList<HLContact>());
	List<HLContact> cloudContacts = Collections.synchronizedList(new LinkedList<HLContact>());
	/**
	 * Saved by save and restored by load through ContactBackupConfigure.
	 */
	Boolean autoBackup = false;
	String lastTime = "";
	/**
	 * Shows the missing-permission toast on the thread that created the service; worker threads
	 * send message 0 when scanAllContact returns null.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				HLToastUtil
						.createToast(
								ContactBackupServiceImpl.this,
								getResources().getString(
										R.string.no_contacts_permissions))
						.show();
			}
		}
		
	};
	
	/**
	 * tryLock lets only one backup run at a time. Separately, the polling thread waits on this
	 * object's monitor and setAutoBackup calls notify on it.
	 */
	Lock lock  = new ReentrantLock();
	
	/**
	 * The same instance is passed to observers on every notify, so they see its fields as they are
	 * at that moment.
	 */
	BackupInfo info = new BackupInfo();
	
	Observable observale = new ContactBackupObservable();
	
	Binder binder = new ContactBackupBinder();
	
	public class ContactBackupBinder extends Binder{
		public ContactBackupService getBackupService() {
			return ContactBackupServiceImpl.this;
		}

		public Observable getBackupServiceObservable() {
			return ContactBackupServiceImpl.this.observale;
		}
	}

	/**
	 * Form written to disk by save; the fixed serialVersionUID keeps files written by save
	 * readable by load while the fields stay compatible.
	 */
	static class ContactBackupConfigure implements Serializable{

		private static final long serialVersionUID = 2933452274183229570L;
		Boolean autoBackup;
		String lastTime = "";
	}
	
	public class ContactBackupObservable extends Observable{
		@Override
		public void addObserver(Observer o) {
			super.addObserver(o);
			// A new observer gets the current info right away, but a COMPELETED status is first
			// changed to IDLE, so only observers registered at completion see it.
			if (info.getStatus() == BackupStatus.COMPELETED) {
				info.setStatus(BackupStatus.IDLE);
			}
			notifyObservers(info);
		}
		
		@Override
		public void notifyObservers(Object data) {
			// java.util.Observable delivers only after setChanged; setting it here makes every
			// call deliver, and it is skipped when nobody is listening.
			if (this.countObservers() > 0) {
				setChanged();
				super.notifyObservers(data);
			}
		}
	}
	
	/**
	 * If the config file exists but cannot be read or cast, the finally block deletes it. The
	 * fields then keep their defaults until the next save rewrites the file.
	 */
	public void load() {
		File dir = getExternalFilesDir("Backup");
		boolean isLoadSuccess =false;
		if (dir.exists()) {
			File frame = new File(dir, "contact");
			if (frame.exists()) {
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try {
					fis = new FileInputStream(frame);
					ois = new ObjectInputStream(fis);
					ContactBackupConfigure config = (ContactBackupConfigure) ois
							.readObject();
					autoBackup = config.autoBackup;
					lastTime = config.lastTime;
					isLoadSuccess = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (ois != null) {
							ois.close();
						}
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(!isLoadSuccess){
						frame.delete();
					}
				}
			}
		}
	}
	
	/**
	 * Overwrites the whole config file with the current autoBackup and lastTime; if the file
	 * cannot be created, nothing is written.
	 */
	public void save() {
		File dir = getExternalFilesDir("Backup");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		File frame = new File(dir, "contact");
		
		if (!frame.exists())
			try {
				frame.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			ContactBackupConfigure config = new ContactBackupConfigure();
			config.autoBackup = autoBackup;
			config.lastTime = lastTime;
			fos = new FileOutputStream(frame);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(config);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public List<HLContact> scanAllContact() {
		//当没有通讯录权限时，直接返回
		
		//获取当前应用程序的ContentResolver
		List<HLContact> hlcontacts = new ArrayList<HLContact>();
		ContentResolver contentResolver = getContentResolver();
		// With no resolver, no READ_CONTACTS permission or a null query cursor this returns null,
		// which callers treat as missing permission.
		if(contentResolver==null||!hasPersiomiss()){
			return null;
		}
		//获取查询Cursor
		Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, null,
				null, null, null);
		
		if(cursor == null){
			return null;
		}
		// 是否有下一个
		if (cursor.moveToFirst()) {
			// Column indexes are looked up once, before the loop over rows.
			int idColumnIndex = cursor
					.getColumnIndex(ContactsContract.Contacts._ID);
			
			int nameColumnIndex = cursor
					.getColumnIndex(Contacts.DISPLAY_NAME);

			int count = cursor.getCount();
			// The total is recorded only while backing up, so progress can be computed against it
			// below.
			if (info.getStatus() == BackupStatus.BACKING) {
				info.setSrcCount(count);
			}
			do {
				// 构建联系人对象
				HLContact hlcontact = new HLContact();
				String contactId = cursor.getString(idColumnIndex);
				hlcontact.setContactId(contactId);
				String name = cursor.getString(nameColumnIndex);
				hlcontact.setName(name);
				int phoneColumnIndex = cursor
						.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
				int hasPhoneNum = cursor.getInt(phoneColumnIndex);
				// 有没有电话号码
				if (hasPhoneNum > 0) {
					// 获得这个ID的联系人的电话号码
					Cursor phones = contentResolver.query(
							android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=" + contactId, null, null);
					// The array has one slot per phone row and is filled in cursor order, so i
					// stays within its length.
					String[] phoneNums = new String[phones.getCount()];
					//是否有下一个
					if(phones.moveToFirst()){
						int i = 0;
						do {
							int phoneColumnDataIndex = phones
									.getColumnIndex(Phone.NUMBER);
							String phoneNum = phones
									.getString(phoneColumnDataIndex);
							phoneNums[i] = phoneNum;
							i++;
						} while (phones.moveToNext());
					}
					phones.close();
					hlcontact.setPhones(phoneNums);
				}
				Cursor emails = contentResolver
						.query(android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								android.provider.ContactsContract.CommonDataKinds.Email.CONTACT_ID
										+ "=" + contactId, null, null);
				// A fresh cursor sits before the first row, so moveToNext also visits the first
				// row; contacts without emails never get setEmails called.
				if (emails.getCount() > 0) {
					int emailColumnDateIndex = emails.getColumnIndex(Email.DATA);
					String[] emailAddrs = new String[emails.getCount()];
					int emailItem = 0;
					while (emails.moveToNext()) {
						String emailAddr = emails.getString(emailColumnDateIndex);
						emailAddrs[emailItem] = emailAddr;
						emailItem++;
					}
					hlcontact.setEmails(emailAddrs);
				}
				emails.close();
				hlcontacts.add(hlcontact);
				info.setAuto(autoBackup);
				// Progress is a whole percentage: with 250 source contacts and 50 added,
				// 50*100/250 = 20; with 7 and 3, integer division gives 42.
				if (info.getStatus() == BackupStatus.BACKING) {
					info.setCloudCount(hlcontacts.size());
					if (info.getSrcCount() > 0) {
						int p = (info.getCloudCount() * 100) / info.getSrcCount();
						info.setProgress(p);
					}
					observale.notifyObservers(info);
				} else if (info.getStatus() == BackupStatus.LOADING) {
					info.setSrcCount(hlcontacts.size());
					observale.notifyObservers(info);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return hlcontacts;
	}

	/*
	 * 是否有操作通讯录权限
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean hasPersiomiss() {
		Context context = this;
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	@Override
	public List<HLContact> getCloudAllContact() {
		// Picks the file with the largest lastModified, starting from the first entry; on ties the
		// earlier entry is kept. An empty folder leaves lastContactFileItem null and returns null.
		if (getDestFolder() != null) {
			lastContactFileItem = null;
			List<FileItem> fileItems = destFileItem.listFiles(false);
			if(fileItems.size()>0){
				lastContactFileItem = fileItems.get(0);
			}
			for (FileItem fileItem : fileItems) {
				if(fileItem.lastModified()> lastContactFileItem.lastModified()){
					lastContactFileItem = fileItem;
				}
			}
			//获取最新的联系人文件，并且下载到本地
			if(lastContactFileItem != null){
				// run() executes the download on the calling thread, so the file is in the cache
				// directory before it is parsed by name.
				Task task = transferService.downloadFile(lastContactFileItem, new LocalFileItem(getExternalCacheDir()), false, false);
				task.run();//此处因为是线程任务，因此使用run方式获取到结果
				String filePath = getExternalCacheDir().getAbsolutePath() + "/"+lastContactFileItem.getName();
				return HLContactUtils.fileToContacts(filePath);
			}
		}
		return null;
	}
	
	
	/**
	 * Returns at once if another backup holds the lock. Every path that takes the lock unlocks it
	 * before returning, and only the success path sets lastTime and COMPELETED.
	 */
	private void startContactBackup(){
		ThreadManager.exec(new Runnable(){

			@Override
			public void run() {
				if(lock.tryLock()){
					info.setStatus(BackupStatus.BACKING);
					//获取本地所有联系人
					List<HLContact> list = scanAllContact();
					if(list == null){
						handler.sendEmptyMessage(0);
						updateInfo(BackupStatus.STOPED);
						lock.unlock();
						return;
					}
					//将本地所有联系人转换为文件，存放到缓存
					File file = getExternalCacheDir();
					// The millisecond timestamp keeps names of separate backups from colliding.
					String filePath = file.getAbsolutePath() + "/contact_"+System.currentTimeMillis() + ".hlc";
					HLContactUtils.contactsToFile(list, filePath);
					//将联系人文件上传到云端
					Task task = transferService.uploadFile(new LocalFileItem(filePath), getDestFolder(),false,false);
					task.run();
					LocalFileItem localFileItem = new LocalFileItem(filePath);
					localFileItem.detele();	//删除本地的中间文件
					// Reloaded after the upload so cloudContacts reflects the newest file now in
					// the folder.
					List<HLContact> cloudList = getCloudAllContact();
					if(cloudList != null){
						synchronized (cloudContacts) {
							cloudContacts.clear();
							cloudContacts.addAll(cloudList);
						}
					}
					if (list != null) {
						synchronized (allContacts) {
							allContacts.clear();
							allContacts.addAll(list);
						}
					}
					lastTime = getCurrentTime();
					updateInfo(BackupStatus.COMPELETED);
					lock.unlock();
				}
			}
			
		});
	}
	
	private String getCurrentTime() {
		long time = System.currentTimeMillis();
		// A new SimpleDateFormat is created on each call because instances are not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = new Date(time);
		String t = format.format(d1);
		return t;
	}
	
	@Override
	public void backup() {
		startContactBackup();
	}
	
	/**
	 * Runs forever. Each pass first reloads the cloud list if the last cloud file has vanished. It
	 * then backs up only when local contacts outnumber cloud contacts: 120 local against 118 in
	 * the cloud starts a backup, but 118 against 118 does not. So deleting contacts alone never
	 * starts a backup.
	 */
	private void autoContactBackup(){
		ThreadManager.exec(new Runnable(){

			@Override
			public void run() {
				while(true){
					//如果上次的文件已经被删除，则重新获取一次联系人文件
					if(lastContactFileItem != null && !lastContactFileItem.exist()){
						List<HLContact> cloudList = getCloudAllContact();
						synchronized (cloudContacts) {
							cloudContacts.clear();
							if(cloudList != null){
								cloudContacts.addAll(cloudList);
							}
						}
						updateInfo(info.getStatus());
					}
					//当开启了自动备份且有通讯录权限
					if(autoBackup && hasPersiomiss()){
						List<HLContact> cloudList = getCloudAllContact();
						synchronized (cloudContacts) {
							cloudContacts.clear();
							if(cloudList != null){
								cloudContacts.addAll(cloudList);
							}
						}
						int localCount = HLContactUtils.getContactsCount(getContentResolver());
						//当本次扫描联系人数大于云端联系人数,且自动备份已开启时，进行备份操作
						if(localCount > cloudContacts.size() && autoBackup){
							startContactBackup();
						}
					}
					//每隔五秒检查一次自动备份联系人
					synchronized (lock) {		//这个方式执行后会进入wait状态
						try {
							lock.wait(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
			
		});
	}

	@Override
	public void setAutoBackup(boolean autoBackup) {
		// Only enabling wakes the polling thread; disabling takes effect on its next check.
		// Observers are then updated and the setting is saved.
		this.autoBackup = autoBackup;
		if(autoBackup){
			synchronized (lock) {
				lock.notify();//唤醒自动备份线程
			}
		}
		updateInfo(info.getStatus());
		save();
	}

	@Override
	public FileItem getDestFolder() {
		return destFileItem;
	}

	@Override
	public void setDestFolder(FileItem fileItem) {
		destFileItem = fileItem; 
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind gets a new binder, and every binder leads to the same service and observable.
		return new ContactBackupBinder();
	}
	
	/**
	 * Counts are overwritten with the list sizes, replacing any progress counts set during a scan.
	 */
	private void updateInfo(BackupStatus status) {
		info.setAuto(autoBackup);
		info.setStatus(status);
		info.setSrcCount(allContacts.size());
		info.setCloudCount(cloudContacts.size());
		info.setLastTime(lastTime);
		observale.notifyObservers(info);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ThreadManager.exec(new Runnable() {
			@Override
			public void run() {
				info.setStatus(BackupStatus.LOADING);
				load();
				// Keeps notifying observers with LOADING every 500 ms until READ_CONTACTS is
				// granted.
				while (!hasPersiomiss()) {
					// 这里一直循环等待用户选择权限
					observale.notifyObservers(info);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 加载本地联系人
				List<HLContact> list = scanAllContact();
				if (list != null) {
					synchronized (allContacts) {
						allContacts.clear();
						allContacts.addAll(list);
					}
					// Waits here because getCloudAllContact needs a destination folder to list.
					while (getDestFolder() == null) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					//获取备份联系人
					List<HLContact> cloudList = getCloudAllContact();
					synchronized (cloudContacts) {
						cloudContacts.clear();
						if (cloudList != null) {
							cloudContacts.addAll(cloudList);
						}
					}
					updateInfo(BackupStatus.IDLE);
				}else{
					handler.sendEmptyMessage(0);
					updateInfo(BackupStatus.STOPED);
				}
			}
		});
		// Starts the polling thread right away, alongside the loader; it does nothing until
		// autoBackup is true, which load may set.
		autoContactBackup();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
