package com.calberio.service.transfer;

import android.content.Context;

import com.calberio.HlinkCallBack;
import com.calberio.callback.TaskCallBack;
import com.calberio.file.Backup;
import com.calberio.file.FileItem;
import com.calberio.task.Task;

import java.util.List;

/**
 * 传输服务类，包括所有的创建传输任务和传输任务管理
 *
 */
public interface TransferService {
	/**
	 * Download directory segment with leading and trailing slashes, so it can be joined between a
	 * root path and a file name without adding separators.
	 */
	static final String TRANSFER_DOWNLOAD_PATH="/HL/";
	/**
	 * 上传指定的文件或目录到网盘
	 * @param local 需要上传的本地文件或目录
	 * @param desc 上传的网盘的目录
	 * @return	创建并且开始上传的任务信息
	 */
	public Task uploadFile(FileItem local,FileItem desc);
	/**
	 * 上传指定的文件或目录到网盘
	 * @param local 需要上传的本地文件或目录
	 * @param desc 上传的网盘的目录
	 * @param overwrite 是否覆盖
	 * @param rollback 是否rollback
	 * @return	创建并且开始上传的任务信息
	 */
	public Task uploadFile(FileItem local,FileItem desc, boolean overwrite, boolean rollback);
	/**
	 * 上传指定的文件或目录到网盘
	 * @param local 需要上传的本地文件或目录
	 * @param desc 上传的网盘的目录
	 * @return 	创建并且开始上传的任务信息列表
	 */
	public List uploadFiles(List<FileItem> local,FileItem desc) ;
	/**
	 * 下载指定的文件或目录到本地
	 * @param source 需要下载的网盘的文件或目录
	 * @param local 下载到的本地目录
	 * @return 并且开始下载的任务信息
	 */
	public Task downloadFile(FileItem source, FileItem local) ;
	/**
	 * 下载指定的文件或目录到本地
	 * @param source 需要下载的网盘的文件或目录
	 * @param local 下载到的本地目录
	 * @param overwrite 是否覆盖
	 * @param rollback 是否rollback
	 * @return 并且开始下载的任务信息
	 */
	public Task downloadFile(FileItem source, FileItem local, boolean overwrite, boolean rollback) ;
	
	/**
	 * 下载指定的文件或目录到本地
	 * @param source 需要下载的网盘的文件或目录
	 * @param local 下载到的本地目录
	 * @param callBack 任务结束回调
	 */
	Task downloadFile(FileItem source, FileItem local,
			TaskCallBack callBack);
	/**
	 * 下载指定的文件或目录到本地
	 * @param source 需要下载的网盘的文件或目录
	 * @param local 下载到的本地目录
	 * @return 并且开始下载的任务信息
	 */
	public List downloadFiles(List<FileItem> source,FileItem local);
	/**
	 * 下载指定的文件或目录到本地
	 * @param source 需要下载的网盘的文件或目录
	 * @param local 下载到的本地目录
	 * @param overwrite 是否覆盖
	 * @param rollback 是否rollback
	 * @return 并且开始下载的任务信息
	 */
	public List downloadFiles(List<FileItem> source,FileItem local, boolean overwrite, boolean rollback);
	/**
	 * 获取所有任务的数量
	 * @return 所有任务的数量
	 */
	public int getAllTasksCount() ;
	/**
	 * 获取所有的的任务
	 * @param callBack 任务列表回调
	 */
	public void getAllTasks(HlinkCallBack callBack);
	/**
	 * 获取所有下载的的任务
	 * @param callBack 任务列表回调
	 */
	void getDownloadTasks(HlinkCallBack callBack);
	/**
	 * 获取所有上传的的任务
	 * @param callBack 任务列表回调
	 */
	void getUploadTasks(HlinkCallBack callBack);
	/**
	 * 删除指定任务
	 * @param task
	 * @return
	 */
	public boolean removeTask(Task task) ;
	/**
	 * 删除指定的所有任务
	 * @param tasks
	 * @return
	 */
	public boolean removeTasks(List<Task> tasks) ;
	/**
	 * 移除所有的任务
	 */
	public boolean removeAllTask() ;
	/**
	 * 启动一个任务
	 * @param task
	 * @return
	 */
	public boolean startTask(Task task) ;
	/**
	 * 启动一组任务
	 * @param task
	 * @return
	 */
	public boolean startTasks(Task[] task);
	/**
	 * 启动所有任务
	 * @return
	 */
	public boolean startAllTask();
	/**
	 * 暂停指定任务
	 * @param task
	 * @return
	 */
	public boolean pauseTask(Task task);
	/**
	 * 暂停一组任务
	 * @param tasks
	 * @return
	 */
	public boolean pausetasks(Task[] tasks);
	/**
	 * 暂停所有任务
	 * @return
	 */
	public boolean pauseAllTask();
	/**
	 * 保存传输列表
	 */
	public void saveTaskList();
	/**
	 * 共享文件
	 * @param items 需要共享的文件
	 * @param context 上下文
	 * @param resultCallBack 结果回调
	 */
	public void share(List<FileItem> items,Context context,HlinkCallBack resultCallBack);
	/**
	 * 停止共享
	 */
	public void stopShare();
	/**
	 * 获取上传任务数量
	 * @return
	 */
	public int getUploadTasksCount();
	/**
	 * 获取下载任务数
	 * @return
	 */
	public int getDownloadTasksCount();
	/**
	 * 获取未完成任务数
	 * @return
	 */
	public int getunFinishedTasksCount();
	/**
	 * 备份
	 * @param backup 备份信息
	 * @return
	 */
	public Backup startBackup(Backup backup);
	
	/**
	 * 备份手机通讯录
	 * @param context
	 * @param locationURI	 目录，备份数据的位置，是一个目录
	 * @param isCover 是否覆盖
	 * @return
	 */
	public Backup startContactBackup(Context context,FileItem locationURI,boolean isCover);
	/**
	 * 手机相册全部文件备份
	 * @param srcUri 源目录
	 * @param locationURI	 目录，备份数据的位置，是一个目录
	 * @param isCover 是否覆盖
	 * @return
	 */
	public Backup startCameraBackup(FileItem srcUri,FileItem locationURI,boolean isCover);
	/**
	 * 备份
	 * @param list 需要备份的文件
	 * @param locationURI	 目录，备份数据的位置，是一个目录
	 * @return
	 */
	public List backUp(List list,FileItem locationURI);

	/**
	 * 拷贝
	 * @param list 需要拷贝的文件
	 * @param destfile	 目标目录
	 * @return
	 */
	public List copy(List list,FileItem destfile);
}
