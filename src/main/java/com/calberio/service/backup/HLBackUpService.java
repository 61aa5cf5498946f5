package com.calberio.service.backup;

import com.calberio.HlinkCallBack;
import com.calberio.file.FileItem;
import com.calberio.file.HLBackup;

import java.util.List;

/**
 * Backup contract for photo folders; lists are read and replaced whole, and the counters reflect
 * the last sync rather than a live scan.
 */
public interface HLBackUpService {
	/**
	 * Local file name under which only the local folder paths of the backup items are saved, so
	 * items are rebuilt from paths on start.
	 */
	public final static String BACKUP_PHOTO_SAVE_PATH = "HLink_Photo.configure";

	/**
	 * 备份
	 */
	public void backUp(HlinkCallBack hcb);

	/*
	 * 停止备份
	 */
	public void stopBackUp();

	/*
	 * 获取备份状态
	 */
	public HLBackup.BackUpStatus getBackUpState();

	/**
	 * 获取备份路径
	 * 
	 * @return
	 */
	public List<PhotoBackUpFileItemBean> getPhotoBackUpFileItemBean();

	/**
	 * 设置备份路径
	 * 
	 * @param backUpFileList
	 */
	public void setPhotoBackUpFileItemBean(List<PhotoBackUpFileItemBean> backUpFileList);

	/**
	 * 获取本地备份文件夹.
	 * 
	 * @return
	 */
	public List<FileItem> getLocalBackUpFileItems();

	/**
	 * 设置本地备份文件夹.
	 * 
	 * @param fileItems
	 */
	public void setLocalBackUpFileItems(List<FileItem> fileItems);

	/**
	 * 获取本地总图片数量
	 * 
	 * @return
	 */
	public int getLocalTotalCount();

	/**
	 * 获取本地新增文件数量
	 * 
	 * @return
	 */
	public int getIncreaseCount();

	/**
	 * 获取已经备份的图片数量
	 * 
	 * @return
	 */
	public int getCloudCount();

	/**
	 * 设置回调接口
	 * 
	 * @param hcb
	 */
	public void setBackupCallBack(HlinkCallBack hcb);

	/**
	 * 设置图片备份基础路路径.
	 * 
	 * @param path
	 */
	public void setDeviceBackupBasePath(String path);

	/**
	 * 获取图片基础路径
	 * 
	 * @return
	 */
	public String getDeviceBackupBasePath();

	/**
	 * 设置是否自动备份
	 */
	public void setAutoBackUpToggle(boolean autoBackUp);

	/**
	 * 获取设置是否自动备份的状态
	 */
	public boolean getAutoBackUpToggle();

	/**
	 * 判断是否有设置备份路径.
	 * 
	 * @return true 有设置备份路径.
	 */
	public boolean hasSettedBackupPaths();

	/**
	 * 获取备份后是否删除的状态
	 */
	public boolean getDeleteToggleState();

	/**
	 * 设置备份后是否删除的状态
	 */
	public void setDeleteToggleState(boolean autoDelete);
}
