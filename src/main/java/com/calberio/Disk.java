package com.calberio;

import android.os.Build;

import com.calberio.file.FileItem;
import com.calberio.file.RemoteFileItem;
import com.calberio.file.SMBFileItem;
import com.calberio.utils.ThreadManager;

/**
 * the disk of smb
 */
public class Disk {

	/** 拍摄图片的保存目录 */
    public  static final String TAKE_PHOTO_SAVE_PATH = "HLCamera/";
    /**
     * Build.MODEL gives each phone model its own backup folder under basePath.
     */
    public static final String PHOTO_PATH = "/Backup/" + Build.MODEL + "/Photo/";
    public static final String CONTACT_PATH = "/Backup/" + Build.MODEL + "/Contacts/";

	private String fileSystem;
	/**
	 * Treated as KB like totalSize, since getUsedHumanSize multiplies it by 1024.
	 */
	private long usedSize;

	private String basePath;

	private long totalSize;// KB
	private long freeSize;// KB
	private String name;

	private NasDevice nas;

	/**
	 * Written by the runnable in getDiskRootFileItem, which may run on a ThreadManager thread.
	 */
	FileItem fileItem = null;
	private FileItem backupPhotoItem;
	private FileItem backupContactItem;

	public Disk(String name, long totalSize, long freeSize, long usedSize,
			String fileSystem, NasDevice nas) {
		// substring(4) drops only the leading "/dev", so "/dev/sda1" becomes "/sda1".
		if (name.startsWith("/dev")) {
			this.name = name.substring(4);
		} else {
			this.name = name;
		}
		this.totalSize = totalSize;
		this.freeSize = freeSize;
		this.usedSize = usedSize;
		this.fileSystem = fileSystem;
		this.nas = nas;
		String path = name;
		if (path.startsWith("/dev")) {
			path = path.replace("/dev", "");
		}
		if (nas.isRemote()) {
			basePath = path + "/";
		} else {
			basePath = "smb://" + nas.getHost() + path + "/";
		}

	}

	public String getFileSystem() {
		return fileSystem;
	}

	/**
	 * With flag true the runnable runs on the caller's thread, so fileItem is set before
	 * returning. With false it is queued, and the method returns whatever fileItem already holds,
	 * possibly null.
	 */
	private FileItem getDiskRootFileItem(boolean flag) {
		if (basePath == null) {
			return null;
		}
		Runnable getFileItemRunnable = new Runnable() {
			@Override
			public void run() {
				if (nas.isRemote()) {
					fileItem = new RemoteFileItem(basePath, true, nas);
				} else {
					if ("guest".equals(SingletonSetting.getInstance().getUserName())) {
						if(basePath.endsWith("/")){
							basePath = basePath.substring(0, basePath.length()-1);
						}
						basePath += "_guest/";
						fileItem = new SMBFileItem(basePath, nas.getHost(),
								SingletonSetting.getInstance().getUserName(), "guest");
					}else {
						fileItem = new SMBFileItem(basePath, nas.getHost(),
								SingletonSetting.getInstance().getUserName(), SingletonSetting.getInstance().getPassWord());
					}
				}
			}
		};
		if (flag) {
			getFileItemRunnable.run();
		} else {
			ThreadManager.exec(getFileItemRunnable);
		}
		return fileItem;
	}

	/**
	 * Builds synchronously only when nothing is cached yet.
	 */
	public FileItem getDiskRootFileItem() {
		if(fileItem == null){
			return getDiskRootFileItem(true);
		}
		return fileItem;
	}

	public NasDevice getNas() {
		return nas;
	}

	public long getUsedSize() {
		return usedSize;
	}

	/**
	 * Builds a fresh, uncached SMB item at basePath plus the given relative path.
	 */
	private FileItem getBackupItem(String Path){
		SMBFileItem item = new SMBFileItem(basePath + Path, nas.getHost(),
				SingletonSetting.getInstance().getUserName(), SingletonSetting.getInstance().getPassWord());
		return item;
	}

	public FileItem getBackupContactsItem(){
		if(backupContactItem==null){
			backupContactItem = new SMBFileItem(basePath + CONTACT_PATH, nas.getHost(),
					SingletonSetting.getInstance().getUserName(), SingletonSetting.getInstance().getPassWord());
		}
		// The existence check and mkDirs run on a background thread on every call, so the folder
		// may not exist yet when this returns.
		ThreadManager.exec(new Runnable() {
			@Override
			public void run() {
				if(!backupContactItem.exist()){
					backupContactItem.mkDirs();
				}
			}
		});
		return backupContactItem;
	}

	public FileItem getTakePhotoSavePath(){
		// Goes through getBackupPhotoPath first so the parent folder exists. A new item is built
		// and checked on every call.
		FileItem takePhotoSavePath = getBackupPhotoPath();
		SMBFileItem smbFileItem = new SMBFileItem(takePhotoSavePath.getPath() + TAKE_PHOTO_SAVE_PATH, nas.getHost(),
				SingletonSetting.getInstance().getUserName(), SingletonSetting.getInstance().getPassWord());
		if(!smbFileItem.exist()){
			smbFileItem.mkDirs();
		}
		return smbFileItem;
	}

	public FileItem getBackupPhotoPath(){
		if(backupPhotoItem==null){
			backupPhotoItem = new SMBFileItem(basePath + PHOTO_PATH, nas.getHost(),
					SingletonSetting.getInstance().getUserName(), SingletonSetting.getInstance().getPassWord());
		}
		// Checked on every call and on the calling thread, so a cached item is also recreated if
		// missing.
		if(!backupPhotoItem.exist()){
			backupPhotoItem.mkDirs();
		}
		return backupPhotoItem;
	}

	public void setBackupPhotoPath(FileItem backupPhotoPath){
		this.backupPhotoItem = backupPhotoPath;
	}
	
	public void setBackupContactPath(FileItem backupContactPath){
		this.backupContactItem = backupContactPath;
	}

	public int getProgress() {
		if (totalSize > 0) {
			// Integer division, so used 250 of 1000 KB gives 25. A zero total returns 0 instead of
			// dividing by zero.
			return (int) (usedSize * 100 / totalSize);
		}
		return 0;
	}

	public String getTotalHumanSize() {
		return convertFileSize(totalSize * 1024);
	}

	public String getUsedHumanSize() {
		return convertFileSize(usedSize * 1024);
	}

	public String getFreeHumanSize() {
		return convertFileSize(freeSize * 1024);
	}

	/**
	 * 将字节长度转换为文件大小
	 * 
	 * @param size
	 * @return String
	 */
	public static String convertFileSize(long size) {
		// Picks the largest unit not above size. For example, 1536 gives "1.50 KB" and 512 gives
		// "512.00 B".
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;

		if (size >= gb)
			return String.format("%.2f GB", (float) size / gb);
		else if (size >= mb) {
			float f = (float) size / mb;
			return String.format("%.2f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format("%.2f KB", f);
		} else
			return String.format("%.2f B", (float) size);
	}

	public String getName() {
		return name;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getFreeSize() {
		return freeSize;
	}

	@Override
	public String toString() {
		return "Disk [name=" + name + ", totalSize=" + totalSize
				+ ", freeSize=" + freeSize + "]";
	}
}
