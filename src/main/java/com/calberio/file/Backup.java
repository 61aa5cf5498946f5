/*
 * Abstract base for a runnable backup job, holding local and remote counts, the count of new
 * items, folder items, the last backup time and a status that subclasses move through with
 * setbackupState. startBackup sets the status to Running and raises isStartBackup, which the
 * ContactsBackup run loop polls alongside autoBackup.
 */
package com.calberio.file;

import com.calberio.file.HLBackup.BackUpStatus;
import com.calberio.service.transfer.TransferService;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Backup implements Runnable {

	int localCount;
	int remoteCount;
	/**
	 * May hold a negative difference when the remote side has more items; getIncresedCount reports
	 * that as 0.
	 */
	int incresedCount;
	FileItem localFolderItem;
	FileItem remoteFolderItem;

	long lastBackTime;
	boolean isStartBackup = false;

	HLBackup.BackUpStatus backupState = BackUpStatus.idle;
	TransferService transferService;

	boolean autoBackup = false;

	public void startBackup() {
		// Whatever its prior value, isStartBackup is true after this call.
		setbackupState(BackUpStatus.Running);
		if (!isStartBackup) {
			isStartBackup = true;
		} else {
			isStartBackup = true;
		}
		isStartBackup = true;
	}

	public long getLastBackTime() {
		// Zero means no backup time was recorded, so the current time is reported and the
		// formatted string never shows the epoch.
		if (lastBackTime == 0) {
			return System.currentTimeMillis();
		}
		return lastBackTime;
	}

	public void setLastBackTime(long lastBackTime) {
		this.lastBackTime = lastBackTime;
	}

	void setbackupState(BackUpStatus backupState) {
		this.backupState = backupState;
	}

	public String getLastBackTime2String() {

		long l = getLastBackTime();
		// A new formatter per call, using the default time zone and locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = new Date(l);
		String t1 = format.format(d1);
		return t1;
	}

	boolean isTaskBusy() {
		// Busy means any state other than idle or Finished, such as Prepare or Running.
		return !(backupState == BackUpStatus.idle || backupState == BackUpStatus.Finished);
	}

	public int getLoaclCount() {
		return localCount;
	}

	public int getRemoteCount() {
		return remoteCount;
	}

	public abstract FileItem getSrcFileItem();

	public abstract FileItem getRemoteFileItem();

	public BackUpStatus getbackupState() {
		return backupState;
	}

	public void setIncresedCount(int incresedCount) {
		this.incresedCount = incresedCount;
	}

	public int getIncresedCount() {
		// A stored -2, for example from 3 local against 5 remote, is reported as 0.
		if (incresedCount < 0) {
			return 0;
		}
		return incresedCount;
	}

	public boolean isAutoBackup() {
		return autoBackup;
	}

	public void setAutoBackup(boolean autoBackup) {
		this.autoBackup = autoBackup;
	}

}
