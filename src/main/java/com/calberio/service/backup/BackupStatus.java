/*
 * States of a backup run; BackupInfo starts at IDLE.
 */
package com.calberio.service.backup;

public enum BackupStatus {
    LOADING,//加载备份列表
    SYNCING,//同步备份状态
    IDLE,
    BACKING,
    COMPELETED,
    PAUSED,
    STOPED,
    ERROR;
}
