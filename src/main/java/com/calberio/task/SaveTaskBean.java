/*
 * Captures a task's direction, paths, state and sizes in plain serializable fields, so a task can
 * be stored and later read back. The constructor decides from the task type which of the task's
 * source and destination items is local and which is SMB, then copies the state and sizes; the
 * remaining methods only get and set these values.
 */
package com.calberio.task;

import java.io.Serializable;

/**
 * 可序列化保存的任务信息
 */
public class SaveTaskBean implements Serializable {

    /**
     * 任务类型
     */
    TaskType taskType;
    /**
     * 本地路径
     */
    String LocalFilePath;
    /**
     * SMB文件路径
     */
    String SmbFilePath;
    /**
     * 任务状态
     */
    TaskState taskState;
    /**
     * 文件大小
     */
    long totalSize;
    /**
     * 传输大小
     */
    long transferSize;

    /**
     * 保存任务
     */
    public SaveTaskBean(Task t) {
        this.setTaskType(t.getType());
        // For an upload the source item is local and the destination is on SMB; a download is the
        // reverse. Any other type matches no case, so both path fields stay null.
        switch (t.getType()) {
            case TASK_TYPE_SMB_UPLOAD:
                this.setSmbFilePath(t.getDestFileItem().getPath());
                this.setLocalFilePath(t.getSrcFileItem().getPath());
                break;
            case TASK_TYPE_SMB_DOWNLOAD:
                this.setLocalFilePath(t.getDestFileItem().getPath());
                this.setSmbFilePath(t.getSrcFileItem().getPath());
                break;
        }
        // The sizes come from the task's abstract getters, so their values depend on the concrete
        // subclass. The state is the stored field returned by getTaskState.
        this.setTaskState(t.getTaskState());
        this.setTotalSize(t.getTotalSize());
        this.setTransferSize(t.getTransferSize());
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }

    public String getLocalFilePath() {
        return LocalFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.LocalFilePath = localFilePath;
    }

    public String getSmbFilePath() {
        return SmbFilePath;
    }

    public void setSmbFilePath(String smbFilePath) {
        this.SmbFilePath = smbFilePath;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public void setTaskState(TaskState taskState) {
        this.taskState = taskState;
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
    }
}
