package com.calberio.service.backup;

import com.calberio.file.FileItem;

import java.util.List;

/**
 * Contract for backing up local folders into a destination root folder, with optional automatic
 * backup.
 */
public interface FolderBackupService {

	/**
	 * 加载备份列表
	 */
	public void load();
	
	/**
	 * 保存备份配置
	 */
	public void save();
	
	/**
	 * 增加备份目录映射
	 * @param backupFolderMapping 备份目录
	 * @throws NullPointerException
	 */
	public void addBackupMapping(BackupFolderMapping backupFolderMapping) throws NullPointerException;
	
	/**
	 * 设置备份目录映射
	 * @param backupFolderMappings 备份目录
	 */
	public void setBackupMapping(List<BackupFolderMapping> backupFolderMappings);
	
	
	/**
	 * 增加一组备份目录映射
	 * @param backupFolderMappings 备份目录
	 * @throws NullPointerException
	 */
	public void addAllBackupMapping(List<BackupFolderMapping> backupFolderMappings) throws NullPointerException;
	
	/**
	 * 设置目的备份根目录
	 * @param fileItem 目的备份根目录
	 * @throws NullPointerException
	 */
	public void setDestFolder(FileItem fileItem) throws NullPointerException;
	
	/**
	 * 获得当前备份目的备份根目录
	 */
	public FileItem getDestFolder();
	
	/**
	 * 是否已设置备份目录
	 * @return false:未设置目录 true:已设置
	 */
	public boolean hasBackupFolderSetted();
	
	
	/**
	 * 增加一个本地备份目录
	 * @throws NullPointerException
	 */
	public void add(FileItem fileItem) throws NullPointerException;
	
	/**
	 * 增加一组本地备份目录
	 * @throws NullPointerException
	 */
	public void addAll(List<FileItem> backupFolderItems) throws NullPointerException;
	
	/**
	 * 移除一个本地备份目录
	 */
	public void remove(FileItem backupFolderItem);
	
	/**
	 * 移除一组本地备份目录
	 */
	public void removeAll(List<FileItem> backupFolderItems);

	
	/**
	 * 获得当前所有备份目录
	 * @return 备份目录
	 */
	public List<BackupFolderMapping> getBackupFolders();
	
	/**
	 * 是否启动自动备份
	 */
	public void setAutoBackup(boolean auto);
	
	/**
	 * 开始备份
	 */
	public void bakcup();
	
	/**
	 * 停止备份
	 */
	public boolean stop();
	
	
	/**
	 * 是否有存备份的权限
	 * @return true:有 false:没有
	 */
	public boolean hasStoragePermission();
	
	/**
	 * 是否自动备份
	 */
	public boolean isAutoBackup();
}
