/*
 * Declares an album backup service: deleting after backup as a setting, and scanning device albums
 * into folder mappings.
 */
package com.calberio.service.backup;

import java.util.List;

public interface AlbumBackupService extends FolderBackupService{

	public void setDelAfterBacked(boolean isTrue);
	public boolean isDelAfterBecked();

	/**
	 * 扫描了设备中的所有相册
	 */
	public List<BackupFolderMapping> scanAlbums();
}
