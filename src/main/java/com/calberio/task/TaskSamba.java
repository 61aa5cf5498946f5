/*
 * Transfers a file or directory tree between an SMB share and local storage, in the direction
 * given by the task type. run calls the matching copy overload, which streams in 100 KiB chunks,
 * appends to an existing destination file to resume, and after each chunk updates the transferred
 * byte count and notifies observers. pause sets a flag that the copy loops check between chunks,
 * and run turns the copy result and that flag into an error, pause or finish state. Directories
 * recurse, with credentials built from the shared settings singleton, and startTask either runs
 * the task inline or queues it on ThreadManager.
 */
package com.calberio.task;

import android.util.Log;

import com.calberio.SingletonSetting;
import com.calberio.callback.ActionCallBack;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.file.SMBFileItem;
import com.calberio.utils.ThreadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class TaskSamba extends Task {
	/**
	 * Set by pause and read by the copy loops after each read; run clears it so a paused task can
	 * be started again.
	 */
	private boolean isPaused = false;
	private SMBFileItem smbFileItem;
	private LocalFileItem localFileItem;
	/**
	 * Checked only when a queued runnable from startTask begins, so a task removed before then
	 * never runs.
	 */
	boolean removed = false;

	private SingletonSetting setting;

	public TaskSamba(TaskType type, SMBFileItem smbItem,
			LocalFileItem localItem) {
		this.type = type;
		smbFileItem = smbItem;
		localFileItem = localItem;

		state = TaskState.TASK_STATE_WAITING;
		setting = SingletonSetting.getInstance();

		// Only the two SMB types fill in the task info's source and destination; any other type
		// leaves them unset.
		if (type == TaskType.TASK_TYPE_SMB_DOWNLOAD) {
			taskInfo.setSrcFileItem(smbFileItem);
			taskInfo.setDestFileItem(localItem);
		} else if (type == TaskType.TASK_TYPE_SMB_UPLOAD) {
			taskInfo.setSrcFileItem(localFileItem);
			taskInfo.setDestFileItem(smbItem);
		}
	}

	/**
	 * 文件由samba下载到本地
	 */
	private int copy(SmbFile sFile, File desPath) {
		// Every failure path returns -1, which run turns into the error state.
		if (sFile == null || desPath == null) {
			return -1;
		}

		try {
			if (!sFile.exists() || !sFile.canRead()) {
				return -1;
			}
		} catch (SmbException e1) {
			e1.printStackTrace();
			return -1;
		}

		BufferedInputStream inS = null;
		BufferedOutputStream outS = null;

		try {
			if (!desPath.exists()) {
				desPath.mkdirs();
			}

			if (sFile.isFile()) {
				inS = new BufferedInputStream(new SmbFileInputStream(sFile));
				// desPath is treated as a folder, and the file keeps the remote name inside it.
				File desFile = new File(desPath.getAbsoluteFile() + "/"
						+ sFile.getName());
				// resume a partial download by appending to the existing file
				if (desFile.exists() && desFile.isFile()) {
					// Resumes by the local length: with 300 KiB already on disk, the first 300 KiB
					// of the remote stream are skipped and the progress count starts at 300 KiB.
					inS.skip(desFile.length());
					outS = new BufferedOutputStream(new FileOutputStream(
							desFile, true));
					setTransferSize(desFile.length());
					notifyObservers(taskInfo);
				} else {
					outS = new BufferedOutputStream(new FileOutputStream(
							desFile));
				}

				int length;
				byte[] buff = new byte[1024 * 100];
				while ((length = inS.read(buff)) != -1) {
					// The chunk just read is dropped when paused, which is harmless because a
					// restart skips by the file length and reads it again.
					if (isPaused) {
						break;
					}
					outS.write(buff, 0, length);
					setTransferSize(length + getTransferSize());
					notifyObservers(taskInfo);
				}

				outS.close();
				inS.close();

			} else if (sFile.isDirectory()) {
				// Each child is copied into desPath/<this directory's name>/, which the child's
				// own mkdirs creates.
				SmbFile[] sFiles = sFile.listFiles();

				// Without complete credentials the children are skipped, yet the call still
				// returns 0.
				if (setting.getIp() != null && setting.getUserName() != null
						&& setting.getPassWord() != null) {
					NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(
							setting.getIp(), setting.getUserName(),
							setting.getPassWord());

					for (int i = 0; i < sFiles.length; i++) {
						String url = sFiles[i].getPath();
						// jcifs expects directory URLs to end in '/', so one is added before
						// recursing.
						if (sFiles[i].isDirectory()
								&& !sFiles[i].getPath().endsWith("/")) {
							url += "/";
						}
						// The child's return value is not checked, so one failed child does not
						// change this call's result.
						copy(new SmbFile(url, auth), new File(
								desPath.getAbsoluteFile() + "/"
										+ sFile.getName() + "/"));
					}
				}
			}
		} catch (SmbException e) {
			e.printStackTrace();
			Log.i("smb", "copy 1e ->" + e.getMessage());
			return -1;
		} catch (MalformedURLException e) {
			Log.i("smb", "copy 2e ->" + e.getMessage());
			e.printStackTrace();
			return -1;
		} catch (UnknownHostException e) {
			Log.i("smb", "copy 3e ->" + e.getMessage());
			e.printStackTrace();
			return -1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			// A failure while closing turns the result into -1, even after a successful copy.
			try {
				if (outS != null) {
					outS.close();
				}
				if (inS != null) {
					inS.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}

		return 0;
	}

	/**
	 * 文件从本地上传到samba
	 */
	private int copy(File desFile, SmbFile sPath) {
		if (desFile == null || sPath == null) {
			return -1;
		}

		if (!desFile.exists() || !desFile.canRead()) {
			return -1;
		}

		if (desFile.isFile()) {
			BufferedInputStream fromFile = null;
			BufferedOutputStream toFile = null;
			try {
				// A failure to create the remote folder is only printed, and the upload is still
				// attempted.
				if (!sPath.exists()) {
					sPath.mkdirs();
				}
			} catch (SmbException e1) {
				e1.printStackTrace();
			}

			try {

				// without credentials nothing is uploaded, but the task still counts as done
				if (setting.getIp() == null || setting.getUserName() == null
						|| setting.getPassWord() == null) {
					return 0;
				}

				NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(
						setting.getIp(), setting.getUserName(),
						setting.getPassWord());

				fromFile = new BufferedInputStream(new FileInputStream(desFile));
				SmbFile dir = new SmbFile(sPath.getPath() + "/"
						+ desFile.getName(), auth);

				// resume a partial upload by appending to the existing remote file
				if (dir.exists() && dir.isFile()) {
					// Skips as many local bytes as the remote file already holds. Unlike a
					// download, observers only hear of this starting offset after the first new
					// chunk.
					fromFile.skip(dir.length());
					toFile = new BufferedOutputStream(new SmbFileOutputStream(
							dir, true));
					setTransferSize(dir.length());
				} else {
					toFile = new BufferedOutputStream(new SmbFileOutputStream(
							dir));
				}

				int length;
				byte[] buff = new byte[1024 * 100];

				while ((length = fromFile.read(buff)) != -1) {
					if (isPaused) {
						break;
					}

					toFile.write(buff, 0, length);
					setTransferSize(length + getTransferSize());
					notifyObservers(taskInfo);
				}

				// Pending buffered bytes are flushed to the share before the streams close.
				toFile.flush();
				fromFile.close();
				toFile.close();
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
				try {
					if (fromFile != null) {
						fromFile.close();
					}

					if (toFile != null) {
						toFile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
			}
		} else if (desFile.isDirectory()) {
			File[] files = desFile.listFiles();

			if (setting.getIp() != null && setting.getUserName() != null
					&& setting.getPassWord() != null) {
				NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(
						setting.getIp(), setting.getUserName(),
						setting.getPassWord());

				// Each child is uploaded under sPath/<this directory's name>/.
				for (int i = 0; i < files.length; i++) {
					String url = files[i].getPath();
					if (files[i].isDirectory()
							&& !files[i].getPath().endsWith("/")) {
						url += "/";
					}

					try {
						copy(new File(url), new SmbFile(sPath.getPath() + "/"
								+ desFile.getName() + "/", auth));
					} catch (MalformedURLException e) {
						e.printStackTrace();
						return -1;
					}
				}
			}
		}

		return 0;
	}

	@Override
	public TaskType getType() {
		return type;
	}

	@Override
	public TaskState getStatus() {
		return state;
	}

	@Override
	public int getProgress() {
		// Integer percentage: 512000 of 2048000 bytes gives 25.
		if (totalSize > 0) {
			return (int) (transferSize * 100 / totalSize);
		}

		// With no known total, this starts a size lookup and reports 0 for now.
		getTotalSize();

		return 0;
	}

	@Override
	public boolean pause() {
		// Takes effect only at the copy loop's next chunk; the return value is always false.
		state = TaskState.TASK_STATE_PAUSE;
		isPaused = true;
		return false;
	}

	private void getUploadTotalSize() {
		// Only a finished size query sets the total; errors are ignored, so it stays 0 and the
		// next getTotalSize call asks again.
		localFileItem.getSize(new ActionCallBack() {

			@Override
			public void onProcessing(Object object) {

			}

			@Override
			public void onFinished(Object object) {
				// The callback result must be a Long, or the cast throws.
				long size = (Long) object;
				setTotalSize(size);
			}

			@Override
			public void onException(Exception e) {

			}
		});
	}

	private void getDownloadTotalSize() {
		smbFileItem.getSize(new ActionCallBack() {

			@Override
			public void onProcessing(Object object) {

			}

			@Override
			public void onFinished(Object object) {
				long size = (Long) object;
				setTotalSize(size);
			}

			@Override
			public void onException(Exception e) {

			}
		});
	}

	@Override
	public long getTotalSize() {
		// A positive total is cached; 0 means unknown and triggers a fresh lookup.
		if (this.totalSize > 0) {
			return this.totalSize;
		}

		// Any task that is not a download measures the local item.
		if (this.isDownloadTask()) {
			getDownloadTotalSize();
		} else {
			getUploadTotalSize();
		}

		// This is still 0 unless the size callback has already run by now.
		return this.totalSize;
	}

	@Override
	public long getTransferSize() {
		return this.transferSize;
	}

	@Override
	public String getTransferName() {
		String name;

		if (TaskType.TASK_TYPE_SMB_UPLOAD == this.getType()) {
			name = localFileItem.getName();
		} else if (TaskType.TASK_TYPE_SMB_DOWNLOAD == this.getType()) {
			name = smbFileItem.getName();
		} else {
			// Tasks of any other type get a fixed fallback name.
			name = "未知文件";
		}

		return name;
	}

	@Override
	public FileItem getSrcFileItem() {
		if (isDownloadTask()) {
			return smbFileItem;
		} else {
			return localFileItem;
		}
	}

	@Override
	public FileItem getDestFileItem() {
		if (isUploadTask()) {
			return smbFileItem;
		} else {
			return localFileItem;
		}
	}

	@Override
	public boolean delete() {

		// Only unfinished tasks delete their partial file in the destination folder, so removing a
		// completed task keeps the transferred file and the folder's other files.
		if (getTaskState() != TaskState.TASK_STATE_FINISH) {
			// Deletes the destination entry that has the source's name; the callbacks are empty,
			// so the outcome is not reported and true is returned either way.
			getDestFileItem().getChildItem(getSrcFileItem().getName()).detele(new ActionCallBack() {

				@Override
				public void onProcessing(Object object) {

				}

				@Override
				public void onFinished(Object object) {

				}

				@Override
				public void onException(Exception e) {

				}
			});
		}

		return true;
	}

	@Override
	public void run() {
		isPaused = false;
		state = TaskState.TASK_STATE_RUNNING;

		if (isDownloadTask()) {
			int ret = copy(smbFileItem.getSmbFile(),
					localFileItem.getFile());
			// copy also returns 0 when it stops early on pause, so the flag is what tells a pause
			// from a finish.
			if (ret != 0) {
				state = TaskState.TASK_STATE_ERROR;
			} else {
				if (isPaused) {
					state = TaskState.TASK_STATE_PAUSE;
				} else {
					state = TaskState.TASK_STATE_FINISH;
				}
			}
		} else if (isUploadTask()) {
			int ret = copy(localFileItem.getFile(),
					smbFileItem.getSmbFile());
			if (ret != 0) {
				state = TaskState.TASK_STATE_ERROR;
			} else {
				if (isPaused) {
					state = TaskState.TASK_STATE_PAUSE;
				} else {
					state = TaskState.TASK_STATE_FINISH;
				}
			}
		}

		// One final notification publishes the end state to observers.
		notifyObservers(taskInfo);
	}

	@Override
	public boolean startTask(boolean block) {
		// With block set, the task runs on the caller's thread; otherwise removed is checked when
		// the queued runnable starts, not when it is queued. Both paths return false.
		if (block) {
			run();
		} else {
			ThreadManager.singleExec(new Runnable() {

				@Override
				public void run() {
					if (!removed)
						TaskSamba.this.run();
				}
			});
		}

		return false;
	}

	@Override
	public void remove() {
		// Only stops runs that have not started yet; a copy already running goes on.
		removed = true;
	}
}
