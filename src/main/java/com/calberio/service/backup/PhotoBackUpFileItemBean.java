/*
 * Pairs one local folder with a device folder of the same name under a base path on the network
 * share. Files are filtered to image, media and audio types. The bean works out which local files
 * have no same-named file on the device. That result is cached until refresh() clears it after a
 * backup pass.
 */
package com.calberio.service.backup;

import android.util.Log;

import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.file.FileItem;
import com.calberio.file.SMBFileItem;
import com.calberio.utils.FileType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoBackUpFileItemBean implements Serializable {

	FileItem localFileItem;
	FileItem deviceFileItem;

	FileType[] fileTypeFilter = {
			FileType.IMG_FILE, FileType.MEDIA_FILE, FileType.AUDIO_FILE
	};

	/**
	 * Field initializers run before the constructor body, so the device is already read when the
	 * constructor builds the host of the device folder.
	 */
	NasDevice currentDevice = SingletonSetting.getInstance()
												.getCurrentDevice();

	// 增量——local
	public List<FileItem> incresedFileItem = new ArrayList<>();

	public PhotoBackUpFileItemBean(FileItem local, String deviceBasePath) {
		localFileItem = local;

		// Both "/backup" and "/backup/" with a local folder named "DCIM" give "/backup/DCIM/".
		if (deviceBasePath.endsWith("/")) {
			deviceFileItem = new SMBFileItem(deviceBasePath + local.getName() + "/",
					currentDevice.getHost(), SingletonSetting.getInstance()
															.getUserName(),
					SingletonSetting.getInstance()
									.getPassWord());
		} else {
			deviceFileItem = new SMBFileItem(deviceBasePath + "/" + local.getName() + "/",
					currentDevice.getHost(), SingletonSetting.getInstance()
															.getUserName(),
					SingletonSetting.getInstance()
									.getPassWord());
		}
	}

	/**
	 * 获取本地新增(尚未备份到设备)的文件, 结果缓存到调用refresh()为止.
	 * 
	 * @return
	 */
	public synchronized List<FileItem> getLocalIncreasedFileItems() {
		// Only a non-empty result is reused, so when nothing is new the folders are listed and
		// compared again on each call.
		if (!incresedFileItem.isEmpty()) {
			return incresedFileItem;
		}

		List<FileItem> localListFiles = localFileItem.listFiles(fileTypeFilter);
		if (deviceFileItem.exist()) {
			List<FileItem> deviceListFiles = deviceFileItem.listFiles(fileTypeFilter);
			// 比较，取差集
			Log.i("backup", "localListFiles size -> " + localListFiles.size());
			Log.i("backup", "deviceListFiles size -> " + deviceListFiles.size());
			for (int i = 0; i < localListFiles.size(); i++) {
				FileItem local = localListFiles.get(i);
				boolean hasBacked = false;
				// Matching is by file name alone, so a device file with the same name counts as
				// backed up whatever its content.
				for (int j = 0; j < deviceListFiles.size(); j++) {
					if (local.getName()
								.equals(deviceListFiles.get(j)
														.getName())) {
						hasBacked = true;
						break;
					}
				}
				if (!hasBacked) {
					incresedFileItem.add(local);
				}
			}
			Log.i("backup", "incresedFileItem size -> " + incresedFileItem.size());
		} else {
			// If the device folder does not exist yet, every local file counts as new, and this
			// list is not cached.
			return localListFiles;
		}

		return incresedFileItem;
	}

	public synchronized List<FileItem> getLocalFileItems() {
		return localFileItem.listFiles(fileTypeFilter);
	}

	public synchronized List<FileItem> getDeviceFileItems() {
		return deviceFileItem.listFiles(fileTypeFilter);
	}

	public FileItem getLocalFileItem() {
		return localFileItem;
	}

	public FileItem getDeviceFileItem() {
		return deviceFileItem;
	}

	public void refresh() {
		incresedFileItem.clear();
		localFileItem.listFiles(false);
		if (deviceFileItem.exist()) {
			deviceFileItem.listFiles(false);
		}
	}
}
