/*
 * Process-wide access point that forwards every setting, device list, folder lookup, sort choice
 * and backup call to the SingletonSetting instance, holding no values of its own. Callers go
 * through getInstance, which creates the one object and fetches the settings on first use; the
 * static backup accessors call SingletonSetting's statics directly and need no instance.
 */
package com.bellafen.global;

import android.content.Context;

import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.device.api.Device;
import com.calberio.file.Backup;
import com.calberio.file.FileItem;
import com.calberio.utils.SortType;

import java.util.List;

import org.json.JSONArray;

public class GlobalContent {
	
	/**
	 * Static and assigned only in getInstance, so the instance methods rely on getInstance having
	 * run at least once.
	 */
	private static SingletonSetting settings;
	
	public boolean isRemote() {
		return settings.isRemote();
	}
	
	/**
	 * Devices can be saved as raw JSON or as a typed list; both overloads pass straight through to
	 * the settings store.
	 */
	public void saveDeivces(JSONArray data) {
		settings.saveDeivces(data);
	}
	
	public void saveDeivces(List<Device> data) {
		settings.saveDeivces(data);
	}
	
	public List<Device> getDevice() {
		return settings.getDevice();
	}
	
	private static GlobalContent globalContent;
	
	private NasDevice currentDevice;


	/**
	 * The first call builds the object and loads SingletonSetting; later calls return that same
	 * object.
	 */
	public static GlobalContent getInstance() {
		if (globalContent != null) {
			return globalContent;
		} else {
			globalContent = new GlobalContent();
			settings = SingletonSetting.getInstance();
			return globalContent;
		}
	}
	
    public boolean isAutoDelete() {
        return settings.isAutoDelete();
    }
    
    public void setAutoDelete(boolean auto) {
    	settings.setAutoDelete(auto);
    }
    
    public boolean isPreview() {
        return settings.isPreview();
    }
    
    public void setPreview(boolean preview) {
    	settings.setPreview(preview);
    }
    
    /**
     * The device is read from and written to the settings store, so every holder of this object
     * sees the same current device.
     */
    public NasDevice getCurrentDevice() {
    	return settings.getCurrentDevice();
    }
    
    public void setCurrentDevice(NasDevice currentDevice) {
    	settings.setCurrentDevice(currentDevice);
    }
    
    public void setAutoPhotoBackup(boolean backup) {
    	settings.setAutoPhotoBackup(backup);
    }
    
    public void setAutoFolderBackup(boolean backup) {
    	settings.setAutoFolderBackup(backup);
    }
    
    public void setAutoContactBackup(boolean backup) {
    	settings.setAutoContactBackup(backup);
	}
    
    public FileItem getDownloadFolderFileItem() {
    	return settings.getDownloadFolderFileItem();
	}
    
    public String getDownloadFolderPath() {
    	return settings.getDownloadFolderPath();
	}
    
    /**
     * Returns whatever the settings store reports for the new path; no checking happens here.
     */
    public boolean setDownloadFolderPath(String string) {
    	return settings.setDownloadFolderPath(string);
	}
    
    /**
     * Sort order can be set as a numeric type with a descending flag or as a SortType; it is read
     * back through getSortType and isSortByDesc.
     */
    public void setSortType(int sortType, boolean sortByDesc) {
    	settings.setSortType(sortType, sortByDesc);
	}

    public void setSortType(SortType sortType) {
    	settings.setSortType(sortType);
	}
    
    public SortType getSortType() {
    	return settings.getSortType();
	}

    public boolean isSortByDesc() {
    	return settings.isSortByDesc();
	}
    
    public FileItem getRootMoblieFileItem() {
    	return settings.getRootMoblieFileItem();
	}

    public FileItem getLoaclPhotoFolderPath() {
    	return settings.getLoaclPhotoFolderPath();
	}
    
    public List<FileItem> getMountedCards(Context context) {
    	return settings.getMountedCards(context);
	}

	public boolean isAutoPhotoBackup() {
		return settings.isAutoPhotoBackup();
	}

	public boolean isAutoFolderBackup() {
		return settings.isAutoFolderBackup();
	}

	public boolean isAutoContactBackup() {
		return settings.isAutoContactBackup();
	}
	
	public Backup startContactsBackup(Context ctx, boolean isBackupAll) {
		return settings.startContactsBackup(ctx, isBackupAll);
	}

	/**
	 * These static wrappers reach SingletonSetting's own static backup slots, so they work before
	 * getInstance is ever called.
	 */
	public static void setCameraBackup(Backup cameraBackup) {
		SingletonSetting.setCameraBackup(cameraBackup);
	}
	
	public Backup startCameraBackup(boolean isBackupAll) {
		return settings.startCameraBackup(isBackupAll);
	}

	public static void setContactsBackup(Backup contactsBackup) {
		SingletonSetting.setContactsBackup(contactsBackup);
	}

	public static Backup getFolderBackup() {
		return SingletonSetting.getFolderBackup();
	}
	
	public static void setFolderBackup(Backup folderBackup) {
		SingletonSetting.setFolderBackup(folderBackup);
	}

	public FileItem getPhotoAlbumFileItem() {
		return settings.getPhotoAlbumFileItem();
	}

	public FileItem getTakePhotoFileItem() {
		return settings.getTakePhotoFileItem();
	}
    
}
