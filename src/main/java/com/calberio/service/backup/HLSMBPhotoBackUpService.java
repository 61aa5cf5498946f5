/*
 * Runs as an Android service that uploads new image, media and audio files from chosen local
 * folders to matching folders on a network share. onStartCommand restores the saved base path and
 * folder list, then starts a polling thread that, about every 30 seconds, recounts local,
 * backed-up and new files through the folder beans, reports the counts to the callback, and starts
 * a backup run when auto backup is on and new files exist. A run uploads each new file in turn and
 * reports progress through one shared progress object. The isStop flag is read between files.
 * Setting the folder list saves the local paths, so the next start can rebuild the list.
 */
package com.calberio.service.backup;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.calberio.HlinkCallBack;
import com.calberio.file.FileItem;
import com.calberio.file.HLBackup;
import com.calberio.file.HLBackup.BackUpStatus;
import com.calberio.file.LocalFileItem;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.task.Task;
import com.calberio.task.TaskState;
import com.calberio.utils.InputUtil;
import com.calberio.utils.OutputUtil;
import com.calberio.utils.PrefUtils;
import com.calberio.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 从pad/平板备份到路由器
 */
public class HLSMBPhotoBackUpService extends Service implements HLBackUpService {

	private List<PhotoBackUpFileItemBean> photoBackupMpList = new ArrayList<PhotoBackUpFileItemBean>();
	private List<FileItem> localBackupFileItems;
	/**
	 * One progress object is reused and changed by both the polling thread and backup runs, so
	 * every callback receives this same instance.
	 */
	private BackUpProgressBean bpb = new BackUpProgressBean();
	private HLBackup.BackUpStatus state = BackUpStatus.idle;
	private boolean deleteAfterBacked = false;
	private boolean isAutoBackUp;
	private TransferService transferService;
	private String backupBasePath = "";
	/**
	 * Read by a run before each file, so a stop takes effect between uploads, not during one.
	 */
	private boolean isStop = false;
	HlinkCallBack backupCallBack;
	/**
	 * The three counters are written only by syncBackupInfomation; backup runs and getters read
	 * the values from the last poll.
	 */
	private int totalCount = 0;
	private int cloudCount = 0;
	private int increaseCount = 0;

	private Thread backupThread;

	/**
	 * Held for a whole backup run, whichever thread started it, so runs queue instead of
	 * interleaving.
	 */
	private final Object backupLock = new Object();

	/**
	 * 可以通过Binder获取Service对象，HLSMBPhotoBackUpService 是Service对象
	 */
	public class HLSMBBinder extends Binder {
		/**
		 * Hands bound clients this service instance, so they call its methods directly.
		 */
		public HLSMBPhotoBackUpService getService() {
			return HLSMBPhotoBackUpService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without a saved base path the service does nothing; returning early here skips loading
		// saved folders and the polling thread.
		backupBasePath = PrefUtils.getString(this, "baseBackUpPath", null);
		if (backupBasePath == null)
			return START_NOT_STICKY;
		transferService = TransferServiceImpl.getInstance();
		InputUtil<String> iu = new InputUtil<>();
		List<String> checkList = iu.readListFromLocal(this, BACKUP_PHOTO_SAVE_PATH);
		if ((checkList != null) && (checkList.size() != 0)) {
			List<PhotoBackUpFileItemBean> savedList = getSavedListPath(checkList, backupBasePath);
			setPhotoBackUpFileItemBean(savedList);
		}
		autoBackUpThreadStart();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 必须实现的方法，返回一个Binder对象给Activiyt操作
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new HLSMBBinder();
	}

	public HlinkCallBack getHcb() {
		return backupCallBack;
	}

	public void setHcb(HlinkCallBack hcb) {
		this.backupCallBack = hcb;
	}

