/*
 * Tracks one backup job that copies files from a local folder to an SMB share. prepareBackUp
 * resolves the source File and destination SmbFile, refreshes the local and remote file counts,
 * and seeds increaseBackupFiles with local files that have no counterpart on the share.
 * getIncrease rebuilds that list from files modified at or after lastBakupDate, adding files
 * missing on the share when the counts disagree. When the job is idle and switched on, getIncrease
 * calls backUp, which drains the list on a shared single-thread executor. The status field is the
 * state shared by these steps: preparation starts only from idle or Error, and counting or copying
 * only from idle.
 */
package com.calberio.file;

import android.util.Log;

import com.calberio.NasDevice;
import com.calberio.SingletonSetting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class HLBackup {

	public enum BackUpStatus {
		idle, Prepare, Running, Finished, Error, Counting, Interrupted
	}

	enum CalcType {
		LessThan, MoreThan
	}

	final String TAG = HLBackup.class.getName();
	int id = 0;
	/**
	 * Milliseconds since the epoch, with 0 meaning no backup is recorded; it is the modified-time
	 * cutoff for getIncreaseBackupFiles, and backUp moves it to the current time after each file.
	 */
	long lastBakupDate = 0;
	/**
	 * Checked before backUp is started and on every pass of its copy loop, so clearing it stops
	 * copying after the current file.
	 */
	boolean backupSwitch = true;
	String srcFolder = null;
	String destFolder = null;
	File srcFolderFile = null;
	SmbFile destFolderFile = null;
	int localBackUpCount = 0;
	int remoteBackUpCount = 0;
	/**
	 * Cached size of increaseBackupFiles after the last count or copy; getIncrease recounts only
	 * while it is 0.
	 */
	int increase = 0;
	BackUpStatus status = BackUpStatus.idle;
	List<File> increaseBackupFiles = new ArrayList<File>();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	FileSystemServiceImpl fileSystemServiceImpl = new FileSystemServiceImpl();
	/**
	 * Static, so every HLBackup instance queues its backUp runs on the same single thread, one
	 * after another.
	 */
	private static ExecutorService signalPool = Executors
			.newSingleThreadExecutor();
	/**
	 * The device and credentials are read once, when the object is built; this instance keeps
	 * using them afterwards.
	 */
	NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
	NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(
			nas.getHost(), SingletonSetting.getInstance().getUserName(),
			SingletonSetting.getInstance().getPassWord());

	/**
	 * lastBackUpStr must match the yyyy-MM-dd HH:mm:ss pattern of sdf; a null or empty string
	 * leaves the cutoff at 0.
	 */
	public HLBackup(int id, String srcFolder, String destFolder,
			String lastBackUpStr) {
		this.id = id;
		this.srcFolder = srcFolder;
		this.destFolder = destFolder;
		if (lastBackUpStr != null && !lastBackUpStr.equals("")) {
			this.lastBakupDate = transferStingToDate(lastBackUpStr).getTime();
		} else {
			this.lastBakupDate = 0;
		}
	}

	/**
	 * Same setup as the other constructor, but id keeps its default of 0.
	 */
	public HLBackup(String srcFolder, String destFolder, String lastBackUpStr) {
		this.srcFolder = srcFolder;
		this.destFolder = destFolder;
		if (lastBackUpStr != null && !lastBackUpStr.equals("")) {
			this.lastBakupDate = transferStingToDate(lastBackUpStr).getTime();
		} else {
			this.lastBakupDate = 0;
		}
	}

	public BackUpStatus backUpStatus() {
		return status;
	}

	/**
	 * Depth-first walk that keeps every regular file with lastModified at or after date, so a date
	 * of 0 selects all files; a null folder or a failed listing adds nothing.
	 */
	List<File> getIncreaseBackupFiles(File folder, long date) {
		List<File> files = new ArrayList<File>();
		File[] children = (folder != null) ? folder.listFiles() : null;
		if (children != null) {
			for (File f : children) {
				if (f.isFile()) {
					if (f.lastModified() >= date) {
						files.add(f);
					}
				} else if (f.isDirectory()) {
					List<File> tmp = getIncreaseBackupFiles(f, date);
					for (int i = 0; i < tmp.size(); i++) {
						files.add(tmp.get(i));
					}
				}
			}
		}
		return files;
	}

	/**
	 * LessThan counts files strictly older than date and MoreThan counts files at or newer, so
	 * MoreThan with date 0 counts every file below folder.
	 */
	int getFileCount(File folder, long date, CalcType calcType) {
		int count = 0;
		File[] children = (folder != null) ? folder.listFiles() : null;
		if (children != null) {
			for (File f : children) {
				if (f.isFile()) {
					if (calcType == CalcType.LessThan) {
						if (f.lastModified() < date) {
							count++;
						}
					} else if (calcType == CalcType.MoreThan) {
						if (f.lastModified() >= date) {
							count++;
						}
					}

				} else if (f.isDirectory()) {
					count += getFileCount(f, date, calcType);
				}
			}
		}
		return count;
	}

	/**
	 * Any SmbException gives 0 for this level, dropping counts already gathered there; a missing
	 * path gives 0 and a path that is a file counts as 1.
	 */
	int getSMBFileCount(SmbFile folder, long date, CalcType calcType) {
		int count = 0;
		if (folder != null) {
			try {
				if (folder.exists() == false)
					return 0;
				if (folder.isFile()) {
					return 1;
				}
			} catch (SmbException e1) {
				e1.printStackTrace();
				return 0;
			}

			try {

				for (SmbFile f : folder.listFiles()) {
					if (f.isFile()) {
						if (calcType == CalcType.LessThan) {
							if (f.lastModified() < date) {
								count++;
							}
						} else if (calcType == CalcType.MoreThan) {
							if (f.lastModified() >= date) {
								count++;
							}
						}

					} else if (f.isDirectory()) {
						count += getSMBFileCount(f, date, calcType);
					}
				}
			} catch (SmbException e) {
				e.printStackTrace();
				return 0;
			}

		}
		return count;
	}

	private List<File> getDiffFiles(File localFile, SmbFile smbFile) {
		List<File> listFile = new ArrayList<File>();
		if (this.srcFolderFile == null) {
			if (this.srcFolder != null && localFile != null) {
				this.srcFolderFile = new File(this.srcFolder);
				if (this.srcFolderFile == null || !srcFolderFile.exists())
					return listFile;
			} else {
				return listFile;
			}
		}
		File[] children = localFile.isDirectory() ? localFile.listFiles() : null;
		if (children != null) {
			for (File f : children) {
				for (File file : getDiffFiles(f, smbFile)) {
					listFile.add(file);
				}
			}
		} else if (localFile.isFile()) {
			String cPath = localFile.getAbsolutePath();
			String smbCpath = this.destFolder
					+ "/"
					+ cPath.substring(this.srcFolderFile.getAbsolutePath()
							.length());
			try {
				SmbFile f = new SmbFile(smbCpath, this.auth);
				if (!f.exists()) {
					listFile.add(localFile);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (SmbException e) {
				e.printStackTrace();
			}
		}
		return listFile;
	}

	private List<String> getFileName(File file) {
		List<String> list = new ArrayList<String>();
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				if (f.isDirectory()) {
					getFileName(f);
				} else {
					String fileName = f.getAbsolutePath().substring(
							f.getAbsolutePath().lastIndexOf("/") + 1);
					list.add(fileName);

				}
			}
		}
		return list;
	}

	/**
	 * Returns false without touching status when another phase is running. It sets Error and
	 * returns false for a missing source, an empty destination or a malformed URL, and otherwise
	 * ends idle and returns true.
	 */
	public synchronized boolean prepareBackUp() {
		if (this.status == BackUpStatus.idle
				|| this.status == BackUpStatus.Error) {
			this.status = BackUpStatus.Prepare;
		} else {
			return false;
		}
		if (this.srcFolder == null || !(new File(srcFolder)).exists()) {
			this.status = BackUpStatus.Error;
			return false;
		}
		this.srcFolderFile = new File(this.srcFolder);
		if (this.destFolder != null && !this.destFolder.equals("")) {
			try {
				this.destFolderFile = new SmbFile(this.destFolder, auth);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				this.status = BackUpStatus.Error;
				return false;
			}
		} else {
			this.status = BackUpStatus.Error;
			return false;
		}
		Log.i(this.TAG, "pre backup start -> " + System.currentTimeMillis());
		// Both counts are refreshed from disk and share; an Error set by the remote count is
		// overwritten by the idle assignment at the end.
		this.getLocalBackUpCount(false);
		Log.i(this.TAG,
				"pre backup getLocalBackUpCount -> " + System.currentTimeMillis());

		this.getRemoteBackUpCount(false);
		Log.i(this.TAG,
				"pre backup getRemoteBackUpCount -> "
						+ System.currentTimeMillis());
		// The list is cleared first so repeated preparation does not add the same file twice.
		this.increaseBackupFiles.clear();
		for (File f : this.getDiffFiles(this.srcFolderFile,
				this.destFolderFile)) {
			this.increaseBackupFiles.add(f);
		}

		// With no earlier backup the cutoff becomes now, so later counts see only newer files plus
		// those getDiffFiles finds missing.
		if (this.lastBakupDate == 0) {
			this.lastBakupDate = System.currentTimeMillis();
		}
		Log.i(this.TAG,
				"pre backup getDiffFiles -> " + System.currentTimeMillis());
		this.status = BackUpStatus.idle;
		return true;
	}

	/**
	 * destPath names a directory: it is created with mkdirs and the file is written inside it
	 * under its own name. The method returns 0 on success and -1 when the source is missing or
	 * unreadable, destPath is an existing file, or any I/O step fails. Directories recurse entry
	 * by entry into destPath/<name>/.
	 */
	private int copyToSmb(String srcPath, String destPath) {
		int byteread = 0;
		File srcfile = new File(srcPath);
		SmbFile destFile = null;
		try {
			destFile = new SmbFile(destPath, auth);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return -1;
		}
		if (srcfile.exists() && srcfile.canRead()) {
			try {
				if (destFile.exists() && destFile.isFile()) {
					return -1;
				}
			} catch (SmbException e) {
				e.printStackTrace();
				return -1;
			}
			if (srcfile.isFile()) {
				try {
					if (!destFile.exists()) {
						destFile.mkdirs();
					}
				} catch (SmbException e) {
					e.printStackTrace();
					return -1;
				}
				BufferedInputStream srcIn = null;
				BufferedOutputStream destOut = null;
				try {
					srcIn = new BufferedInputStream(new FileInputStream(srcfile));

					destOut = new BufferedOutputStream(new SmbFileOutputStream(
							new SmbFile(destFile.getPath() + "/"
									+ srcfile.getName(), auth)));

					// Streams in 2048-byte chunks until read returns -1 at end of file.
					byte[] buffer = new byte[2048];

					while ((byteread = srcIn.read(buffer)) != -1) {
						destOut.write(buffer, 0, byteread);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return -1;
				} catch (SmbException e) {
					e.printStackTrace();
					Log.i("smb", "copy e ->" + e.getMessage());
					return -1;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.i("smb", "copy 1e ->" + e.getMessage());
					return -1;
				} catch (UnknownHostException e) {
					e.printStackTrace();
					Log.i("smb", "copy 2e ->" + e.getMessage());
					return -1;
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				} finally {
					// Both streams are closed here even after a failure; an error while closing
					// makes the method return -1.
					try {
						if (srcIn != null)
							srcIn.close();
						if (destOut != null)
							destOut.close();
					} catch (IOException e) {
						e.printStackTrace();
						return -1;
					}
				}

			}

			else if (srcfile.isDirectory()) {

				File[] files = srcfile.listFiles();
				for (int i = 0; i < files.length; i++) {
					String path = files[i].getPath();
					if (files[i].isDirectory()) {
						if (!files[i].getPath().endsWith("/")) {
							path = path + "/";
						}
					}
					this.copyToSmb(
							path,
							destFile.getPath() + "/" + srcfile.getName() + "/");
				}
			}
			return 0;
		}
		return -1;
	}

	/**
	 * Moves idle to Running on the caller's thread before queueing, so a second call while a run
	 * is pending or active returns without queueing anything.
	 */
	private void backUp() {

		if (this.status == BackUpStatus.idle) {
			this.status = BackUpStatus.Running;
		} else {
			return;
		}

		signalPool.execute(new Runnable() {
			public void run() {
				// This locks the anonymous Runnable, not the HLBackup instance, so it gives no
				// exclusion against the synchronized HLBackup methods.
				synchronized (this) {

					if (increaseBackupFiles.size() > 0) {
						// always takes the head; copied files are removed from the list
						for (int i = 0; i < increaseBackupFiles.size()
								&& backupSwitch == true;) {
							File f = increaseBackupFiles.get(0);
							String localFilePath = f.getAbsolutePath();
							String remoteFilePath = destFolder
									+ "/"
									+ localFilePath.substring(new File(srcFolder)
											.getAbsolutePath().length(),
											localFilePath.lastIndexOf("/"));
							// The copy's outcome is not checked; the file is removed from the list
							// and counted either way.
							fileSystemServiceImpl.copy(localFilePath,
									remoteFilePath);
							// Moved after each file, so stopping midway keeps the cutoff at the
							// most recent copy.
							lastBakupDate = System.currentTimeMillis();
							try {
								// Pauses 100 ms between files; an interruption is logged and
								// copying goes on.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// remove is true only while the file is still listed, so each file
							// adds exactly one to the remote count, and increase tracks what is
							// left.
							if (increaseBackupFiles.remove(f)) {
								increase = increaseBackupFiles.size();
								remoteBackUpCount= remoteBackUpCount+ 1;
							}

						}
					}
					// Reached when the list empties or the switch is cleared; any files left keep
					// increase above 0, so the next getIncrease restarts backUp without
					// recounting.
					status = BackUpStatus.idle;
					Log.i(TAG, "back up finish");
				}
			}
		});

	}

	public String getSrcFolder() {
		return srcFolder;
	}

	public void setSrcFolder(String srcFolder) {
		if (srcFolder != null) {
			this.srcFolder = srcFolder;
			this.srcFolderFile = new File(this.srcFolder);
		}
	}

	public String getDestFolder() {
		return destFolder;
	}

	public void setDestFolder(String destFolder) {
		if (destFolder != null && destFolder.startsWith("smb://")) {
			this.destFolder = destFolder;
			if (this.destFolder.endsWith("/") == false) {
				this.destFolder += "/";
			}
			try {
				this.destFolderFile = new SmbFile(destFolder, this.auth);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * With useCache true the stored count is returned. With false, every local file is recounted
	 * with cutoff 0, except while Running or when the source is missing, where the old value is
	 * kept.
	 */
	public int getLocalBackUpCount(boolean useCache) {
		if (useCache == false) {
			if (this.srcFolder == null || this.srcFolder.equals("")) {
				return localBackUpCount;
			}
			if (status != BackUpStatus.Running
					&& (new File(this.srcFolder)).exists()) {
				localBackUpCount = getFileCount(new File(this.srcFolder), 0,
						CalcType.MoreThan);
			}
		}
		return localBackUpCount;
	}

	public int getLocalBackUpCount() {
		return getLocalBackUpCount(false);
	}

	/**
	 * With useCache false the share is queried. An empty or non-smb destination gives 0, and an
	 * SMB or URL error sets Error and keeps the old count.
	 */
	public int getRemoteBackUpCount(boolean useCache) {
		if (useCache == false) {
			Log.i(this.TAG,
					"pre backup getRemoteBackUpCount  start -> "
							+ System.currentTimeMillis());
			if (this.destFolder != null && !this.destFolder.equals("")) {
				if (this.destFolder.startsWith("smb://")) {
					try {
						if (new SmbFile(this.destFolder, auth).exists()) {
							remoteBackUpCount = getSMBFileCount(new SmbFile(
									this.destFolder, auth), 0,
									CalcType.MoreThan);
						} else {
							remoteBackUpCount = 0;
						}
					} catch (SmbException e) {
						e.printStackTrace();
						status = BackUpStatus.Error;
					} catch (MalformedURLException e) {
						e.printStackTrace();
						status = BackUpStatus.Error;
					}

				} else {
					remoteBackUpCount = 0;
				}
			} else {
				remoteBackUpCount = 0;
			}
			Log.i(this.TAG,
					"pre backup getRemoteBackUpCount end-> "
							+ System.currentTimeMillis());
		}
		return remoteBackUpCount;
	}

	/**
	 * Unlike the no-argument getLocalBackUpCount, this returns the cached value.
	 */
	public int getRemoteBackUpCount() {
		return getRemoteBackUpCount(true);
	}

	/**
	 * Meant to be polled. With useCache false it recounts only when idle with nothing pending, and
	 * retries prepareBackUp while in Error. In any mode, an idle job with pending files and the
	 * switch on then starts backUp.
	 */
	public synchronized int getIncrease(boolean useCache) {
		if (useCache == false) {
			Log.i(this.TAG,
					"pre backup getIncrease  start -> "
							+ System.currentTimeMillis() + " status -> "
							+ status + " isexists -> "
							+ (srcFolder != null && (new File(srcFolder)).exists()));
			if (this.srcFolder == null || this.srcFolder.equals("")) {
				return 0;
			}
			if (status == BackUpStatus.idle && this.increase == 0) {
				if ((new File(srcFolder)).exists()) {

					// Counting keeps prepareBackUp and backUp from starting while the list is
					// being rebuilt.
					this.status = BackUpStatus.Counting;

					increaseBackupFiles.clear();
					increaseBackupFiles = getIncreaseBackupFiles(new File(
							srcFolder), lastBakupDate);

					// Example: 10 local files, 7 remote and 1 recent gives 10 > 8, so files
					// missing on the share are merged in; contains compares File paths and skips
					// duplicates.
					if (localBackUpCount > remoteBackUpCount
							+ increaseBackupFiles.size()) {
						for (File f : getDiffFiles(this.srcFolderFile,
								this.destFolderFile)) {
							if (!this.increaseBackupFiles.contains(f))
								this.increaseBackupFiles.add(f);
						}

					}
					increase = increaseBackupFiles.size();
					status = BackUpStatus.idle;
				}

			} else if (this.status == BackUpStatus.Error) {
				prepareBackUp();
			}
		}
		if (status == BackUpStatus.idle) {
			if (this.increase > 0) {
				if (backupSwitch == true) {
					backUp();
				}

			}

		}
		Log.i(this.TAG,
				"pre backup getIncrease  end -> " + System.currentTimeMillis());
		return increase;
	}

	public int getIncrease() {
		return getIncrease(false);
	}

	public int getRemainCount() {
		return increaseBackupFiles.size();
	}

	/**
	 * Empty string while no backup is recorded, otherwise the cutoff formatted with sdf.
	 */
	public String getBackUpLastDate() {
		return (this.lastBakupDate == 0) ? ("") : transferLongToDate(this.lastBakupDate);
	}

	private String transferLongToDate(Long millSec) {
		Date date = new Date(millSec);
		return sdf.format(date);
	}

	public int getId() {
		return id;
	}

	public boolean isBackupSwitch() {
		return backupSwitch;
	}

	public void setBackupSwitch(boolean backupSwitch) {
		this.backupSwitch = backupSwitch;
	}

	public File getSrcFolderFile() {
		return srcFolderFile;
	}

	public SmbFile getDestFolderFile() {
		return destFolderFile;
	}

	public long getLastBakupDate() {
		return lastBakupDate;
	}

	public BackUpStatus getStatus() {
		return status;
	}

	/**
	 * A string sdf cannot parse is logged and null is returned.
	 */
	private Date transferStingToDate(String dateStr) {
		Date date = null;
		try {
			date = sdf.parse(dateStr);

		} catch (ParseException e) {
			e.printStackTrace();

		}
		return date;

	}
}
