package com.calberio.task;

/**
 * Lifecycle states shared by all transfer task types.
 */
public enum TaskState {
	TASK_STATE_WAITING, //等待中
	TASK_STATE_RUNNING, //传输中
	TASK_STATE_PAUSE, //暂停
	TASK_STATE_FINISH, //传输完成
	TASK_STATE_ERROR; //失败  
}