	private Runnable getBbackupRunnable() {

		Runnable backupRunnable = new Runnable() {

			// 备份的逻辑
			@Override
			public void run() {
				// All runs share one lock held for the whole run, so two runs never overlap.
				synchronized (backupLock) {
					// 已经在备份就不再执行了.
					if (getBackUpState() == BackUpStatus.Running) {
						return;
					}
					// These counts come from the last poll. If no poll has run yet, they are still
					// 0, so the run ends idle at once.
					int incresedCopy = getIncreaseCount();
					int totalCopy = getLocalTotalCount();
					int cloudCopy = getCloudCount();
					// Besides skipping empty runs, this return keeps the divisor in the percent
					// formulas below from being zero.
					if (incresedCopy == 0) {
						setBackUpState(BackUpStatus.idle);
						return;
					}

					int incresedTotalPtotoSize = incresedCopy;
					// 通知客户端，开始备份
					setBackUpState(BackUpStatus.Running);
					{
						// 通知客户端
						bpb.setNewsCount(incresedCopy);
						bpb.setCloudCount(cloudCopy);
						bpb.setLocalCount(totalCopy);
						bpb.setCurrentFileItem(null);
						bpb.setStatus(getBackUpState());
						bpb.setAutoBckUp(getAutoBackUpToggle());
						// This first report always gives 0 percent, because nothing has been
						// subtracted yet: with 4 new files, (4 - 4) * 100 / 4 = 0.
						int percent = (incresedTotalPtotoSize - incresedCopy) * 100
								/ incresedTotalPtotoSize;
						bpb.setProgress(percent);
						if (backupCallBack != null) {
							backupCallBack.success(bpb);
						}
					}

					// The outer loop has no stop check, so after a stop every remaining folder
					// still reaches refresh(); only its upload loop is skipped.
					for (int i = 0; i < photoBackupMpList.size(); i++) {
						PhotoBackUpFileItemBean albumBackUpFileItemBean = photoBackupMpList.get(i);
						List<FileItem> localIncreasedFileItems = albumBackUpFileItemBean
								.getLocalIncreasedFileItems();

						for (int j = 0; (j < localIncreasedFileItems.size()) && (!isStop); j++) {

							FileItem item = localIncreasedFileItems.get(j);
							Task task = transferService.uploadFile(item,
									albumBackUpFileItemBean.getDeviceFileItem(), false, false);

							// 通知客户端
							bpb.setNewsCount(incresedCopy);
							bpb.setCloudCount(cloudCopy);
							bpb.setLocalCount(totalCopy);
							bpb.setCurrentFileItem(item);
							bpb.setStatus(getBackUpState());
							bpb.setAutoBckUp(getAutoBackUpToggle());

							// The percent trails the file being sent. With 4 new files, after one
							// upload incresedCopy is 3, so this gives (4 - 3) * 100 / 4 = 25.
							int percent = (incresedTotalPtotoSize - incresedCopy) * 100
									/ incresedTotalPtotoSize;
							bpb.setProgress(percent);
							if (backupCallBack != null) {
								backupCallBack.success(bpb);
							}

							// Upload runs synchronously on this thread, so progress and delete
							// happen after it returns; counters move whatever the result, and only
							// a finished upload lets the local file be deleted.
							task.run();
							incresedCopy--;
							cloudCopy++;

							bpb.setNewsCount(incresedCopy);
							bpb.setCloudCount(cloudCopy);
							// 通知完成
							if (backupCallBack != null) {
								backupCallBack.success(bpb);
							}
							if (getDeleteToggleState() && task.getTaskState() == TaskState.TASK_STATE_FINISH) {
								item.detele();
							}
						}
						// 增量刷新
						albumBackUpFileItemBean.refresh();
					}

					// stopBackUp already set Interrupted, but a run that had not yet been stopped
					// finishes here and overwrites the state with Finished.
					if (isStop) {
						setBackUpState(BackUpStatus.Interrupted);
					} else {
						setBackUpState(BackUpStatus.Finished);
					}
					
					// 通知完成
					bpb.setStatus(getBackUpState());
					if (backupCallBack != null) {
						backupCallBack.success(bpb);
					}

				}
			}
		};

		return backupRunnable;
	}

	@Override
	public void backUp(HlinkCallBack hcb) {
		setHcb(hcb);
		// Clears any earlier stop, so a manual backup can start after stopBackUp or after auto
		// backup was turned off.
		isStop = false;
		ThreadManager.exec(getBbackupRunnable());
	}

