/*
 * Contract for contact backup over a record type T: scanning local contacts, reading cloud ones,
 * running a backup and holding its destination folder.
 */
package com.calberio.service.backup;

import com.calberio.file.FileItem;

import java.util.List;

public interface ContactBackupService<T> {

    void setAutoBackup(boolean b);

    List<T> getCloudAllContact();

    void backup();

    List<T> scanAllContact();

    FileItem getDestFolder();

    void setDestFolder(FileItem rootFileItem);

    boolean hasPersiomiss();

}
