/*
 * Backs up the device's contacts to a remote folder, with folderPath pointing at the app cache
 * directory. run first counts local contacts and remote backed-up contacts, where the remote count
 * comes from downloading the newest remote backup file into the cache and parsing it. It then
 * polls every three seconds: while auto backup is on or startBackup raised the flag,
 * backupNewContacts writes every contact to a new cache file and passes it to
 * transferService.backUp. The poll holds this object's monitor while it sleeps.
 */
package com.calberio.file;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;

import com.calberio.contact.HLContact;
import com.calberio.contact.HLContactUtils;
import com.calberio.file.HLBackup.BackUpStatus;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.task.Task;

import java.util.ArrayList;
import java.util.List;

public class ContactsBackup extends Backup {

	/**
	 * Newest file in the cache folder; once set, incremental counts parse it again without a
	 * download.
	 */
	private FileItem destFileItem;
	ContentResolver contentResolver;
	/**
	 * Replaced in the constructor by the app cache directory path.
	 */
	String folderPath = Environment.getDownloadCacheDirectory()
			.getAbsolutePath() + "/";
	Context ctx;

	public ContactsBackup(Context ctx, FileItem remoteBackupFolder,
			boolean autoBackup) {
		this.folderPath = ctx.getCacheDir().getAbsolutePath() + "/";
		this.remoteFolderItem = remoteBackupFolder;
		this.transferService = TransferServiceImpl.getInstance();
		contentResolver = ctx.getContentResolver();
		setAutoBackup(autoBackup);
	}

	private void getAllCount(boolean isIncremental) {

		localCount = getContactsCount();
		remoteCount = getRemoteBackupCount(isIncremental);
	}

	private int getContactsCount() {
		List<HLContact> list = HLContactUtils.getAllContacts(contentResolver);
		return list.size();
	}

	/**
	 * Stores the raw difference, which may be negative, and returns it clamped at 0: local 10 and
	 * remote 7 give 3, local 5 and remote 7 store -2 and return 0.
	 */
	private int getContactsIncreasedCount() {
		incresedCount = localCount - remoteCount;
		return incresedCount > 0 ? incresedCount : 0;
	}

	/**
	 * Starts from the first entry even if it is a folder and swaps in any later file with a newer
	 * modification time; an empty listing gives null.
	 */
	private FileItem getLastContactsFileItem(boolean isIncremental) {
		List<FileItem> temp = remoteFolderItem.listFiles(isIncremental);
		if (temp.size() > 0) {
			FileItem temp_destFileItem = temp.get(0);
			for (int i = 1; i < temp.size(); i++) {
				if (temp.get(i).isFile()) {
					if (temp_destFileItem.lastModified() < temp.get(i)
							.lastModified()) {
						temp_destFileItem = temp.get(i);
					}
				}

			}
			return temp_destFileItem;
		} else {
			return null;
		}
	}

	private int getRemoteBackupCount(boolean isIncremental) {

		// Full refresh when not incremental or when no cached backup file is known yet.
		if (!isIncremental || destFileItem == null) {
			FileItem cacheFileItem = new LocalFileItem(folderPath);
			// The cache folder item is deleted before the download.
			cacheFileItem.detele(null);
			FileItem last = getLastContactsFileItem(isIncremental);

			FileItem dest = new LocalFileItem(folderPath);
			// With no remote backup the difference uses the previous remoteCount, and getAllCount
			// then stores 0.
			if (last == null) {
				getContactsIncreasedCount();
				return 0;
			}
			Task task = transferService.downloadFile(last, dest,
					false, false);
			task.startTask(true);

			// The newest file in the cache is parsed and its contact count becomes remoteCount.
			List<FileItem> temp = new LocalFileItem(folderPath).listFiles(false);
			if (temp.size() > 0) {
				destFileItem = temp.get(0);
				for (int i = 1; i < temp.size(); i++) {
					if (destFileItem.lastModified() < temp.get(i)
							.lastModified()) {
						destFileItem = temp.get(i);
					}
				}

				List<HLContact> hlContacts = HLContactUtils
						.fileToContacts(destFileItem.getPath());
				remoteCount = hlContacts.size();
			}
			getContactsIncreasedCount();
			return remoteCount;
		} else {
			// No download here; the difference is computed with the previous remoteCount, since
			// the parsed size is only returned.
			List<FileItem> temp = new LocalFileItem(folderPath).listFiles(false);
			if (temp.size() > 0) {
				destFileItem = temp.get(0);
				for (int i = 1; i < temp.size(); i++) {
					if (destFileItem.lastModified() < temp.get(i)
							.lastModified()) {
						destFileItem = temp.get(i);
					}
				}
				List<HLContact> hlContacts = HLContactUtils
						.fileToContacts(destFileItem.getPath());
				getContactsIncreasedCount();
				return hlContacts.size();

			}
			getContactsIncreasedCount();
			return remoteCount;
		}

	}

	private void backupNewContacts() {

		int wantbackupCount = 0;
		// A manual start skips the count check; auto backup recounts first and drops back to idle
		// when nothing new exists.
		if (!isStartBackup) {
			getAllCount(true);
			wantbackupCount = incresedCount;
			if (wantbackupCount <= 0) {
				setbackupState(BackUpStatus.idle);
				return;
			}
		}

		setbackupState(BackUpStatus.Running);
		List<HLContact> contacts = HLContactUtils
				.getAllContacts(contentResolver);
		// The timestamp in the name keeps each backup file distinct.
		String vcfPath = folderPath + "/" + "contact_"
				+ System.currentTimeMillis() + ".hlc";
		HLContactUtils.contactsToFile(contacts, vcfPath);

		List<FileItem> temp = new ArrayList<FileItem>();
		FileItem localVcfFileItem = new LocalFileItem(vcfPath);
		temp.add(localVcfFileItem);
		List<Task> list = transferService.backUp(temp, remoteFolderItem);
		Task task = list.get(0);

	}

	@Override
	public void run() {

		setbackupState(BackUpStatus.Prepare);
		// One full count at start gives later incremental checks a remote baseline.
		getAllCount(false);
		setbackupState(BackUpStatus.idle);

		while (true) {
			synchronized (this) {
				// The flag is cleared after each pass, so a manual start runs once while auto
				// backup repeats every cycle.
				if (isAutoBackup() || this.isStartBackup) {
					backupNewContacts();
					isStartBackup = false;
				}

				try {
					// Other synchronized calls on this object wait until the pause ends.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public FileItem getSrcFileItem() {
		// Contacts come from the content resolver, not a file item.
		return null;
	}

	@Override
	public FileItem getRemoteFileItem() {
		return remoteFolderItem;
	}

}
