/*
 * Serializable bundle of backup settings with package-private fields and no accessors; its Boolean
 * fields can be null, which is distinct from false.
 */
package com.calberio.service.backup;

import java.io.Serializable;
import java.util.List;

public class BackupConfigure implements Serializable {

    private static final long serialVersionUID = 8068141267113573770L;

    Boolean autoBackup;

    List<String> backupPaths;

    String lastTime;

    Boolean delAfterBackup;
}
