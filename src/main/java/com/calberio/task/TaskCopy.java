/*
 * Copies a file or a directory tree into a destination folder as a pausable, resumable task,
 * either between SMB shares through jcifs or between local files through java.io. run chooses the
 * SMB or the local copy overload, then maps its 0 or -1 result and the pause flag to a final
 * state. Each copy streams 1 KB chunks, updating transferSize and notifying observers after every
 * chunk. If the destination file already exists, the copy skips that many source bytes and
 * appends, so a paused task restarted by startTask carries on where the output stops.
 */
package com.calberio.task;

import android.util.Log;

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

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class TaskCopy extends Task {

	/**
	 * srcFileItem is the file or folder to copy; destFileItem is the folder that receives it, and
	 * the copy takes its name from the source.
	 */
	private FileItem srcFileItem, destFileItem;
	/**
	 * Set by pause and cleared by startTask; the copy loops read it between chunks.
	 */
	private boolean isPaused = false;
	/**
	 * Set by remove; a run handed to ThreadManager checks it when it starts and does nothing if it
	 * is set.
	 */
	boolean removed = false;
	public TaskCopy(TaskType type, FileItem srcFileItem, FileItem destFileItem) {
		super();
		this.type = type;
		this.srcFileItem = srcFileItem;
		this.destFileItem = destFileItem;
		// A new task waits until startTask is called.
		state = TaskState.TASK_STATE_WAITING;
	}

	@Override
	public void run() {
		state = TaskState.TASK_STATE_RUNNING;
		// Both items are cast to SMB items here, and to local items in the else branch.
		if (isSmbToSmbTask()) {
			if (copy(((SMBFileItem) srcFileItem).getSmbFile(),
					((SMBFileItem) destFileItem).getSmbFile()) != 0) {
				state = TaskState.TASK_STATE_ERROR;
			} else {
				// A zero result after the loop broke on the pause flag still counts as success, so
				// the flag alone decides between PAUSE and FINISH.
				state = isPaused ? TaskState.TASK_STATE_PAUSE : TaskState.TASK_STATE_FINISH;
			}
		} else {
			if (copy(((LocalFileItem) srcFileItem).getFile(),
					((LocalFileItem) destFileItem).getFile()) != 0) {
				state = TaskState.TASK_STATE_ERROR;
			} else {
				state = isPaused ? TaskState.TASK_STATE_PAUSE : TaskState.TASK_STATE_FINISH;
			}
		}
		// Observers get one last notification that carries the final state.
		notifyObservers(taskInfo);
	}

	@SuppressWarnings("deprecation")
	private int copy(SmbFile srcfile, SmbFile destFolder) {
		if (srcfile == null || destFolder == null) {
			return -1;
		}
		try {
			if (!srcfile.exists() || !srcfile.canRead()) {
				return -1;
			}
		} catch (SmbException e) {
			e.printStackTrace();
			return -1;
		}
		BufferedInputStream i = null;
		BufferedOutputStream out = null;
		try {
			if (!destFolder.exists()) {
				destFolder.mkdirs();
			}
			if (!srcfile.isFile()) {
				if (srcfile.isDirectory()) {
					// 如果sourceFile是文件夹，那么递归，同时在targetFolder新建同sourceFile一样的文件夹
					SmbFile[] files = srcfile.listFiles();
					for (int j = 0; j < files.length; j++) {

						String fileName = files[j].getPath();
						if (files[j].isDirectory()) {
							// jcifs treats a URL as a directory only when it ends with "/", so the
							// slash is added before recursing.
							if (!files[j].getPath().endsWith("/")) {
								fileName += "/";
							}
						}

						// Each child goes into destFolder/srcName/, which the recursive call
						// creates with mkdirs, so the source tree is rebuilt below destFolder.
						copy(new SmbFile(fileName), new SmbFile(
								destFolder.getPath() + "/"
										+ srcfile.getName() + "/"));
					}
				}

				return 0;
			} else {
				i = new BufferedInputStream(
						new SmbFileInputStream(srcfile));
			}

			SmbFile destfile = new SmbFile(destFolder.getPath() + "/"
					+ srcfile.getName());

			Log.i("smb", " dest file exist -> " + destfile.exists()
					+ " dest file is file -> " + destfile.isFile());
			// Resume example: the destination already holds 4096 bytes of a 10000-byte source, so
			// 4096 source bytes are skipped, the output is opened for append, transferSize starts
			// at 4096 and the loop adds the other 5904.
			if (destfile.exists() && destfile.isFile()) {
				Log.i("smb", "skip length -> " + destfile.length());
				i.skip(destfile.length());
				out = new BufferedOutputStream(new SmbFileOutputStream(
						destfile, true));

				setTransferSize(destfile.length());
				notifyObservers(taskInfo);
			} else {
				out = new BufferedOutputStream(new SmbFileOutputStream(
						destfile));
			}

			byte[] buff;
			buff = new byte[1024];
			int len;
			while ((len = i.read(buff)) != -1) {
				// A chunk read just before the pause is dropped; the next run skips only as many
				// bytes as the destination holds, so that chunk is read again.
				if (isPaused) {
					break;
				}

				out.write(buff, 0, len);
				setTransferSize(len + getTransferSize());
				notifyObservers(taskInfo);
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
			// Flushing before closing pushes any buffered bytes to the share; a failure here turns
			// the result into -1.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}

				if (i != null) {
					i.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}

	/**
	 * 本地外部初始化本机文件拷贝到本机任务
	 */
	private int copy(File srcFile, File destFolder) {
		// Marks the task as a local copy, which getTransferName checks; the rest follows the same
		// resume and pause rules as the SMB copy.
		type = TaskType.TASK_TYPE_LOCAL_COPY;
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		if (srcFile == null || destFolder == null) {
			return -1;
		}
		if (!destFolder.exists()) {
			destFolder.mkdirs();
		}
		if (srcFile.isFile()) {
			try {
				inputStream = new BufferedInputStream(new FileInputStream(
						srcFile));
				File descFile = new File(destFolder.getAbsoluteFile() + "/"
						+ srcFile.getName());
				if (descFile.exists() && descFile.isFile()) {
					inputStream.skip(descFile.length());
					outputStream = new BufferedOutputStream(
							new FileOutputStream(descFile, true));
					// 设置已完成进度
					setTransferSize(descFile.length());
					notifyObservers(taskInfo);
				} else {
					outputStream = new BufferedOutputStream(
							new FileOutputStream(descFile));
				}

				int len = 0;
				byte[] buff = new byte[1024];

				while ((len = inputStream.read(buff)) != -1) {
					// Same pause handling as the SMB loop: the unwritten chunk is read again on
					// resume.
					if (!isPaused) {
						outputStream.write(buff, 0, len);
						setTransferSize(len + getTransferSize());
						notifyObservers(taskInfo);
					} else {
						break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
			}
		} else {
			if (srcFile.isDirectory()) {
				// 如果sourceFile是文件夹，那么递归，同时在targetFolder新建同sourceFile一样的文件夹
				File[] files = srcFile.listFiles();
				// Children land in destFolder/srcName/, which the recursive call creates.
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					copy(file, new File(destFolder.getAbsoluteFile() + "/"
							+ srcFile.getName() + "/"));
				}
			}
		}
		return 0;
	}

	@Override
	public FileItem getSrcFileItem() {
		return srcFileItem;
	}

	@Override
	public FileItem getDestFileItem() {
		return destFileItem;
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
	public long getTotalSize() {

		// A positive totalSize is cached; otherwise the size is requested from the source item
		// through a callback.
		if (totalSize > 0) {
			return totalSize;
		} else {
			srcFileItem.getSize(new ActionCallBack<Object>() {

				@Override
				public void onProcessing(Object result) {
				}

				@Override
				public void onFinished(Object result) {
					long size = (Long) result;
					setTotalSize(size);
				}

				@Override
				public void onException(Exception e) {
				}
			});
			// Returns totalSize as it stands when getSize returns; the value stored by onFinished
			// serves later calls.
			return totalSize;
		}
	}

	@Override
	public long getTransferSize() {
		return transferSize;
	}

	@Override
	public int getProgress() {
		if (totalSize > 0) {
			// Example: 2500 of 10000 bytes gives 25; multiplying before dividing keeps the integer
			// result exact to the percent.
			return (int) (transferSize * 100 / totalSize);
		} else {
			// Starts the size lookup so that later calls can report real progress.
			getTotalSize();
			return 0;
		}
	}

	@Override
	public boolean startTask(boolean isAlone) {

		// Clearing the flag lets a paused task run again, resuming after the bytes already in the
		// destination.
		isPaused = false;
		setState(TaskState.TASK_STATE_RUNNING);
		// With isAlone the copy runs on the caller's thread and blocks until it ends; otherwise
		// the work is handed to ThreadManager.singleExec.
		if (isAlone) {
			run();
		} else {
			ThreadManager.singleExec(new Runnable() {

				@Override
				public void run() {
					// remove can be called after the task is handed over but before it starts; in
					// that case run is skipped.
					if(!removed){
						TaskCopy.this.run();
					}
					
				}
			});
		}
		return false;
	}

	@Override
	public boolean pause() {
		// Only raises the flag; the running copy stops at its next chunk, and run then sets PAUSE
		// once more.
		state = TaskState.TASK_STATE_PAUSE;
		isPaused = true;

		return false;
	}

	@Override
	public boolean delete() {

		// Unfinished copies leave partial output in the destination folder, so it is deleted; a
		// finished copy keeps it, and the folder's other files stay.
		if (getTaskState() != TaskState.TASK_STATE_FINISH) {
			// The partial output is found as the destination child that has the source's name.
			getDestFileItem().getChildItem(getSrcFileItem().getName()).detele(new ActionCallBack<Object>() {

				@Override
				public void onProcessing(Object result) {
				}

				@Override
				public void onFinished(Object result) {

				}

				@Override
				public void onException(Exception e) {

				}
			});
		}
		return true;
	}

	@Override
	public String getTransferName() {

		// Both copy types report the source name; any other type gets a fixed fallback label.
		if (TaskType.TASK_TYPE_SMB_COPY == getType()) {

			return srcFileItem.getName();
		} else if (TaskType.TASK_TYPE_LOCAL_COPY == getType()) {

			return srcFileItem.getName();
		} else {

			return "未知文件";
		}
	}

	@Override
	public void remove() {
			// Only marks the task; a copy that is already running carries on.
			removed=true;
	}

}
