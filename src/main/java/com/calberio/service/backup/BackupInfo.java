/*
 * Mutable record of one backup run, using BackupStatus, that starts IDLE with zero counts and a
 * null current item and last time. Its fields are package-private, so code in this package can set
 * them without the setters.
 */
package com.calberio.service.backup;

import com.calberio.file.FileItem;

public class BackupInfo {
    /**
     * Starts as IDLE rather than null, so readers always get a status.
     */
    BackupStatus status = BackupStatus.IDLE;

    FileItem currentFileItem;

    int srcCount = 0;

    int cloudCount = 0;

    /**
     * Counts files to back up; the misspelt name is kept by its getter and setter.
     */
    int incresedCount = 0;

    int progress = 0;

    boolean auto;

    /**
     * Held as a String; no format is set or checked here.
     */
    String lastTime;

    public BackupStatus getStatus() {
        return status;
    }

    public void setStatus(BackupStatus status) {
        this.status = status;
    }

    public FileItem getCurrentFileItem() {
        return currentFileItem;
    }

    public void setCurrentFileItem(FileItem currentFileItem) {
        this.currentFileItem = currentFileItem;
    }

    public int getSrcCount() {
        return srcCount;
    }

    public void setSrcCount(int srcCount) {
        this.srcCount = srcCount;
    }

    public int getCloudCount() {
        return cloudCount;
    }

    public void setCloudCount(int cloudCount) {
        this.cloudCount = cloudCount;
    }

    public int getIncresedCount() {
        return incresedCount;
    }

    public void setIncresedCount(int incresedCount) {
        this.incresedCount = incresedCount;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

}
