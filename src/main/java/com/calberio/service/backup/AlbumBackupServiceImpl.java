/*
 * Backs up device photo albums to a destination folder as a bound Android service. Once a
 * destination is set and storage read permission is granted, a startup thread does three things:
 * it scans albums into source-to-destination mappings, restores the saved selection and settings
 * from a serialized file, and starts a polling loop that triggers backups while auto backup is on.
 * Each backup runs on a worker thread guarded by a lock. The worker uploads each new file through
 * the transfer service and pushes one shared BackupInfo to observers. Stop, pause and network
 * changes only raise a flag that the worker checks between files.
 */
package com.calberio.service.backup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.calberio.file.FileItem;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.task.Task;
import com.calberio.utils.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AlbumBackupServiceImpl extends Service implements AlbumBackupService {

	/**
	 * Null until setDestFolder is called; scanning, mapping creation and the polling loop all wait
	 * for it or require it.
	 */
	FileItem destFolder = null;
	TransferService transferService = TransferServiceImpl.getInstance();
	// 文件备份用
	List<BackupFolderMapping> backupFileMapping = new CopyOnWriteArrayList<>();
	/**
	 * One shared status object, changed in place and pushed to observers on each change.
	 */
	BackupInfo info = new BackupInfo();
	Boolean autoBackup = false;
	/**
	 * Time the last backup run ended, formatted as yyyy-MM-dd HH:mm:ss, or empty before any run.
	 */
	String lastTime = "";
	/**
	 * 是否自动将已经备份的文件夹删除
	 */
	Boolean delAfterBackup = false;

	/**
	 * Skips notifying when nobody is registered, and hands the current status to observers
	 * whenever one is added.
	 */
	public class BackupObservable extends Observable {
		@Override
		public void addObserver(Observer observer) {
			super.addObserver(observer);
			// A finished run shows as completed only to observers already present; an observer
			// added later sees it as idle.
			if (info.getStatus() == BackupStatus.COMPELETED) {
				info.setStatus(BackupStatus.IDLE);
			}
			notifyObservers(info);
		}

		@Override
		public void notifyObservers(Object data) {
			// setChanged is called only when someone listens, so an update made with no observers
			// is not left pending.
			if (countObservers() > 0) {
				setChanged();
				super.notifyObservers(data);

			}
		}
	}

	@Override
	public void load() {
		// Reads the settings that save writes to the app's external Backup directory.
		File dir = getExternalFilesDir("Backup");
		if (dir.exists()) {
			File file = new File(dir, "album");
			if (file.exists()) {
				FileInputStream fis = null;
				ObjectInputStream is = null;
				boolean success = false;
				try {
					fis = new FileInputStream(file);
					is = new ObjectInputStream(fis);
					BackupConfigure configure = (BackupConfigure) is.readObject();
					autoBackup = configure.autoBackup;
					lastTime = configure.lastTime;
					delAfterBackup = configure.delAfterBackup;
					// Saved paths are matched against allAlbums, so this needs scanAlbums to have
					// filled that list first; a path with no matching album is dropped.
					for (String p : configure.backupPaths) {
						for (BackupFolderMapping m : allAlbums) {
							if (m.getSrcFolder().getPath().equals(p)) {
								// Each call also saves, so the file is rewritten with the restored
								// selection while it is being loaded.
								addBackupMapping(m);
							}
						}
					}
					success=true;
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
						if (is != null) {
							is.close();
						}
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(!success) {
						// An unreadable or incompatible file is deleted, so the next start begins
						// with defaults.
						file.delete();
					}
				}
			}
		}
	}

	@Override
	public void save() {
		// Only source paths are stored; the mappings are rebuilt from allAlbums when loading.
		BackupConfigure configure = new BackupConfigure();
		List<String> backupPaths = new ArrayList<>();
		for (BackupFolderMapping m : backupFileMapping) {
			backupPaths.add(m.getSrcFolder().getPath());
		}
		File dir = getExternalFilesDir("Backup");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "album");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			// Opening the stream truncates the file, so the whole configuration is replaced each
			// time.
			fos = new FileOutputStream(file);
			os = new ObjectOutputStream(fos);
			configure.backupPaths = backupPaths;
			configure.autoBackup = autoBackup;
			configure.lastTime = lastTime;
			configure.delAfterBackup = delAfterBackup;
			os.writeObject(configure);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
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
	public List<BackupFolderMapping> getBackupFolders() {
		return backupFileMapping;
	}

	@Override
	public FileItem getDestFolder() {
		return this.destFolder;
	}

	@Override
	public void addBackupMapping(BackupFolderMapping backupFolderMapping) throws NullPointerException {
		if (backupFolderMapping == null) {
			throw new NullPointerException();
		}
		// Duplicates are skipped by the mapping's equals; settings are saved even when nothing was
		// added.
		if (!backupFileMapping.contains(backupFolderMapping)) {
			backupFileMapping.add(backupFolderMapping);
		}
		save();
	}

	@Override
	public void addAllBackupMapping(List<BackupFolderMapping> sackupFolderMappings) throws NullPointerException {
		if (sackupFolderMappings == null) {
			throw new NullPointerException();
		}
		for (BackupFolderMapping bm : sackupFolderMappings) {
			addBackupMapping(bm);
		}
	}

	@Override
	public void add(FileItem srcFolder) throws NullPointerException {
		// A source that does not exist is reported the same way as a null source.
		if (srcFolder == null || !srcFolder.exist()) {
			throw new NullPointerException("src folder is null");
		}
		if (destFolder == null) {
			throw new NullPointerException("dest folder is null");
		}
		addBackupMapping(covertToMapping(srcFolder));
	}

	private BackupFolderMapping covertToMapping(FileItem srcFolder) throws NullPointerException {
		if (srcFolder == null || !srcFolder.exist()) {
			throw new NullPointerException("src folder is null");
		}
		if (destFolder == null) {
			throw new NullPointerException("dest folder is null");
		}

		// Each album gets a child of the destination named after it; for example, album "Camera"
		// maps to destination child "Camera/".
		return new BackupFolderMapping(srcFolder, getDestFolder().getChildItem(srcFolder.getName() + "/"));
	}

	@Override
	public void addAll(List<FileItem> srcFolders) throws NullPointerException {
		if (srcFolders == null) {
			throw new NullPointerException();
		}
		for (FileItem f : srcFolders) {
			add(f);
		}
	}

	@Override
	public void setBackupMapping(List<BackupFolderMapping> backupFolderMappings) {
		// Replaces the whole selection, saving once for each mapping added.
		backupFileMapping.clear();
		for (BackupFolderMapping bm : backupFolderMappings) {
			addBackupMapping(bm);
		}
	}

	@Override
	public void remove(FileItem srcFolder) {
		if (srcFolder != null) {
			// Matches by path, not identity, and removes every match; the copy-on-write list
			// allows removal during iteration.
			for (BackupFolderMapping m : backupFileMapping) {
				if (m.getSrcFolder().getPath().equals(srcFolder.getPath())) {
					backupFileMapping.remove(m);
				}
			}
			save();
		}
	}

	@Override
	public void removeAll(List<FileItem> srcFolders) {
		if (srcFolders != null) {
			for (FileItem f : srcFolders) {
				remove(f);
			}
		}
	}

	@Override
	public void setDestFolder(FileItem destFolder) throws NullPointerException {
		if (destFolder == null) {
			throw new NullPointerException();
		}

		// A missing destination is created before it is stored.
		if (!destFolder.exist()) {
			destFolder.mkDirs();
		}
		this.destFolder = destFolder;
	}

	/**
	 * Held for the whole worker run; tryLock allows one backup at a time and lets the polling loop
	 * test whether one is running.
	 */
	private Lock backupLock = new ReentrantLock();
	/**
	 * Set by stop and pause, cleared by bakcup; the worker checks it between mappings and before
	 * each file.
	 */
	boolean backupStop = false;

	public void backupThread() {
		ThreadManager.exec(new Runnable() {
			@Override
			public void run() {
				// If a run is already in progress, this call does nothing.
				if (backupLock.tryLock()) {
					try {
					// A stop or pause that came before this thread ran keeps its status.
					if (!backupStop) {
						info.setStatus(BackupStatus.BACKING);
					}
					observale.notifyObservers(info);

					Map<FileItem, FileItem> increaseMap = new HashMap<>();
					int total = 0;
					int cloud = 0;
					int backedupCount = 0;
					for (BackupFolderMapping m : backupFileMapping) {
						// Stopping while counting exits without updating the counts; the finally
						// block still releases the lock.
						if (backupStop) {
							return;
						}
						total += m.getLocalItems().size();
						cloud += m.getCloudItems().size();
						List<FileItem> increasedItems = m.getIncreasedItems();
						for (FileItem f : increasedItems) {
							// Keyed by file, so a file reported by two mappings is uploaded once,
							// to the destination of the last mapping that reported it.
							increaseMap.put(f, m.getDestFolder());
						}
					}
					final int increased = increaseMap.size();
					info.setCloudCount(cloud);
					info.setSrcCount(total);
					info.setIncresedCount(increased);
					info.setProgress(0);
					info.setCurrentFileItem(null);
					observale.notifyObservers(info);

					Iterator<Map.Entry<FileItem, FileItem>> iterator = increaseMap.entrySet().iterator();

					while (iterator.hasNext() && !backupStop) {
						Map.Entry<FileItem, FileItem> next = iterator.next();
						Task uploadFile = transferService.uploadFile(next.getKey(), next.getValue(), false, false);
						backedupCount++;
						cloud++;
						if (!backupStop) {
							info.setStatus(BackupStatus.BACKING);
						}
						info.setCloudCount(cloud);
						info.setSrcCount(total);
						info.setIncresedCount(increased - backedupCount);
						// Progress is set before each upload; with 3 new files it reads 33, 66,
						// then 100 as each one starts. The loop body runs only when increased is
						// at least 1.
						info.setProgress(backedupCount * 100 / increased);
						info.setCurrentFileItem(next.getKey());
						observale.notifyObservers(info);
						// The upload runs synchronously on this worker, so a stop takes effect
						// only after the current file.
						uploadFile.run();
					}

					// Refreshing lets the recount in updateBackupInfo include the files just
					// uploaded.
					for (BackupFolderMapping m : backupFileMapping) {
						m.refresh();
					}
					// 获取当前时间
					lastTime = getCurrentTime();
					info.setLastTime(lastTime);
					if (!backupStop) {
						updateBackupInfo(BackupStatus.COMPELETED);
					} else {
						// After a stop or pause, the status set by that call is kept and the
						// counts are recounted.
						updateBackupInfo(info.getStatus());
					}
					} finally {
						backupLock.unlock();
					}
				}
			}
		});
	}

	private String getCurrentTime() {
		long currentTimeMillis = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = new Date(currentTimeMillis);
		String t1 = sdf.format(d1);
		return t1;
	}

	/**
	 * Recounts totals across all mappings, resets progress, then pushes the result.
	 */
	private void updateBackupInfo(BackupStatus status) {
		int total = 0;
		int cloud = 0;
		int increased = 0;
		for (BackupFolderMapping m : backupFileMapping) {
			total += m.getLocalItems().size();
			cloud += m.getCloudItems().size();
			increased += m.getIncreasedItems().size();
		}

		info.setStatus(status);
		info.setAuto(autoBackup);
		info.setCloudCount(cloud);
		info.setSrcCount(total);
		info.setIncresedCount(increased);
		info.setProgress(0);
		info.setLastTime(lastTime);
		
		observale.notifyObservers(info);
	}

	@Override
	public void bakcup() {
		// The status is set at once, so observers update before the worker thread starts.
		backupStop = false;
		info.setStatus(BackupStatus.BACKING);
		observale.notifyObservers(info);
		backupThread();
	}

	public void autoBackupThread() {
		ThreadManager.exec(new Runnable() {
			@Override
			public void run() {

				while (true) {
					// Each pass refreshes mappings only until it finds one with new files.
					if (autoBackup && destFolder != null) {
						int increased = 0;
						for (BackupFolderMapping m : backupFileMapping) {
							m.refresh();
							increased += m.getIncreasedItems().size();
							if (increased > 0) {
								break;
							}
						}
						// Taking and at once releasing the lock checks that no backup is running;
						// bakcup then starts one.
						if (increased > 0 && autoBackup && backupLock.tryLock()) {
							backupLock.unlock();
							backupStop = false;
							bakcup();
						}
					}
					synchronized (autoBackup) {
						try {
							// The loop checks again at most every 5 seconds.
							autoBackup.wait(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			}
		});
	}

	@Override
	public void setDelAfterBacked(boolean isTrue) {
		delAfterBackup = isTrue;
		save();
	}

	@Override
	public boolean isDelAfterBecked() {
		return delAfterBackup;
	}

	@Override
	public void setAutoBackup(boolean isAuto) {
		this.autoBackup = isAuto;

		info.setAuto(autoBackup);
		observale.notifyObservers(info);
		synchronized (autoBackup) {
			autoBackup.notify();
		}
		save();
	}

	@Override
	public boolean isAutoBackup() {
		return autoBackup;
	}

	@Override
	public boolean stop() {
		// Only raises the flag and reports stopped; an upload in progress still finishes.
		backupStop = true;
		info.setStatus(BackupStatus.STOPED);
		observale.notifyObservers(info);
		return true;
	}

	@Override
	public boolean hasBackupFolderSetted() {
		return !backupFileMapping.isEmpty();
	}

	Observable observale = new BackupObservable();

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i("backup", "album service onCreate ->");

		ThreadManager.exec(new Runnable() {
			@Override
			public void run() {
				// Polls every 100 ms until a destination is set and permission is granted.
				while (getDestFolder() == null || !hasStoragePermission()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				scanAlbums();
				autoBackupThread();
				Log.i("backup", "scan albums");
			}
		});
	}

	/**
	 * Every album found on the device as a mapping, selected or not; filled by scanAlbums.
	 */
	List<BackupFolderMapping> allAlbums = new ArrayList<>();

	@Override
	public synchronized List<BackupFolderMapping> scanAlbums() {
		Log.i("backup", "backup thread id ->" + Thread.currentThread().getId());
		// A nonempty list is returned as it is, so later calls do not rescan.
		if (!allAlbums.isEmpty()) {
			return allAlbums;
		}
		// Without permission an empty list is returned at once; this loop never repeats.
		while(!hasStoragePermission()) {
			return allAlbums;
		}
		List<FileItem> scanAlbums = AlbumUtils.scanAlbums(getContentResolver());
		// Blocks the caller in 100 ms steps until a destination exists, since mappings are built
		// from it.
		while (getDestFolder() == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		allAlbums.clear();
		for (FileItem f : scanAlbums) {
			try {
				// covertToMapping throws for an album folder that does not exist, and that album
				// is skipped.
				BackupFolderMapping covertToMapping = covertToMapping(f);
				if (covertToMapping == null)
					continue;
				allAlbums.add(covertToMapping);
			} catch (Exception e) {
			}
		}
		// Loading comes after the album list is built, because saved paths are matched against it.
		load();
		updateBackupInfo(BackupStatus.IDLE);

		return allAlbums;
	}

	public class NetworkConnectChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any Wi-Fi state change or network state change pauses a running backup.
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				pause();
			}

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				pause();
			}
		}
	}

	/**
	 * Works like stop but reports paused; the worker ends after the current file.
	 */
	public void pause() {
		backupStop = true;
		info.setStatus(BackupStatus.PAUSED);
		observale.notifyObservers(info);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Gives bound clients the service and its observable.
	 */
	public class BackupBinder extends Binder {
		public AlbumBackupService getBackupService() {
			return AlbumBackupServiceImpl.this;
		}

		public Observable getBackupServiceObservable() {
			return AlbumBackupServiceImpl.this.observale;
		}
	}

	Binder binder = new BackupBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean hasStoragePermission() {
		// Only read access to external storage is checked.
		int checkSelfPermission = ContextCompat.checkSelfPermission(AlbumBackupServiceImpl.this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		return checkSelfPermission == PackageManager.PERMISSION_GRANTED;
	}
}
