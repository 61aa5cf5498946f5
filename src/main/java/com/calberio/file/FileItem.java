/*
 * Abstract file node that pairs synchronous operations with callback versions and carries name,
 * size, modification time, path and a parent link. The list field caches children: the type
 * filters call listFiles() when it is empty and then filter what the cache holds by the type
 * MimeType derives from each name, and listFiles(boolean) can clear the cache first. getFileType
 * keeps the type it computes for files.
 */
package com.calberio.file;

import com.calberio.callback.ActionCallBack;
import com.calberio.utils.FileType;
import com.calberio.utils.MimeType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class FileItem implements Serializable {
	private static final long serialVersionUID = 5567449865294818537L;
	public String name;
	public long size;
	public long mtime;
	public String path;

	public long getMtime() {
		return mtime;
	}

	public void setMtime(long mtime) {
		this.mtime = mtime;
	}

	public FileItem parent;

	/**
	 * Child cache read by the type filters and cleared by listFiles(false).
	 */
	List<FileItem> list = new ArrayList<FileItem>();

	public abstract boolean isDir();

	public abstract void isDir(ActionCallBack callBack);

	public abstract void rename(String name);

	public abstract void rename(String name, ActionCallBack callBack);

	public abstract void detele();

	public abstract void detele(ActionCallBack callBack);

	public abstract List<FileItem> listFiles();

	public abstract void listFiles(ActionCallBack callBack);

	public abstract void listFiles(ActionCallBack callBack,
			boolean useCurrentList);

	public abstract void forceListFiles(ActionCallBack callBack);

	public abstract long getSize();

	public abstract void getSize(ActionCallBack callBack);

	public abstract long lastModified();

	public abstract void lastModified(ActionCallBack callBack);

	public abstract String getRelativePath();

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract String getName();

	public abstract void mkDirs();

	public abstract void mkDirs(String name, ActionCallBack callBack);

	public abstract void mkSubDirs(String name, ActionCallBack callBack);

	public abstract void moveTo(String path, ActionCallBack callBack);

	public abstract void moveTo(LocalFileItem destFolder, ActionCallBack callBack);

	public String getPath() {
		return path;
	}

	public boolean isFile() {
		// Anything that is not a directory counts as a file.
		return !isDir();
	}

	public FileItem getParent() {
		return parent;
	}

	public void setParent(FileItem parent) {
		this.parent = parent;
	}

	public abstract FileItem getChildItem(String childName);

	public void setSize(long size) {
		this.size = size;
	}

	public FileType fileType;

	public FileType getFileType() {
		// A cached type wins; directories report DIR without caching it; files get a type from
		// their name through MimeType once and keep it.
		if (fileType != null) {
			return fileType;
		} else if (isDir()) {
			return FileType.DIR;
		} else {
			setFileType(MimeType.getFileType(getName()));
			return fileType;
		}
	}

	protected void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public abstract boolean exist();

	public abstract void exist(ActionCallBack callBack);

	public synchronized List<FileItem> listFiles(FileType fileType) {
		// A null or empty cache triggers a listing whose return value is ignored, so only what
		// ends up in list is filtered; directories are left out.
		if (list == null || list.isEmpty()) {
			listFiles();
		}
		List<FileItem> fileItemTypes = new ArrayList<FileItem>();
		for (int i = 0; i < list.size(); i++) {
			if (MimeType.getFileType(list.get(i).getName()) == fileType
					&& !list.get(i).isDir()) {
				fileItemTypes.add(list.get(i));
			}
		}

		return fileItemTypes;
	}

	public synchronized List<FileItem> listFiles(FileType[] fileType) {
		if (list == null || list.isEmpty()) {
			listFiles();
		}
		List<FileItem> fileItemTypes = new ArrayList<FileItem>();
		for (int i = 0; i < list.size(); i++) {

			// Each matching array entry adds the file, so an array with a repeated type yields
			// that file twice.
			for (int j = 0; j < fileType.length; j++) {
				if (MimeType.getFileType(list.get(i).getName()) == fileType[j]
						&& !list.get(i).isDir()) {
					fileItemTypes.add(list.get(i));
				}
			}
		}

		return fileItemTypes;
	}

	public synchronized List<FileItem> listFiles(
			boolean isEffectListWhenTwoCallBackInvoke) {

		// false clears the cache before relisting; true keeps the existing entries.
		if (!isEffectListWhenTwoCallBackInvoke) {
			list.clear();
		}
		return listFiles();
	}

	/**
	 * This overloads rather than overrides equals(Object), so paths are compared only when the
	 * static type is FileItem; a null path in o throws.
	 */
	public boolean equals(FileItem o) {
		if (o == null) {
			return false;
		} else {
			if (o.getPath().equals(getPath())) {
				return true;
			} else {
				return false;
			}
		}
	}

}
