/*
 * Mutable holder for one snapshot of backup progress: the file being handled, a status from
 * HLBackup.BackUpStatus, a progress value, the auto flag and several counts. Setters store values
 * as given, with no range checks and no synchronization.
 */
package com.calberio.service.backup;

import com.calberio.file.FileItem;
import com.calberio.file.HLBackup;

public class BackUpProgressBean {

    private FileItem currentFileItem;

    /**
     * Null until setStatus is called.
     */
    private HLBackup.BackUpStatus status;

    /**
     * Starts at 0, and nothing here limits its range.
     */
    private int progress = 0;

    /**
     * Defaults to false until setAutoBckUp is called.
     */
    private boolean isAutoBckUp;

    private int totalCount = 0;

    private int newsCount = 0;

    /**
     * Like cloudCount, this starts at 0 as a default int field even without an initializer.
     */
    private int localCount;

    private int cloudCount;

    public boolean isAutoBckUp() {
        return isAutoBckUp;
    }

    public void setAutoBckUp(boolean isAutoBckUp) {
        this.isAutoBckUp = isAutoBckUp;
    }

    public HLBackup.BackUpStatus getStatus() {
        return status;
    }

    public void setStatus(HLBackup.BackUpStatus status) {
        this.status = status;
    }

    public FileItem getCurrentFileItem() {
        return currentFileItem;
    }

    public void setCurrentFileItem(FileItem currentFileItem) {
        this.currentFileItem = currentFileItem;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getLocalCount() {
        return localCount;
    }

    public void setLocalCount(int localCount) {
        this.localCount = localCount;
    }

    public int getCloudCount() {
        return cloudCount;
    }

    public void setCloudCount(int cloudCount) {
        this.cloudCount = cloudCount;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public void setNewsCount(int newsCount) {
        this.newsCount = newsCount;
    }

}