	@Override
	public void stopBackUp() {
		isStop = true;
		setBackUpState(BackUpStatus.Interrupted);
	}

	public void setBackUpState(BackUpStatus state) {
		this.state = state;
	}

	@Override
	public BackUpStatus getBackUpState() {
		return state;
	}

	@Override
	public List<PhotoBackUpFileItemBean> getPhotoBackUpFileItemBean() {
		return photoBackupMpList;
	}

	@Override
	public void setPhotoBackUpFileItemBean(List<PhotoBackUpFileItemBean> pb) {
		// Fills the existing list instead of replacing it, so lists already handed out by the
		// getter see the new folders.
		photoBackupMpList.clear();
		photoBackupMpList.addAll(pb);

		if (localBackupFileItems == null) {
			localBackupFileItems = new ArrayList<FileItem>();
		}
		localBackupFileItems.clear();
		for (int i = 0; i < pb.size(); i++) {
			localBackupFileItems.add(pb.get(i).getLocalFileItem());
		}

		// Only the local paths are saved; on restart, getSavedListPath rebuilds each device folder
		// from the current base path.
		List<String> checkPathList = getLocalAlbumPath(pb);
		OutputUtil<String> ou = new OutputUtil<String>();
		ou.writeListToLocal(this, BACKUP_PHOTO_SAVE_PATH, checkPathList);
	}

	/**
	 * 由保存的本地路径字符串创建备份项.
	 * 
	 * @param listPath
	 *            ,字符串list
	 * @param baseBackUpPath
	 *            ,远程备份基础路径
	 * @return ，PhotoBackUpFileItemBean 列表
	 */
	public static List<PhotoBackUpFileItemBean> getSavedListPath(List<String> listPath,
			String baseBackUpPath) {
		// Builds one bean per saved path. Each bean's device folder is the base path plus the
		// local folder's name.
		List<PhotoBackUpFileItemBean> listPhotoBackUpList = new ArrayList<PhotoBackUpFileItemBean>();
		for (int i = 0; i < listPath.size(); i++) {
			String path = listPath.get(i);
			Log.i("backup", "path -> " + path);
			PhotoBackUpFileItemBean pbBackUp = new PhotoBackUpFileItemBean(new LocalFileItem(path),
					baseBackUpPath);
			listPhotoBackUpList.add(pbBackUp);
		}
		return listPhotoBackUpList;
	}

	/**
	 * 取出备份项的本地路径, 只存字符串路径.
	 * 
	 * @param list
	 * @return
	 */
	public static List<String> getLocalAlbumPath(List<PhotoBackUpFileItemBean> list) {
		List<String> pathList = new ArrayList<String>();

		for (int i = 0; i < list.size(); i++) {
			PhotoBackUpFileItemBean pb = list.get(i);
			FileItem localFileItem = pb.getLocalFileItem();
			String path = localFileItem.getPath();
			pathList.add(path);
		}
		return pathList;
	}

