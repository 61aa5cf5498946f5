/*
 * Runs as a background loop that finds top-level local entries absent from a remote folder, turns
 * them into transfer tasks and starts them one by one. run calls getAllCount every five seconds,
 * which recounts both folders and calls addIncreasedFileToQueue, which uses getincresed for the
 * difference and TransferServiceImpl.backUp to fill backupTaskQueue. startNextTask drains that
 * queue while auto backup or the manual start flag is set, updating backupState, incresedCount and
 * remoteCount. Each loop pass holds this object's monitor, including during the sleep.
 */
package com.calberio.file;

import android.util.Log;

import com.calberio.file.HLBackup.BackUpStatus;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ImgBackup extends Backup implements Runnable {

	private int backupCount = 0;
	
	private BlockingQueue<Task> backupTaskQueue;
	
	/**
	 * With a null remoteFileItem, neither folder nor the auto backup flag is assigned; only the
	 * service, queue and idle state are set.
	 */
	public ImgBackup(FileItem loaclFileItem, FileItem remoteFileItem,
			boolean autoBackup) {
		transferService = TransferServiceImpl.getInstance();
		backupTaskQueue = new LinkedBlockingQueue<Task>();
		backupState = BackUpStatus.idle;
		if (remoteFileItem != null) {
			localFolderItem = loaclFileItem;
			remoteFolderItem = remoteFileItem;
			this.setAutoBackup(autoBackup);
		}
	}
	
	@Override
	public FileItem getSrcFileItem() {
		return localFolderItem;
	}

	@Override
	public FileItem getRemoteFileItem() {
		return remoteFolderItem;
	}

	/**
	 * Counts files recursively, and directories add only their contents: a folder with two files
	 * and a subfolder of three files gives 5, a single file gives 1, null gives 0.
	 */
	private int getFolderCount(FileItem fileItem, boolean isRequest) {
		int count = 0;
		if (fileItem == null) {
			return count;
		}
		if (!fileItem.isDir()) {
			return 1;
		}
		List<FileItem> lists = fileItem.listFiles(isRequest);
		for (int i = 0; i < lists.size(); i++) {
			FileItem item = lists.get(i);
			if (item.isDir()) {
				count += getFolderCount(item, isRequest);
			} else {
				count++;
			}
		}
		return count;
	}

	/**
	 * Compares only direct children, matching on name and size together: a local a.jpg of 100
	 * bytes against a remote a.jpg of 90 bytes is returned as new. The result size is also
	 * published through setIncresedCount.
	 */
	public List getincresed(FileItem localFileItem, FileItem remoteFileItem) {
		List<FileItem> list = new ArrayList<FileItem>();
		this.setbackupState(BackUpStatus.Prepare);
		if (localFileItem == null || remoteFileItem == null) {
			return list;
		}
		List<FileItem> localList = localFileItem.listFiles();
		List<FileItem> remoteList = remoteFileItem.listFiles();
		for (int i = 0; i < localList.size(); i++) {
			String localName = localList.get(i).getName();
			long loaclSize = localList.get(i).getSize();
			boolean isHave = false;
			for (int j = 0; j < remoteList.size(); j++) {
				String remoteName = remoteList.get(j).getName();
				long remoteSize = remoteList.get(j).getSize();
				if (localName.equals(remoteName) && loaclSize == remoteSize) {
					isHave = true;
					break;
				}
			}
			if (!isHave && !list.contains(localList.get(i))) {
				list.add(localList.get(i));
			}
		}
		this.setIncresedCount(list.size());
		this.setbackupState(BackUpStatus.idle);
		return list;
	}

	private void getAllCount(boolean isRequest) {

		if (isTaskBusy()) {
			return;
		}
		localCount = getFolderCount(localFolderItem, false);
		remoteCount = getFolderCount(remoteFolderItem, isRequest);
		System.out.println("remote count -> " + remoteCount
				+ "\t is usecache " + isRequest);
		addIncreasedFileToQueue();
	}
	
	private void addIncreasedFileToQueue() {
		// While tasks are still queued no new difference is computed, so the same files are not
		// turned into tasks twice; only the count is refreshed.
		if (isTaskBusy() || backupTaskQueue.size() > 0) {
			this.setIncresedCount(backupTaskQueue.size());
			return;
		}
		List incresedList = getincresed(localFolderItem, remoteFolderItem);
		if (incresedList.size() > 0) {
			setbackupState(BackUpStatus.Counting);
			List backUpList = transferService.backUp(incresedList, remoteFolderItem);
			for (int i = 0; i < backUpList.size(); i++) {
				if (!backupTaskQueue.contains(backUpList.get(i))) {
					backupTaskQueue.add((Task) backUpList.get(i));
				}
			}
		}
		incresedCount = incresedList.size();
	}

	/**
	 * Starts queued tasks one after another in a loop until the queue is empty.
	 */
	private void startNextTask() {
		while (this.isAutoBackup() || this.isStartBackup) {
			Task task = backupTaskQueue.poll();
			if (task == null) {
				setbackupState(BackUpStatus.idle);
				return;
			}
			setbackupState(BackUpStatus.Running);
			task.startTask(true);
			backupCount = backupTaskQueue.size();
			setIncresedCount(backupCount);
			// Each started task is counted as one more remote file without listing the remote side
			// again.
			remoteCount++;
			System.out.println("remote count ++ -> " + remoteCount);
			// After the last task, a full recount refreshes both totals, and lastBackTime records
			// when the run ended.
			if (backupCount <= 0) {
				setbackupState(BackUpStatus.Finished);
				getAllCount(false);
				lastBackTime = System.currentTimeMillis();
			}
			Log.i("backup", "backupCount -> " + backupCount + "incresed -> "
					+ getIncresedCount() + "remote -> " + remoteCount
					+ "local -> " + getLoaclCount());
			if (backupCount <= 0) {
				return;
			}
		}
		setbackupState(BackUpStatus.idle);
	}

	@Override
	public void run() {
		setbackupState(BackUpStatus.Prepare);
		getAllCount(false);
		setbackupState(BackUpStatus.idle);
		while (true) {
			synchronized (this) {
				// Each pass recounts both sides, but new files are queued only once the queue is
				// empty.
				getAllCount(true);
				if (this.isAutoBackup() || this.isStartBackup) {

					startNextTask();
					// The manual start flag lasts for one pass; auto backup keeps starting tasks
					// on later passes.
					this.isStartBackup = false;
				} else {
					setbackupState(BackUpStatus.idle);
				}
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
			
		

	}
}
