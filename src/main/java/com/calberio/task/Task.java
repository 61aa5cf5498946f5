/*
 * Defines the abstract base for file transfer tasks: subclasses supply running, starting, pausing,
 * deletion, file items, status and sizes. The class extends Observable. Each notifyObservers call
 * first refreshes the shared TaskInfo from the abstract getters and then pushes it. addObserver
 * keeps at most one observer, replacing any earlier one, and sends it the current TaskInfo at
 * once. Helper methods group task types into download, upload and SMB copy.
 */
package com.calberio.task;

import com.calberio.file.FileItem;

import java.util.Observable;
import java.util.Observer;

public abstract class Task extends Observable {

	/**
	 * Snapshot handed to observers; progress is derived here rather than set by callers.
	 */
	public class TaskInfo {
		TaskState state; // 任务当前状态
		int progress; // 完成进度百分比
		long totalSize; // 总大小
		long transferSize; // 已传输大小
		FileItem srcFileItem; // 源文件
		FileItem destFileItem; // 目标文件

		public TaskState getState() {
			return state;
		}

		public void setState(TaskState state) {
			this.state = state;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public long getTotalSize() {
			return totalSize;
		}

		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}

		public long getTransferSize() {
			return transferSize;
		}

		public void setTransferSize(long transferSize) {
			this.transferSize = transferSize;
			// 重新设置进度
			if (totalSize > 0) {
				setProgress((int) (transferSize * 100 / totalSize));
			}

		}

		public FileItem getSrcFileItem() {
			return srcFileItem;
		}

		public void setSrcFileItem(FileItem srcFileItem) {
			this.srcFileItem = srcFileItem;
		}

		public FileItem getDestFileItem() {
			return destFileItem;
		}

		public void setDestFileItem(FileItem destFileItem) {
			this.destFileItem = destFileItem;
		}
	}

	/**
	 * Identity of the task: equals compares only this value.
	 */
	long taskld;
	TaskType type;
	long totalSize;
	long transferSize;
	TaskState state = TaskState.TASK_STATE_WAITING; // 任务状态
	TaskInfo taskInfo = new TaskInfo();

	public Task() {

	}

	/**
	 * Stores the id, type, sizes and state; the two file item arguments are not kept by this
	 * constructor.
	 */
	public Task(long taskld, TaskType type, long totalSize, long transferSize, TaskState state,
			FileItem srcFileItem, FileItem destFileItem) {
		this.taskld = taskld;
		this.type = type;
		this.totalSize = totalSize;
		this.transferSize = transferSize;
		this.state = state;
	}

	public abstract void run();

	public abstract boolean startTask(boolean isOnlyStart);

	public abstract boolean pause();

	public abstract boolean delete();

	public abstract void remove();

	public abstract FileItem getSrcFileItem();

	public abstract FileItem getDestFileItem();

	public abstract TaskState getStatus();

	public abstract int getProgress();

	public abstract TaskType getType();

	public abstract long getTotalSize();

	public abstract String getTransferName();

	public abstract long getTransferSize();

	@Override
	public String toString() {
		return "Task [taskld=" + taskld + ", type=" + type + ", totalSize=" + totalSize + ", transferSize="
				+ transferSize + ", state=" + state + "]";
	}

	public long getTaskld() {
		return taskld;
	}

	public void setTaskld(long taskld) {
		this.taskld = taskld;
	}

	/**
	 * Returns the stored field written by setState, while notifyObservers reads the
	 * subclass-defined getStatus instead.
	 */
	public TaskState getTaskState() {
		return state;
	}

	public void setState(TaskState state) {
		this.state = state;
	}

	public void setType(TaskType type) {
		this.type = type;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setTransferSize(long transferSize) {
		this.transferSize = transferSize;
	}

	@Override
	public void addObserver(Observer observer) {
		// Removing existing observers first limits the task to one observer.
		if (countObservers() > 0) {
			deleteObservers();
		}
		super.addObserver(observer);

		// Gives the new observer the current state right away instead of waiting for the next
		// change.
		notifyObservers(taskInfo);
	}

	@Override
	public void notifyObservers(Object data) {
		// The total is set before the transferred size so the progress calculation uses the new
		// total.
		taskInfo.setState(getStatus());
		taskInfo.setTotalSize(getTotalSize());
		taskInfo.setTransferSize(getTransferSize());
		// Observable only delivers notifications after setChanged, so without this call observers
		// would never be told.
		setChanged();
		super.notifyObservers(data);
	}

	public boolean isDownloadTask() {
		return getType() == TaskType.TASK_TYPE_SMB_DOWNLOAD || getType() == TaskType.TASK_TYPE_REMOTE_DOWNLOAD;
	}

	public boolean isUploadTask() {
		return getType() == TaskType.TASK_TYPE_SMB_UPLOAD || getType() == TaskType.TASK_TYPE_REMOTE_UPLOAD;
	}

	public boolean isSmbToSmbTask() {
		return getType() == TaskType.TASK_TYPE_SMB_COPY;
	}

	/**
	 * A null argument throws NullPointerException.
	 */
	public boolean equals(Task t) {
		return t.taskld == taskld;
	}
}
