package com.calberio.task;

/**
 * Transfer kinds; each task picks its direction from this value.
 */
public enum TaskType {
	TASK_TYPE_SMB_UPLOAD, //smb上传
	TASK_TYPE_SMB_DOWNLOAD, //smb下载
	TASK_TYPE_REMOTE_UPLOAD, //穿透上传
	TASK_TYPE_REMOTE_DOWNLOAD,//穿透下载
	TASK_TYPE_LOCAL_COPY,//本地拷贝
	TASK_TYPE_SMB_COPY;//局域网拷贝
}