	// 每隔30秒检查是否有新增图片.
	public void autoBackUpThreadStart() {
		// A second call while the thread is alive does nothing, so there is at most one polling
		// thread per service instance.
		if ((backupThread == null) || (!backupThread.isAlive())) {
			backupThread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (true) {
						try {
							syncBackupInfomation();
							bpb.setStatus(getBackUpState());
							bpb.setAutoBckUp(getAutoBackUpToggle());
							bpb.setLocalCount(getLocalTotalCount());
							bpb.setCloudCount(getCloudCount());
							bpb.setNewsCount(getIncreaseCount());

							if (backupCallBack != null) {
								backupCallBack.success(bpb);
							}
							int novel = getIncreaseCount();
							// 开启自动备份且有增量时执行备份
							if ((novel > 0) && getAutoBackUpToggle()) {
								// Runs on the polling thread itself, not on the pool, so the next
								// 30-second wait starts only after the whole backup ends.
								getBbackupRunnable().run();
							}
							synchronized (HLSMBPhotoBackUpService.this) {
								// The wait gives up the service's monitor, so syncBackupInfomation
								// and the notify calls can take it while the thread sleeps.
								HLSMBPhotoBackUpService.this.wait(30000);
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			backupThread.start();
			backupThread.setName("album backup");
			// notify
			ThreadManager.exec(new Runnable() {

				@Override
				public void run() {
					synchronized (HLSMBPhotoBackUpService.this) {
						HLSMBPhotoBackUpService.this.notify();
					}
				}
			});
		}

	}

	@Override
	public boolean getDeleteToggleState() {
		return deleteAfterBacked;
	}

	@Override
	public void setDeleteToggleState(boolean state) {
		deleteAfterBacked = state;
	}

	/**
	 * Sums the counts over all folders and stores them together at the end. For example, folders
	 * holding 10 and 5 local files, with 8 and 5 on the device and 2 and 0 new, give totals of 15,
	 * 13 and 2.
	 */
	private synchronized void syncBackupInfomation() {
		if (photoBackupMpList == null)
			return;
		int tempLocalCount = 0;
		int tempCloudCount = 0;
		int tempIncreaseCount = 0;
		for (int i = 0; i < photoBackupMpList.size(); i++) {
			PhotoBackUpFileItemBean photoBackUpFileItemBean = photoBackupMpList.get(i);
			tempLocalCount += photoBackUpFileItemBean.getLocalFileItems().size();
			tempCloudCount += photoBackUpFileItemBean.getDeviceFileItems().size();
			tempIncreaseCount += photoBackUpFileItemBean.getLocalIncreasedFileItems().size();
		}
		totalCount = tempLocalCount;
		cloudCount = tempCloudCount;
		increaseCount = tempIncreaseCount;

	}

	@Override
	public void setLocalBackUpFileItems(List<FileItem> fileItems) {
		// Without a base path no device folders can be built, so the call is ignored.
		if (backupBasePath == null)
			return;
		localBackupFileItems = fileItems;
		List<PhotoBackUpFileItemBean> pbBackupList = new ArrayList<PhotoBackUpFileItemBean>();

		for (int i = 0; i < fileItems.size(); i++) {

			PhotoBackUpFileItemBean photoBackUpFileItemBean = new PhotoBackUpFileItemBean(fileItems.get(i),
					backupBasePath);
			pbBackupList.add(photoBackUpFileItemBean);
		}
		setPhotoBackUpFileItemBean(pbBackupList);
	}

	@Override
	public List<FileItem> getLocalBackUpFileItems() {
		return localBackupFileItems;
	}

	@Override
	public int getLocalTotalCount() {
		return totalCount;
	}

	@Override
	public int getIncreaseCount() {
		return increaseCount;
	}

	@Override
	public int getCloudCount() {
		return cloudCount;
	}

	@Override
	public void setBackupCallBack(HlinkCallBack hcb) {
		backupCallBack = hcb;
		// Wakes the polling thread, so the new callback receives current counts without waiting
		// out the 30 seconds.
		ThreadManager.exec(new Runnable() {

			@Override
			public void run() {
				synchronized (HLSMBPhotoBackUpService.this) {
					HLSMBPhotoBackUpService.this.notify();
				}
			}
		});
	}

	@Override
	public void setDeviceBackupBasePath(String basePath) {
		backupBasePath = basePath;
	}

	@Override
	public String getDeviceBackupBasePath() {
		return backupBasePath;
	}

	@Override
	public void setAutoBackUpToggle(boolean toggle) {
		if (toggle) {
			isStop = false;
			// Enabling starts one run immediately with the current callback; the flag is set
			// after, so that run reports the previous toggle value.
			backUp(backupCallBack);
		} else {
			// Disabling also stops a run in progress at the next file boundary.
			isStop = true;
		}
		isAutoBackUp = toggle;
	}

	@Override
	public boolean getAutoBackUpToggle() {
		return isAutoBackUp;
	}

	@Override
	public boolean hasSettedBackupPaths() {
		// True when at least one folder pair is configured, whether or not it has new files.
		return (photoBackupMpList != null) && (!photoBackupMpList.isEmpty());
	}
}
